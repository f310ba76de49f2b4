package com.ps.object;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Global pool of shared string instances. Entries are held weakly, so unused strings can still be
 * collected.
 */
public class PooledString {

	private static final Map<String, WeakReference<String>> m_Pool = new WeakHashMap<String, WeakReference<String>>();

	/**
	 * Returns the pooled instance equal to str, adding str when there is none.
	 */
	public static String pool(String str) {
		synchronized (m_Pool) {
			WeakReference<String> ref = m_Pool.get(str);
			String res = (ref != null) ? ref.get() : null;
			if (res == null) {
				m_Pool.put(str, new WeakReference<String>(str));
				res = str;
			}
			return res;
		}
	}
}
