/*
 * Tracks one operation's pending work in three ObjectSets, for added, changed and deleted items.
 * Deleting an item drops it from the changed set but leaves any added entry in place, while adding
 * or changing does not touch the deleted set. size sums the three counts, so an item held in two
 * sets counts twice. copyTo and copyFrom merge set by set.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

public class OperationSet {

	private ObjectSet m_Added = new ObjectSet();
	private ObjectSet m_Changed = new ObjectSet();
	private ObjectSet m_Deleted = new ObjectSet();
	
	public OperationSet() {
	}

	public int size() {
		return m_Added.size() + m_Changed.size() + m_Deleted.size();
	}
	
	public void add(IPVIdentifiable obj) {
		m_Added.add(obj);
	}
	
	public void delete(IPVIdentifiable obj) {
		m_Deleted.add(obj);
		m_Changed.rem(obj);
	}
	
	public void change(IPVIdentifiable obj) {
		m_Changed.add(obj);
	}
	
	public boolean isAdded(IPVIdentifiable obj) {
		return m_Added.has(obj);
	}
	
	public boolean isDeleted(IPVIdentifiable obj) {
		return m_Deleted.has(obj);
	}
	
	public boolean isChanged(IPVIdentifiable obj) {
		return m_Changed.has(obj);
	}
	
	public boolean isChangedOrAdded(IPVIdentifiable obj) {
		if (isChanged(obj) || isAdded(obj))
			return true;
		else
			return false;
	}
	
	/**
	 * The changed entry wins when an ID is in both sets; the result is null if neither holds it.
	 */
	public IPVIdentifiable getChangedOrAdded(ID eid) {
		IPVIdentifiable res = m_Changed.get(eid);
		if (res == null)
			res = m_Added.get(eid);
		
		return res;
	}

	/**
	 * Returns the live set, so changes made through it alter this OperationSet.
	 */
	public ObjectSet getAddedSet() {
		return m_Added;
	}
	
	public ObjectSet getChangedSet() {
		return m_Changed;
	}
	
	public ObjectSet getDeleteSet() {
		return m_Deleted;
	}
	
	public void clear() {
		m_Added.clear();
		m_Deleted.clear();
		m_Changed.clear();
	}

	public boolean isEmpty() {
		boolean add = m_Added.isEmpty();
		boolean changed = m_Changed.isEmpty();
		boolean del = m_Deleted.isEmpty();
		
		if (add && changed && del)
			return true;
		else
			return false;
	}

	public void copyTo(OperationSet other) {
		m_Added.copyTo(other.m_Added);
		m_Changed.copyTo(other.m_Changed);
		m_Deleted.copyTo(other.m_Deleted);
	}

	public void copyFrom(OperationSet other) {
		m_Added.copyFrom(other.m_Added);
		m_Changed.copyFrom(other.m_Changed);
		m_Deleted.copyFrom(other.m_Deleted);
	}
}
