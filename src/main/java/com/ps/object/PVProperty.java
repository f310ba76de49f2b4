/*
 * Looks up a named setting in three layers: the static map filled by setPVProperty, then JVM
 * system properties, then environment variables. A null or empty value at one layer falls through
 * to the next. The map is created on the first set and is shared across the whole JVM.
 */
package com.ps.object;

import java.util.HashMap;

public class PVProperty {
	
	private static HashMap<String, String> m_PVProperties = null;
	
	public static String getPVProperty(String propName) {
		String result = null;
		if (m_PVProperties != null) {
			result = m_PVProperties.get(propName);
		}
		if (result == null || result.length() == 0) { // from VM arguments?
			result = System.getProperty(propName);
			if (result == null || result.length() == 0) { // from environment?
				result = System.getenv(propName);
			}
		}
		return result;
	}
	
	public static void removePVProperty(String propName) {
		if (m_PVProperties != null) {
			m_PVProperties.remove(propName);
		}
	}
	
	public static void setPVProperty(String propName, String value) {
		if (m_PVProperties == null) {
			m_PVProperties = new HashMap<String, String>();
		}
		m_PVProperties.put(propName, value);
	}

}
