/*
 * Drops diff actions that only concern runtime properties, or the "ps:compression:mode" model
 * property, from a diff action tree. perform walks the tree with accept, where show records each
 * unwanted action through remove, and then doChanges takes the recorded actions out of their
 * parent containers. When show returns false, the visit does not go into the children of an action
 * that is being dropped.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.compare.OrderDiffAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IgnoreRuntimeAttributes extends DiffActionVisitor implements IDiffRebuildTask {

	/**
	 * accept only records removals and doChanges applies them, so doChanges must come second or
	 * nothing is removed.
	 */
	public void perform(List<IDiffAction> actions) {
		accept(actions);
		doChanges();
	}

	@Override
	public boolean show(IDiffAction action) {
		String desc = action.getDescription();
		if (desc==DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_CHANGED) {
			// For a changed property, only the left object is checked.
			if (isRuntimeProperty((IPVProperty)action.getLeftObject())) {
				// we remove them, no diff for runtime attributes
				remove(action);
				return false;
			}
		} else if (desc==DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_ADDED || action.getDescription()==DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_REMOVED) {
			// getValue takes the left value and falls back to the right one, so whichever side
			// holds the added or removed property is checked.
			if (isRuntimeProperty((IPVProperty)getValue(action))) {
				// we remove them, no diff for runtime attributes
				remove(action);
				return false;
			}
		} else if (desc==DifferConstants.ELEMENT_PROPERTY_LIST_ORDER) {
			// An order action is dropped only when the two orders agree once runtime properties
			// are filtered out; this branch still returns true.
			if (sameList((OrderDiffAction)action)) {
				remove(action);
			}
		} else if (desc==DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_CHANGED) {
			IPVProperty p = (IPVProperty) action.getLeftObject();
			if ("ps:compression:mode".equals(p.getName())) { // this is not a runtime attribute per se, but it is ignored as well
				remove(action);
				return false;
			}
		} else if (desc==DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_ADDED || desc==DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_REMOVED) {
			IPVProperty p = (IPVProperty) getValue(action);
			if ("ps:compression:mode".equals(p.getName())) { // this is not a runtime attribute per se, but it is ignored as well
				remove(action);
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks both filtered lists in step and returns false at the first position whose IDs differ.
	 * For example, left [a, r, b] and right [a, b], with r a runtime property, both filter to [a,
	 * b] and give true.
	 */
	private boolean sameList(OrderDiffAction oa) {
		List<IPVIdentifiable> l1 = filterRuntimeProperties(oa.getLeftList());
		List<IPVIdentifiable> l2 = filterRuntimeProperties(oa.getRightList());
		Iterator<IPVIdentifiable> ldx1 = l1.iterator();
		Iterator<IPVIdentifiable> ldx2 = l2.iterator();
		while(ldx1.hasNext() && ldx2.hasNext()) {
			if (!ldx1.next().getID().equals(ldx2.next().getID())) {
				return false;
			}
		}
		return true;
	}

	private List<IPVIdentifiable> filterRuntimeProperties(List<? extends IPVIdentifiable> list) {
		List<IPVIdentifiable> result = new ArrayList<IPVIdentifiable>();
		for(IPVIdentifiable item : list) {
			IPVProperty p = (IPVProperty)item;
			if (!isRuntimeProperty(p)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * A property counts as runtime only if it has exactly one value and its name is in
	 * RUNTIME_PROPERTY_SET, so the same name with two values is kept.
	 */
	protected boolean isRuntimeProperty(IPVProperty prop) {
		if (prop.getValueList().size() == 1 && ModelConstants.RUNTIME_PROPERTY_SET.contains(prop.getName())) {
			return true;
		}
		return false;
	}
}
