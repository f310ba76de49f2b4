package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DiffList;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementSorterRebuildTask extends DiffActionVisitor implements IDiffRebuildTask {

	public void perform(List<IDiffAction> actions) {
		accept(actions);
		doChanges();
	}

	@Override
	protected boolean show(IDiffAction action) {
		// Descriptions are compared by reference, so the action must carry this exact constant
		// instance.
		if (action.getDescription()==DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED) {
			List<IDiffAction> actionlist = ((DiffActionContainer)action).getChildDiffActions();
			Map<ID, IDiffAction> diffmap = buildDiffMap(actionlist);
			// The children are rebuilt in element tree order. Any action not reached by the
			// traversal is appended afterwards in HashMap order, which is unspecified.
			actionlist.clear();
			
			IPVModel m1 = (IPVModel) action.getLeftObject();
			IPVModel m2 = (IPVModel) action.getRightObject();
			sort(actionlist, m1, m2, diffmap);
			
			// merge leftovers into the generated list
			if (!diffmap.isEmpty()) {
				actionlist.addAll(diffmap.values());
			}
			// The rebuilt children are not visited further.
			return false;
		}
		// Only actions whose description starts with CONSULMODEL have their children visited.
		return action.getDescription().startsWith("CONSULMODEL");
	}

	private void sort(List<IDiffAction> children, IPVModel left, IPVModel right, Map<ID, IDiffAction> diffmap) {
		IPVElement lroot = left.getElementWithID(left.getElementsRootID());
		IPVElement rroot = right.getElementWithID(right.getElementsRootID());
		if (lroot!=null && rroot!=null) {
			sort(children, lroot, rroot, diffmap);
		}
	}

	/**
	 * Depth-first pre-order: each element's own action comes before those of its children. When
	 * both elements exist, children are walked in parallel so that matched pairs recurse together.
	 */
	private void sort(List<IDiffAction> children, IPVElement left, IPVElement right, Map<ID, IDiffAction> diffmap) {
		
		ID eid = left != null ? left.getID() : right.getID();
		add(children, eid, diffmap);
		if (left==null || right==null) {
			// one of the element does not exist in one of the model, we can't compare the children order
			// so we just process the existing side, either left or right
			for(IPVElement child : ModelLogic.getOrderedChildren(left!=null?left:right)) {
				sort(children, child, diffmap);
			}
		} else {
			// treat it like a children target ID list
			List<IPVElement> lchilds = ModelLogic.getOrderedChildren(left);
			List<IPVElement> rchilds = ModelLogic.getOrderedChildren(right);
			DiffList<IPVElement> dl = new DiffList<IPVElement>(lchilds, rchilds);
			
			Iterator<IPVElement> ldx = lchilds.iterator();
			Iterator<IPVElement> rdx = rchilds.iterator();
			IPVElement l = ldx.hasNext() ? ldx.next() : null;
			IPVElement r = rdx.hasNext() ? rdx.next() : null;
			while(l!=null || r!=null) {
				// Right-only children are taken first, then left-only ones. A child present on
				// both sides but not aligned with its partner is processed from one side, with the
				// partner looked up by ID.
				if (r!=null && dl.getRight().contains(r.getID())) {
					// this is a right only element, we cant compare it, do it manually
					sort(children, r, diffmap);
					r = rdx.hasNext() ? rdx.next() : null;
				} else if (l!=null && dl.getLeft().contains(l.getID())) {
					// this is a left only element, we cant compare it, do it manually
					sort(children, l, diffmap);
					l = ldx.hasNext() ? ldx.next() : null;
				} else if (l!=null && r!=null && l.getID().equals(r.getID())) {
					// this one is in both and matches, we can compare children
					sort(children, l, r, diffmap);
					l = ldx.hasNext() ? ldx.next() : null;
					r = rdx.hasNext() ? rdx.next() : null;
				} else if (l!=null && dl.getBoth().contains(l.getID())) {
					// this is not the same ID as r, so look up the matching element in the right model
					IPVElement tmp = right.getModelContainer().getElementWithID(l.getID());
					sort(children, l, tmp, diffmap);
					l = ldx.hasNext() ? ldx.next() : null;
				} else if (r!=null && dl.getBoth().contains(r.getID())) {
					// this is not the same ID as l so we can't
					IPVElement tmp = left.getModelContainer().getElementWithID(r.getID());
					sort(children, tmp, r, diffmap);
					r = rdx.hasNext() ? rdx.next() : null;
				}
			}
		}
	}

	private void sort(List<IDiffAction> children, IPVElement elem, Map<ID, IDiffAction> diffmap) {
		add(children, elem.getID(), diffmap);
		for(IPVElement child : ModelLogic.getOrderedChildren(elem)) {
			sort(children, child, diffmap);
		}
	}

	private void add(List<IDiffAction> children, ID eid, Map<ID, IDiffAction> diffmap) {
		// Removing the entry emits each action at most once, even if an ID is reached again from
		// the other side.
		IDiffAction action = diffmap.remove(eid);
		if (action!=null) {
			children.add(action);
		}
	}

	private Map<ID, IDiffAction> buildDiffMap(List<IDiffAction> children) {
		Map<ID, IDiffAction> map = new HashMap<ID, IDiffAction>();
		for(IDiffAction action : children) {
			IPVElement elem = getElement(action);
			// If two child actions share an element ID, only the last one is kept. Because the
			// list is cleared afterwards, the other one is dropped.
			map.put(elem.getID(), action);
		}
		return map;
	}
	protected IPVElement getElement(IDiffAction action) {
		// Falls back to the left object when both values are null.
		IPVElement elem = (IPVElement)getValue(action);
		if (elem==null) {
			elem = (IPVElement) action.getLeftObject();
		}
		return elem;
	}
	
}
