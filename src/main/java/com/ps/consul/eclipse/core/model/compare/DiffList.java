/*
 * Splits two lists of model items into three sets of IDs: only in left, in both, and only in
 * right. Items are matched by their equals and hashCode through HashSets, while the sets record
 * getID() values. Lists of the common items are then built lazily, by ID, from the original lists.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiffList<E extends IPVIdentifiable> {

	private static final Set<ID> EMPTYSET= Collections.emptySet();

	private Set<ID> m_Left= null;
	private Set<ID> m_Right= null;
	private Set<ID> m_Both= null;
	
	private List<E> m_LeftOrg= null;
	private List<E> m_RightOrg= null;

	private List<E> m_CommonLeft= null;
	private List<E> m_CommonRight= null;
	
	public DiffList(List<E> left, List<E> right) {
		m_LeftOrg= left;
		m_RightOrg= right;
		
		Set<E> lset= new HashSet<E>(left);
		Set<E> rset= new HashSet<E>(right);
		
		// Example: left [A, B] and right [B, C] give left {A} and both {B}; B is then removed from
		// the right set, which leaves right {C}.
		for( E item: lset ) {
			if( !rset.contains(item) )
				(m_Left= set(m_Left)).add(item.getID());
			else {
				(m_Both= set(m_Both)).add(item.getID());
				rset.remove(item);
			}
		}
		if( rset.isEmpty() )
			return;
		
		for( E item: rset ) {
			(m_Right= set(m_Right)).add(item.getID());
		}
	}

	public boolean hasOnlyInLeft() {
		if( m_Left!= null && !m_Left.isEmpty() )
			return true;
		return false;
	}
	
	public Set<ID> getLeft() {
		// A set that was never filled stays null, and the getter returns a shared immutable empty
		// set instead.
		return m_Left!= null? m_Left: EMPTYSET;
	}

	public boolean hasInBoth() {
		if( m_Both!= null && !m_Both.isEmpty() )
			return true;
		return false;
	}

	public Set<ID> getBoth() {
		return m_Both!= null? m_Both: EMPTYSET;
	}

	public boolean hasOnlyInRight() {
		if( m_Right!= null && !m_Right.isEmpty() )
			return true;
		return false;
	}

	public Set<ID> getRight() {
		return m_Right!= null? m_Right: EMPTYSET;
	}

	private Set<ID> set(Set<ID> l) {
		if( l== null )
			l= new HashSet<ID>();
		return l;
	}

	public List<E> getCommonLeftList() {
		if( m_CommonLeft==null )
			m_CommonLeft= filter(m_LeftOrg);
		return m_CommonLeft;
	}

	public List<E> getCommonRightList() {
		if( m_CommonRight==null )
			m_CommonRight= filter(m_RightOrg);
		return m_CommonRight;
	}
	
	/**
	 * Keeps the original order and any duplicates of items whose ID is in both. Callers cache the
	 * result, so later changes to the source lists do not show up in it.
	 */
	private List<E> filter(List<E> org) {
		
		if( m_Both!= null && m_Both.size()>0 ) {
			List<E> list= new ArrayList<E>();
			for( E item: org ) {
				if( m_Both.contains(item.getID()) )
					list.add(item);
			}
			return list;
		}

		return Collections.emptyList();
	}
}
