/*
 * Keeps model items in a map keyed by their getID value, so adding a second item with an equal ID
 * replaces the first. values gives a detached copy, so the map may change while that copy is
 * walked. iterator walks the live map, and its remove deletes the entry. copyTo and copyFrom merge
 * by putAll: the source's items overwrite equal IDs on the target, and the same objects, not
 * copies, end up in both sets.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Set of objects identified by their IDs
 */
public class ObjectSet {
	
	/**
	 * Adapts map entries to their values; remove passes through to the map.
	 */
	class Iter implements Iterator<IPVIdentifiable> {
		
		private Iterator<Map.Entry<ID, IPVIdentifiable>> m_Idx = null;
		public Iter(Iterator<Map.Entry<ID, IPVIdentifiable>> idx) {
			m_Idx = idx;
		}
		public boolean hasNext() {
			return m_Idx.hasNext();
		}

		public IPVIdentifiable next() {
			return m_Idx.next().getValue();
		}

		public void remove() {
			m_Idx.remove();
		}

	}
	
	private final Map<ID, IPVIdentifiable> m_Map = new HashMap<ID, IPVIdentifiable>();
	
	public int size() {
		return m_Map.size();
	}
	
	public void add(IPVIdentifiable e) {
		m_Map.put(e.getID(), e);
	}
	
	public IPVIdentifiable get(ID id) {
		return m_Map.get(id);
	}
	
	public IPVIdentifiable get(IPVIdentifiable e) {
		return m_Map.get(e.getID());
	}
	
	public boolean has(ID id) {
		return m_Map.containsKey(id);
	}
	public boolean has(IPVIdentifiable e) {
		return m_Map.containsKey(e.getID());
	}
	
	public void rem(ID id) {
		m_Map.remove(id);
	}
	public void rem(IPVIdentifiable e) {
		m_Map.remove(e.getID());
	}
	
	public Set<IPVIdentifiable> values() {
		return new HashSet<IPVIdentifiable>(m_Map.values());
	}
	
	public Iterator<IPVIdentifiable> iterator() {
		return new Iter(m_Map.entrySet().iterator());
	}
	
	public void clear() {
		m_Map.clear();
	}
	
	public boolean isEmpty() {
		return m_Map.isEmpty();
	}

	public void copyTo(ObjectSet other) {
		other.m_Map.putAll(m_Map);
	}

	public void copyFrom(ObjectSet other) {
		m_Map.putAll(other.m_Map);
	}
	
	
}
