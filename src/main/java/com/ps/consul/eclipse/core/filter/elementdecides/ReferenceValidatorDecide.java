/*
 * Decide that accepts a model element only when it is neither the constructor's element nor one of
 * that element's ancestors, and when no element in its subtree is a reference of type
 * "ps:subtreeref". The constructor records the ancestor IDs. match walks the subtree, caches each
 * result by element ID, and registers one change listener per model the first time that model is
 * seen. After a model finishes changing, the listener clears the whole cache so that results are
 * recomputed. dispose removes the listener from models that are not closed and nulls every field,
 * so match cannot be used afterwards.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ReferenceValidatorDecide implements IDecide {
	/**
	 * Maps an element ID to whether that element or any descendant is a subtree reference. The map
	 * is shared by every model the decide has seen.
	 */
	HashMap<ID, Boolean> m_Cache = new HashMap<ID, Boolean>();
	HashSet<IPVModel> m_ModelSet = new HashSet<IPVModel>();
	HashSet<ID> m_ParentSet = new HashSet<ID>();

	private IModelChangeListener m_ChangeListener = new IModelChangeListener() {
		public void startChanging(IPVModel model) {}

		public void preModelChanged(IPVModel model, ModelChangedEvent msg) {}

		public void postModelChanged(IPVModel model, ModelChangedEvent msg) {}

		public void finishedChanging(IPVModel model) {
			m_Cache.clear();
		}
	};

	/**
	 * Climbs from parent through parent-ID lookups in each element's own model until a lookup
	 * returns null. A null parent leaves the set empty.
	 */
	public ReferenceValidatorDecide(IPVElement parent) {
		IPVElement next = parent;
		while (next != null) {
			m_ParentSet.add(next.getID());
			next = next.getModelContainer().getElementWithID(next.getParentID());
		}
	}

	public int getWeight() {
		return 5;
	}

	private void addListener(IPVElement e) {
		if (!m_ModelSet.contains(e.getModelContainer())) {
			e.getModelContainer().addChangeListener(m_ChangeListener);
			m_ModelSet.add(e.getModelContainer());
		}
	}

	private Boolean checkSubTreeRef(IPVElement e) {
		boolean res = e instanceof IPVElementReference && ((IPVElementReference) e).getReferenceType().equals("ps:subtreeref"); //$NON-NLS-1$
		return res ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Depth-first search that stops at the first TRUE. For example, if the element is not a
	 * reference but its first child holds one, the result is TRUE and the remaining children are
	 * never visited or cached.
	 */
	private Boolean hasSubTreeRef(IPVElement e) {
		Boolean result = m_Cache.get(e.getID());
		if (result == null) {
			result = checkSubTreeRef(e);

			Collection<IPVElement> children = ModelLogic.getOrderedChildren(e);
			Iterator<IPVElement> iter = children.iterator();
			while (result.equals(Boolean.FALSE) && iter.hasNext()) {
				IPVElement c = iter.next();
				result = hasSubTreeRef(c);
			}
			m_Cache.put(e.getID(), result);
		}
		return result;
	}

	/**
	 * Objects that are not IPVElement give false. The model listener is registered before the
	 * cache is read, so later model changes can clear this result.
	 */
	public boolean match(Object o) {
		boolean result = false;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			addListener(e);
			result = hasSubTreeRef(e).equals(Boolean.FALSE) && !m_ParentSet.contains(e.getID());
		}
		return result;
	}

	public void dispose() {
		m_Cache.clear();
		m_Cache = null;

		Iterator<IPVModel> iter = m_ModelSet.iterator();
		while (iter.hasNext()) {
			IPVModel model = iter.next();
			// Closed models are skipped, and only open ones have the listener removed.
			if (model.getState() != IModelState.STATE_CLOSED) {
				model.removeChangeListener(m_ChangeListener);
			}
		}
		m_ModelSet.clear();
		m_ModelSet = null;
		m_ChangeListener = null;
		m_ParentSet.clear();
		m_ParentSet = null;
	}
}
