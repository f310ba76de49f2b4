/*
 * Orders elements by the fixed-width sort key from ElementLevelIndexer, so a plain string
 * comparison follows tree order. Any pair that is not two elements compares as equal.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.model.IPVElement;

import java.util.Comparator;

public class ElementLevelComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		int result = 0;
		if (o1 instanceof IPVElement && o2 instanceof IPVElement) {
			String s0 = ElementLevelIndexer.getSortLevel((IPVElement) o1);
			String s1 = ElementLevelIndexer.getSortLevel((IPVElement) o2);
			// Padding keeps this correct: "00000002" sorts before "00000010", whereas "2" would
			// sort after "10".
			result = s0.compareTo(s1);
		}
		return result;
	}

}
