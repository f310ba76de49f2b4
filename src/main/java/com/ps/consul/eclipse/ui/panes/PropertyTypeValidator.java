package com.ps.consul.eclipse.ui.panes;

import com.ps.consul.eclipse.core.model.IPVProperty;

/**
 * Validator for property type names that may end in a container suffix, "[]" for a list or "{}"
 * for a set.
 */
public class PropertyTypeValidator extends OCLValidator {

	public PropertyTypeValidator(boolean careFirstLetterCase, boolean pathName) {
		super(careFirstLetterCase, pathName);
	}

	/**
	 * value must not be null. The suffix is stripped first, so "Foo[]" is checked as "Foo".
	 */
	public String isValid(String value, boolean emptyAllowed) {
		value = removeContainer(value);
		return super.isValid(value, emptyAllowed);
	}

	/**
	 * Removes container
	 * 
	 * @param s
	 * @return Removes the container indicator ([], {}).
	 */
	public static String removeContainer(String s) {
		// Every occurrence is removed, not just a trailing one: "a[]b" becomes "ab".
		s = s.replaceAll("\\[\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replaceAll("\\{\\}", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}
	
	/**
	 * @param s
	 * @return true, if value has a container, otherwise false.
	 */
	public static boolean hasContainer(String s) {
		// True only when the first "[]" or "{}" occupies the last two chars; "a[]b[]" returns
		// false.
		if (s.length() >= 2 && (s.indexOf("[]") == s.length() - 2 || s.indexOf("{}") == s.length() - 2)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return true;
		}
		return false;
	}

	/**
	 * @param s
	 * @return Returns the proper container value for the given value ([],{})
	 */
	public static String getContainer(String s) {
		String con = null;
		if (s.length() < 2) {
			return con;
		}
		// Inverse of addContainer. A string shorter than 2, or one without a matching suffix,
		// yields null.
		if (s.indexOf("[]") == s.length() - 2) { //$NON-NLS-1$
			con = "ps:list"; //$NON-NLS-1$
		} else if (s.indexOf("{}") == s.length() - 2) { //$NON-NLS-1$
			con = "ps:set"; //$NON-NLS-1$
		}
		return con;
	}
	
	/**
	 * @param s
	 * @param con
	 * @return Returns the proper string to set the ref. to the datatype. If no datatype refers to container, then s. 
	 */
	public static String addContainer(String s, String con) {
		// A null or unknown con leaves s unchanged.
		if (con != null) {
			if (con.equals("ps:list")) { //$NON-NLS-1$
				s = s + "[]"; //$NON-NLS-1$
			} else if (con.equals("ps:set")){ //$NON-NLS-1$
				s = s + "{}"; //$NON-NLS-1$
			}
		}
		return s;
	}
	
	/**
	 * @param prop
	 * @return Returns the proper type definition for the IPVProperty.
	 */
	public static String getTypeWithContainer(final IPVProperty prop) {
		String type = prop.getType();
		if (prop.hasContainer()) {
			type = addContainer(type, prop.getContainer());
		}
		return type;
	}

}
