/*
 * The map is in one of three states: empty, a single entry held in m_Key and m_Value, or a HashMap
 * that takes over once a second distinct key is put. Each method first delegates to the HashMap if
 * it exists. Only clear() returns the map to field form. In field form, entrySet() returns a live
 * view whose iterator reads the fields, passes setValue through to m_Value and clears the entry on
 * remove.
 */
package com.ps.object;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Map for maps that mostly hold zero or one entry: one entry is kept in fields, and a HashMap is
 * used from the second entry on.
 */
public class SingletonMap<K,V> extends AbstractMap<K,V> implements Map<K,V> {

	private K m_Key = null;
	private V m_Value = null;
	/**
	 * Needed because m_Key may be null, so a null key stored as an entry must be told apart from
	 * having no entry.
	 */
	private boolean m_HasEntry = false;
	private Map<K,V> m_Map = null;

	public SingletonMap() {
	}

	@Override
	public int size() {
		if (m_Map != null)
			return m_Map.size();
		return m_HasEntry ? 1 : 0;
	}

	@Override
	public boolean containsKey(Object key) {
		if (m_Map != null)
			return m_Map.containsKey(key);
		return m_HasEntry && Objects.equals(m_Key, key);
	}

	@Override
	public V get(Object key) {
		if (m_Map != null)
			return m_Map.get(key);
		return (m_HasEntry && Objects.equals(m_Key, key)) ? m_Value : null;
	}

	@Override
	public V put(K key, V value) {
		if (m_Map != null)
			return m_Map.put(key, value);
		if (!m_HasEntry) {
			m_Key = key;
			m_Value = value;
			m_HasEntry = true;
			return null;
		}
		if (Objects.equals(m_Key, key)) {
			V old = m_Value;
			m_Value = value;
			return old;
		}
		// A second distinct key moves both entries into the HashMap. The fields are then cleared
		// so they hold no stale references. Null is returned because the new key was absent.
		m_Map = new HashMap<K,V>();
		m_Map.put(m_Key, m_Value);
		m_Map.put(key, value);
		clearEntry();
		return null;
	}

	@Override
	public V remove(Object key) {
		if (m_Map != null)
			return m_Map.remove(key);
		if (m_HasEntry && Objects.equals(m_Key, key)) {
			V old = m_Value;
			clearEntry();
			return old;
		}
		return null;
	}

	@Override
	public void clear() {
		m_Map = null;
		clearEntry();
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet() {
		if (m_Map != null)
			return m_Map.entrySet();
		if (!m_HasEntry)
			return Collections.<Map.Entry<K,V>>emptySet();
		return new AbstractSet<Map.Entry<K,V>>() {
			@Override
			public int size() {
				return SingletonMap.this.size();
			}

			@Override
			public Iterator<Map.Entry<K,V>> iterator() {
				return new Iterator<Map.Entry<K,V>>() {
					private boolean m_Done = false;

					public boolean hasNext() {
						return !m_Done && m_HasEntry;
					}

					public Map.Entry<K,V> next() {
						if (!hasNext())
							throw new NoSuchElementException();
						m_Done = true;
						return new SimpleEntry<K,V>(m_Key, m_Value) {
							private static final long serialVersionUID = 1L;

							@Override
							public V setValue(V value) {
								m_Value = value;
								return super.setValue(value);
							}
						};
					}

					public void remove() {
						if (!m_Done || !m_HasEntry)
							throw new IllegalStateException();
						clearEntry();
					}
				};
			}
		};
	}

	private void clearEntry() {
		m_Key = null;
		m_Value = null;
		m_HasEntry = false;
	}
}
