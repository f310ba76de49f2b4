package com.ps.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Root of a Tag tree that is read from and written to XML with the xmlpull parser and serializer.
 * Names are taken as written, without namespace processing. Entity references the parser cannot
 * resolve (such as &amp;nbsp; in XHTML) are kept as raw XML.
 */
public class TagReader extends Tag {

	private String m_Encoding = "UTF-8"; //$NON-NLS-1$

	public TagReader() {
		super(""); //$NON-NLS-1$
	}

	/**
	 * Charset for read and write; UTF-8 by default.
	 */
	public void setEncoding(String encoding) {
		m_Encoding = encoding;
	}

	/**
	 * Reads the document; its root element becomes this tag.
	 */
	public void read(InputStream in, IProgressMonitor monitor) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(in, m_Encoding);
		Deque<Tag> stack = new ArrayDeque<Tag>();
		getContent().clear();
		getAttributes().clear();
		for (int type = parser.nextToken(); type != XmlPullParser.END_DOCUMENT; type = parser.nextToken()) {
			switch (type) {
			case XmlPullParser.START_TAG:
				Tag t = stack.isEmpty() ? this : stack.peek().addChild(parser.getName());
				if (t == this)
					setName(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++)
					t.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
				stack.push(t);
				break;
			case XmlPullParser.END_TAG:
				stack.pop();
				break;
			case XmlPullParser.TEXT:
			case XmlPullParser.CDSECT:
			case XmlPullParser.IGNORABLE_WHITESPACE:
				if (!stack.isEmpty())
					stack.peek().addContent(parser.getText());
				break;
			case XmlPullParser.ENTITY_REF:
				if (!stack.isEmpty()) {
					if (parser.getText() != null)
						stack.peek().addContent(parser.getText());
					else
						stack.peek().addChild(PLAIN_XML).addContent("&" + parser.getName() + ";"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes an XML declaration and the tree; the root is written as plain &lt;name&gt;.
	 */
	public void write(OutputStream out, IProgressMonitor monitor) throws XmlPullParserException, IOException {
		Writer writer = new OutputStreamWriter(out, m_Encoding);
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument(m_Encoding, null);
		write(serializer, writer, this);
		serializer.endDocument();
		serializer.flush();
		writer.flush();
	}

	private static void write(XmlSerializer serializer, Writer writer, Tag tag) throws IOException {
		serializer.startTag(null, tag.getName());
		for (Map.Entry<String, String> a : tag.getAttributes().entrySet())
			serializer.attribute(null, a.getKey(), a.getValue());
		for (Object o : tag.getContent()) {
			if (o instanceof String) {
				serializer.text((String)o);
			} else if (PLAIN_XML.equals(((Tag)o).getName())) {
				// Closes a pending start tag, then writes past the serializer.
				serializer.text(""); //$NON-NLS-1$
				serializer.flush();
				writer.write(((Tag)o).getAllContent());
			} else {
				write(serializer, writer, (Tag)o);
			}
		}
		serializer.endTag(null, tag.getName());
	}
}
