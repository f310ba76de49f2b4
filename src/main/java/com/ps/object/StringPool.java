package com.ps.object;

import java.util.HashMap;
import java.util.Map;

/**
 * Pool of shared string instances that belongs to one owner, e.g. a model, and is emptied by free().
 */
public class StringPool {

	private Map<String, String> m_Pool = new HashMap<String, String>();

	/**
	 * Returns the pooled instance equal to str, adding str when there is none. Null stays null.
	 */
	public synchronized String pool(String str) {
		if (str == null)
			return null;
		String res = m_Pool.get(str);
		if (res == null) {
			m_Pool.put(str, str);
			res = str;
		}
		return res;
	}

	public synchronized void free() {
		m_Pool.clear();
	}
}
