package com.ps.consul.eclipse.ui.panes;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.ui.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Checks identifiers: each ':'-separated segment must start with an ASCII letter or '_' and
 * continue with letters, digits or '_'. Every isValid returns null when the text passes, otherwise
 * a localized message for the first problem found.
 */
public class OCLValidator implements ICellEditorValidator, IInputValidator {
	private boolean m_CareFirstLetterCase = false;
	private boolean m_PathName = false;

	public OCLValidator(boolean careFirstLetterCase, boolean pathName) {
		m_CareFirstLetterCase = careFirstLetterCase;
		m_PathName = pathName;
	}

	/**
	 * Empty text and empty segments are rejected here.
	 */
	public String isValid(Object value) {
		return this.isValid(value, false);
	}

	public String isValid(String newText) {
		return this.isValid(newText, false);
	}

	/**
	 * Repairs value by checking ever longer prefixes. A failing space becomes '_'; any other
	 * failing char is dropped. Example: "a b!" gives "a_b". A ':' ending a prefix always fails the
	 * empty-segment check, so it is removed. A null value returns defaultValue unchecked.
	 */
	public String getOCLValue(String value, String defaultValue)
			throws CoreException {
		String result = defaultValue;
		if (value != null) {
			StringBuffer buffer = new StringBuffer(value);
			int k = 1;
			String error = null;
			// Check whole string
			while (k <= buffer.length()) {
				error = this.isValid(buffer.substring(0, k));
				if (error != null) { // Fragment not correct
					if (buffer.charAt(k - 1) == ' ') { // replace space with _
						buffer.setCharAt(k - 1, '_'); // Move to next char
						k++;
						continue;
					}
					buffer.deleteCharAt(k - 1); // remove char on k-1 position
				} else { // move to next char
					k++;
				}
			}
			// If in the end some values left -> set that value
			if (buffer.length() > 0) {
				result = buffer.toString();
			} else { // If buffer is empty, the default value has to be valid
				error = this.isValid(result);
				if (error != null) {
					throw CoreManager.makeCoreException(IStatus.OK, MessageFormat.format(Messages.OCLValidator_0, error));

				}
			}
		}
		return result;
	}

	/**
	 * Same repair without space replacement or default: spaces are dropped, and the result may be
	 * "". Returns null for null.
	 */
	public String getOCLValue(String value) {
		String result = null;
		if (value != null) {
			StringBuffer buffer = new StringBuffer(value);
			int k = 1;
			String error = null;
			while (k <= buffer.length()) {
				error = this.isValid(buffer.substring(0, k));
				// Fragment not correct
				if (error != null) { // remove char on k-1 position
					buffer.deleteCharAt(k - 1);
				} else { // move to next char
					k++;
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	public String isValid(Object value, boolean emptyAllowed) {
		// value must not be null, because toString() runs before the null check in isValid(String,
		// boolean).
		return this.isValid(value.toString(), emptyAllowed);
	}

	private String format(final String localizedString, final int i) {
		return format(localizedString, i, null);
	}
	
	/**
	 * i is the zero-based segment index. The first segment gets the bare message; later ones are
	 * prefixed with the one-based segment number, e.g. i = 1 prints 2.
	 */
	private String format(final String localizedString, final int i, final Object[] params) {
		if (i + 1 == 1) {
			return MessageFormat.format(localizedString, params);
		}
		return MessageFormat.format(Messages.OCLValidator_2, i + 1) +
		MessageFormat.format(localizedString, params);
	}
	
	/**
	 * ASCII only, so accented or other non-ASCII letters are rejected.
	 */
	private boolean isLetter(final char c) {
		if (c >= 'a' && c <= 'z') {
			return true;
		} else if (c >= 'A' && c <= 'Z') {
			return true;
		}
		return false;
	}
	
	public String isValid(String newText, boolean emptyAllowed) {

		String strV = newText;
		String result = null;

		// Check if string is null
		if (strV == null) {
			result = Messages.OCLValidator_3;
		}
		// ':' is only allowed in path names
		else if (strV.indexOf(":") >= 0 && !m_PathName) { //$NON-NLS-1$
			result = Messages.OCLValidator_1;
		} else { // Forbidden char check
			// split drops trailing empty strings: "a:" yields ["a"] and "::" yields []. The empty
			// segment added below makes a trailing ':' still fail the empty check.
			String[] values = strV.split(":"); //$NON-NLS-1$
			if (strV.endsWith(":")) {
				String[] tmp = new String[values.length + 1];
				System.arraycopy(values, 0, tmp, 0, values.length);
				tmp[tmp.length - 1] = ""; //$NON-NLS-1$
				values = tmp;
			}
			// Stops at the first segment that produces a message.
			for (int k = 0; k < values.length && result == null; k++) {
				String str = values[k];
				if (str.length() == 0 && !emptyAllowed) {
					result = format(Messages.OCLValidator_5, k);
				} else if (str.length() == 0 && emptyAllowed) {
					result = null;
				} else { // First char must be A-Z, a-z or _
					char fc = str.charAt(0);
					// Test first char
					if (!isLetter(fc) && fc != '_') {
						if (m_CareFirstLetterCase) {
							result = format(Messages.OCLValidator_6, k);
						} else {
							result = format(Messages.OCLValidator_7, k);
						}
					} else {
						// First letter must not be upper case if the case is cared for
						if (m_CareFirstLetterCase && isLetter(fc)) {
							if (Character.toUpperCase(fc) == fc) {
								result = format(Messages.OCLValidator_8, k);
							}
						}
						for (int i = 1; i < str.length() && result == null; i++) {
							char c = str.charAt(i);
							if (!isLetter(c) && !Character.isDigit(c)	&& c != '_') {
								result = format(Messages.OCLValidator_9, k, new Object[] {Character.toString(c) });
							}
						}
					}
				}
			}
		}
		return result;
	}

}
