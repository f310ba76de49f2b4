/*
 * Splits each diff action that adds or removes a whole "ps:dependencies" relations group into one
 * add or remove action per relation, placed in the group action's parent container. perform visits
 * the action list through show, which adds the per-relation actions and calls remove on the group
 * action, then calls doChanges. When merged, each per-relation add copies its relation into the
 * target element's group of the same klass, and each remove deletes it from the changed left
 * group.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.compare.ListDiffAction;
import com.ps.consul.eclipse.core.model.compare.ModelMergeOperation;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relations;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * 	this task converts added/removed 'ps:dependencies' relations into individual relation add/remove actions
 */
public class DependencyRelationRebuildTask extends DiffActionVisitor implements IDiffRebuildTask {

	private class RelAddRemAction extends ListDiffAction {
		public RelAddRemAction(String desc, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable leftobj, IPVIdentifiable rightobj) {
			super(desc, left, right, leftobj, rightobj);
		}

		@Override
		protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
			// A non-null right means ADD, because show builds add actions with a null left and
			// remove actions with a null right.
			if (right != null) {	//	ADD (add to right object)
				//	NOTE that right is the relation itself 
				IPVRelations rels = (IPVRelations)parentright;	//	NOTE ORIENTATION LE/RI
				// The element that owns the source group is looked up in the merge target by its
				// ID.
				Element destelem = op.changeElement(rels.getParentContainer().getID());
				Relations deps = (Relations)destelem.getRelationsWithKlass(rels.getKlass());
				// The target element may have no group of this klass yet, so one is created with
				// the source group's ID and klass.
				if (deps == null) {
					deps = destelem.getFactory().newRelations(rels.getID(), rels.getKlass());
					destelem.addRelations(deps);
				}
				deps.addRelation(deps.getFactory().newRelation((IPVRelation)right));
			} else {			//	REMOVE (remove from left object)
				Relations change = (Relations)op.change(parentleft);					//	NOTE ORIENTATION LE/RI
				IPVRelation newLeft = ((Relations)parentleft).getFactory().newRelation((IPVRelation)left); 
				replaceValue(left, newLeft);												//	ensure that replication in REMOVE can still read the values from the proxy!
				change.remRelation((IPVRelation)left);
			}
		}
	}

	public void perform(List<IDiffAction> actions) {
		accept(actions);
		doChanges();
	}

	@Override public boolean show(IDiffAction action) {
		String desc = action.getDescription();
		if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED) {
			IPVRelations right = (IPVRelations)action.getRightValue();
			// Groups of any other klass fall through and are left as a single action.
			if (right.getKlass().equals("ps:dependencies")) {
				DiffActionContainer container = (DiffActionContainer)action.getParent();
				for (IPVRelation rel: right.getRelationList()) {
					// The group itself is passed as the right parent object, which doit casts to
					// IPVRelations to find its owning element and klass.
					RelAddRemAction add = new RelAddRemAction(DifferConstants.RELATIONS_RELATION_LIST_RELATION_ADDED, null, rel, action.getLeftObject(), right);
					container.add(add);
				}
				remove(action);
				return true;
			}
		} else if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED) {
			IPVRelations left = (IPVRelations)action.getLeftValue();
			if (left.getKlass().equals("ps:dependencies")) {
				DiffActionContainer container = (DiffActionContainer)action.getParent();
				for (IPVRelation rel: left.getRelationList()) {
					// The left group is the left parent object, which doit casts to Relations and
					// changes before removing the relation.
					RelAddRemAction rem = new RelAddRemAction(DifferConstants.RELATIONS_RELATION_LIST_RELATION_REMOVED, rel, null, left, action.getRightObject());
					container.add(rem);
				}
				remove(action);
				return true;
			}
		}
		return true;
	}
}
