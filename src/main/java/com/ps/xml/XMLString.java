package com.ps.xml;

/**
 * Escapes text for XML attribute values and element content.
 */
public class XMLString {

	/**
	 * Returns the text with &amp; &lt; &gt; &quot; and &apos; escaped.
	 */
	public static String escape(String text) {
		StringBuffer buffer = new StringBuffer(text.length() + 16);
		escape(text, buffer);
		return buffer.toString();
	}

	/**
	 * Appends the escaped text to the buffer.
	 */
	public static void escape(String text, StringBuffer buffer) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				buffer.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				buffer.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				buffer.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				buffer.append("&apos;"); //$NON-NLS-1$
				break;
			default:
				buffer.append(c);
			}
		}
	}
}
