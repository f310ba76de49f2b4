package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *	This destructive build task removes diff action containers which no longer hold any actions
 *	(due to colapsing). Element ADD/REMOVE actions are kept even when empty.
 */
public class CleanupRebuildTask extends DiffActionVisitor implements IDiffRebuildTask {

	private Set<IDiffAction> m_ListRemoves = new HashSet<IDiffAction>();		//	top-level list removes can't be send to parent so have to be killed on behalf of the merge action list

	public void perform(List<IDiffAction> actions) {
		accept(actions);
		doChanges();
		// Parentless containers are taken straight out of the caller's list, after doChanges has
		// run.
		for (IDiffAction da: m_ListRemoves) actions.remove(da);
	}

	@Override 
	protected boolean show(IDiffAction action) {
		if (action instanceof DiffActionContainer && isNotElementAddOrRemove(action)) {
			DiffActionContainer dc = (DiffActionContainer)action;
			if (!hasActionChildren(dc)) {
				if (dc.getParent() != null) remove(dc);
					else m_ListRemoves.add(dc);
				return false;
			}
		}
		return true;
	}

	/** determine if a diff container holds any actions apart from empty containers
	 */
	private boolean hasActionChildren(DiffActionContainer dc) {
		// Nested containers count as empty unless they finally hold a non-container or an element
		// ADD or REMOVE, which counts even when empty. Example: container holding an empty
		// container gives false; container holding an empty element ADD gives true. Stops at the
		// first content found.
		boolean result = false;
		Iterator<IDiffAction> idx = dc.getChildDiffActions().iterator();
		while (!result && idx.hasNext()) {
			IDiffAction action = idx.next();
			if (action instanceof DiffActionContainer && isNotElementAddOrRemove(action)) {
				result = hasActionChildren((DiffActionContainer)action);
			} else result = true;
		}
		return result;		
	}

	private boolean isNotElementAddOrRemove(IDiffAction action) {
		String id = action.getDescription();
		if (id == DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED) return false;		//	keep empty element ADD for empty elements
		if (id == DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED) return false;
		return true;
	}
}
