package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *	this tasks finds all diff actions for the children/parents relations and only shows
 *	the changes of the range attribute
 */
public class ChildrenRelationsChangesRemover extends DiffActionVisitor implements IDiffRebuildTask {
	//	controls the classes that are watched, only the changes in range will be shown
	private static Set<String> CLASSES = new HashSet<String>();			
	static {
		CLASSES.add("ps:children");
		CLASSES.add("ps:parents");
	}
	
	//	these attribute changes will be shown and moved under the enclosing element change action
	private static Set<String> TOSHOW = new HashSet<String>();
	static {
		TOSHOW.add(DifferConstants.RELATION_ATTRIBUTE_RANGE_ADDED);
		TOSHOW.add(DifferConstants.RELATION_ATTRIBUTE_RANGE_CHANGED);
		TOSHOW.add(DifferConstants.RELATION_ATTRIBUTE_RANGE_REMOVED); 
	}

	//	these are removed for the watched classes
	private static Set<String> TOREMOVE = new HashSet<String>();
	static {
		TOREMOVE.add(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED);
		TOREMOVE.add(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_CHANGED);
		TOREMOVE.add(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED); 
	}

	public void perform(List<IDiffAction> actions) {
		accept(actions);
		doChanges();
	}

	@Override public boolean show(IDiffAction action) {
		String desc = action.getDescription();
		// Relation-list actions of children and parents relations are dropped entirely; only their
		// range attribute changes are kept.
		if (TOREMOVE.contains(desc) && isChildOrParent(action)) {
			remove(action);
		} else 
		if (TOSHOW.contains(desc) && isChildOrParent(action)) {
			// Range changes are lifted to the nearest enclosing element-changed action; with none
			// above they stay where they are.
			IDiffAction parent = action.getParent();
			while (parent != null && parent.getDescription() != DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED) parent = parent.getParent();
			if (parent != null) move(action, (DiffActionContainer)parent);
		}
		return true;
	}

	/**
	 * Starts from whichever value is a relations object, else the left object, and only when that
	 * is null the right object, then climbs parent containers to the enclosing relations. With
	 * none found the class stays "" and the result is false.
	 */
	private boolean isChildOrParent(IDiffAction action) {
		String klass = "";
		IPVIdentifiable item = null;
		if (action.getLeftValue() instanceof IPVRelations) item = (IPVIdentifiable)action.getLeftValue();
		else
		if (action.getRightValue() instanceof IPVRelations) item = (IPVIdentifiable)action.getRightValue();
		else
		if (action.getLeftObject() != null) item = action.getLeftObject();
		else item = action.getRightObject(); 
		while (item != null && !(item instanceof IPVRelations)) item = item.getParentContainer();
		if (item instanceof IPVRelations) klass = ((IPVRelations)item).getKlass();
		return CLASSES.contains(klass);
	}
}
