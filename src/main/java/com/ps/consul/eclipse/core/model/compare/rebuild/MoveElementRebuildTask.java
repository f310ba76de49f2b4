/*
 * Adds derived diff actions to a diff tree: element moves, variation type changes and reordered
 * children. perform first runs AddRemCollector over the whole tree, which indexes each element
 * added or removed action by the element's ID. A second visit then reads that index to link a move
 * with the add or remove action of the moved element's old or new parent. The new actions are
 * inserted into containers during the visit, not recorded for doChanges.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DiffList;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.compare.ModelMergeOperation;
import com.ps.consul.eclipse.core.model.compare.MoveElementDiffAction;
import com.ps.consul.eclipse.core.model.compare.OrderDiffAction;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class MoveElementRebuildTask extends DiffActionVisitor implements IDiffRebuildTask {

	private VariationTypeProvider m_VarTypeProv = new VariationTypeProvider();
	/**
	 * Filled only by AddRemCollector; if two actions share an ID, the later one replaces the
	 * earlier.
	 */
	private Map<ID, IDiffAction> m_AddRemActions = new HashMap<ID, IDiffAction>();
	/**
	 * Writes into the outer m_AddRemActions and goes into the children only of actions whose
	 * description starts with "CONSULMODEL".
	 */
	private class AddRemCollector extends DiffActionVisitor {
		@Override
		protected boolean show(IDiffAction action) {
			String desc = action.getDescription();
			if (desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED || desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED) {
				IPVIdentifiable item = (IPVIdentifiable) getValue(action);
				if (item!=null) {
					m_AddRemActions.put(item.getID(), action);
				}
			}
			return desc.startsWith("CONSULMODEL");
		}
	}
	
	/**
	 * The collector must finish first so that every add or remove action is known before any move
	 * is built, wherever it sits in the tree.
	 */
	public void perform(List<IDiffAction> actions) {
		AddRemCollector coll = new AddRemCollector();
		coll.accept(actions);
		accept(actions);
		doChanges();
	}

	@Override
	protected boolean show(IDiffAction action) {
		String desc = action.getDescription();
		if (desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED) {
			// check whether the element moved or its variation type changed
			IPVElement left = (IPVElement) action.getLeftObject();
			IPVElement right = (IPVElement) action.getRightObject();
			DiffActionContainer container = (DiffActionContainer)action;
			// Different parent IDs mean a move; with the same parent, only a change of variation
			// type is checked, so one element change never gets both.
			if (!left.getParentID().equals(right.getParentID())) {
				// it moved from parent			
				IDiffAction move = new MoveElementDiffAction(DifferConstants.ELEMENT_MOVED, left, right);
				// If the old parent (here) or the new parent (below) was itself added or removed,
				// each of the two actions is made a pre-action of the other, with opposite
				// directions for the old and the new parent.
				if (m_AddRemActions.containsKey(left.getParentID())) {
					IDiffAction other = m_AddRemActions.get(left.getParentID());
					move.addPreDiffAction(other, IDiffAction.DIRECTION_TO_RIGHT);
					other.addPreDiffAction(move, IDiffAction.DIRECTION_TO_LEFT);
				}
				if (m_AddRemActions.containsKey(right.getParentID())) {
					IDiffAction other = m_AddRemActions.get(right.getParentID());
					move.addPreDiffAction(other, IDiffAction.DIRECTION_TO_LEFT);
					other.addPreDiffAction(move, IDiffAction.DIRECTION_TO_RIGHT);
				}
				// Inserted at index 0; because show returns true, accept then goes into this
				// container's children and reaches the new action, whose description matches no
				// branch here.
				container.add(0, move);
			} else {
				String ltype = m_VarTypeProv.getValue(left);
				String rtype = m_VarTypeProv.getValue(right);
				if (!ltype.equals(rtype)) {
					container.add(0, new MoveElementDiffAction(DifferConstants.VARIATION_TYPE_CHANGED, left, right));
				}
			}
		} else if (desc==DifferConstants.RELATION_TARGET_LIST_CHANGED) {
			
			IPVRelation rel = (IPVRelation)action.getLeftObject();
			// Only relations held by a relations container of class "ps:children" are checked for
			// child order.
			if (((IPVRelations)rel.getParentContainer()).getKlass().equals("ps:children")) {
				// Relation to its relations container, then to the owning element: two levels up.
				IPVElement leftelem = (IPVElement)action.getLeftObject().getParentContainer().getParentContainer();
				IPVElement rightelem = (IPVElement)action.getRightObject().getParentContainer().getParentContainer();
				List<IPVElement> leftchildren = getChildren((IPVRelation)action.getLeftObject());
				List<IPVElement> rightchildren = getChildren((IPVRelation)action.getRightObject());
				DiffList<IPVElement> listdiffs = new DiffList<IPVElement>(leftchildren, rightchildren);
				// Only when some children are on both sides are the common lists compared; if they
				// are not equal, an order action is added.
				if (listdiffs.hasInBoth()) {
					leftchildren = listdiffs.getCommonLeftList();
					rightchildren = listdiffs.getCommonRightList();
					if (!leftchildren.equals(rightchildren)) {
						// order is different
						IDiffAction orderaction = new OrderDiffAction(DifferConstants.ELEMENT_CHILDREN_ORDER, leftelem, rightelem, leftchildren, rightchildren) {
							@Override
							protected void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
								// Each relation is found by taking the first "ps:children"
								// relation that targets the first element of the left list.
								IPVRelation relto = ModelLogic.getRelationsWithTargetRef((IPVElement) to, "ps:children", ((IPVIdentifiable)getLeftList().get(0)).getID()).get(0);
								IPVRelation relfrom = ModelLogic.getRelationsWithTargetRef((IPVElement) from, "ps:children", ((IPVIdentifiable)getLeftList().get(0)).getID()).get(0);
								Map<ID, IPVTarget> tarmap = mapTargets(relto);
								Relation change = (Relation) op.change(relto);
								// In the source relation's order, each matching destination target
								// is removed and added again on the change copy. For example,
								// source [b, a] and destination [a, b, c] give remove and add b,
								// then remove and add a, while c is never touched.
								for(IPVTarget target : relfrom.getTargetList()) {
									ID eid = new ID(target.getElementPart());
									IPVTarget t = tarmap.get(eid);
									if (t!=null) {
										change.remTarget(t);
										change.addTarget(t);
									}
								}
							}

							private Map<ID, IPVTarget> mapTargets(IPVRelation relto) {
								Map<ID, IPVTarget> map = new HashMap<ID, IPVTarget>();
								for(IPVTarget target : relto.getTargetList()) {
									ID eid = new ID(target.getElementPart());
									map.put(eid, target);
								}
								return map;
							}
						};
						// add it under the element node, an element action just above
						IDiffAction parent = action.getParent();
						// Climbs to the nearest element changed ancestor, so the order action sits
						// under the element and not under the relation action.
						while(parent.getDescription()!=DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED) {
							parent=parent.getParent();
						}
						((DiffActionContainer)parent).add(orderaction);
					}				
				}
			}
			
		}
		// Always true, so every subtree is visited.
		return true;
	}

	/**
	 * Resolves each target's element part in the relation's own model, keeping the target order.
	 */
	private List<IPVElement> getChildren(IPVRelation rel) {
		List<IPVElement> list = new ArrayList<IPVElement>();
		for(IPVTarget target: rel.getTargetList()) {
			ID eid = new ID(target.getElementPart());
			list.add(rel.getModelContainer().getElementWithID(eid));
		}
		return list;	
	}
	
}
