package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;

import java.util.List;

/**
 * Tells whether two versions of a model item have the same content. It is built on a plain
 * {@link Differ}: two items are the same when the differ finds no difference between them.
 * It is a singleton. To get the singleton, use {@link Comparator#getDefault()}
 */
public class Comparator {

	private static Comparator m_Default=null;

	/**
	 * Get the Singleton.
	 */
	public static Comparator getDefault() {
		if (m_Default==null)
			m_Default=new Comparator();
		return m_Default;
	}

	/**
	 * Returns true when both rest sets hold the same attributes and restrictions.
	 * A missing original (null) counts as changed.
	 */
	public boolean same(IPVRestSet left, IPVRestSet right) {
		if (left==null)
			return false;
		return isEmpty(Differ.getDefault().diff(left,right));
	}

	/**
	 * Returns true when both elements hold the same attributes, relations, properties, names and
	 * descriptions. A missing original (null) counts as changed.
	 */
	public boolean same(IPVElement left, IPVElement right) {
		if (left==null)
			return false;
		return isEmpty(Differ.getDefault().diff(left,right));
	}

	private boolean isEmpty(List<IDiffAction> diffs) {
		return diffs==null || diffs.isEmpty();
	}
}
