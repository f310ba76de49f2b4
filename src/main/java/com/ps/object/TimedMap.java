package com.ps.object;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache whose entries expire a fixed time after they were put. Not synchronized; callers lock the
 * map themselves.
 */
public class TimedMap<K,V> {

	private static class Entry<V> {
		final V m_Value;
		final long m_Expires;

		Entry(V value, long expires) {
			m_Value = value;
			m_Expires = expires;
		}
	}

	private final long m_Timeout;
	private final Map<K, Entry<V>> m_Map = new HashMap<K, Entry<V>>();

	/**
	 * @param timeout lifetime of an entry in milliseconds
	 */
	public TimedMap(long timeout) {
		m_Timeout = timeout;
	}

	/**
	 * @return the value, or null if absent or expired
	 */
	public V get(K key) {
		Entry<V> e = m_Map.get(key);
		if (e == null)
			return null;
		if (e.m_Expires <= System.currentTimeMillis()) {
			m_Map.remove(key);
			return null;
		}
		return e.m_Value;
	}

	/**
	 * Stores the value for the timeout from now and drops expired entries.
	 * @return the previous value that had not expired yet, or null
	 */
	public V put(K key, V value) {
		long now = System.currentTimeMillis();
		for (Iterator<Entry<V>> it = m_Map.values().iterator(); it.hasNext();) {
			if (it.next().m_Expires <= now)
				it.remove();
		}
		Entry<V> old = m_Map.put(key, new Entry<V>(value, now + m_Timeout));
		return (old != null) ? old.m_Value : null;
	}

	public void clear() {
		m_Map.clear();
	}
}
