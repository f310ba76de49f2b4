package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffManipulator;
import com.ps.consul.eclipse.core.model.compare.IDiffManipulator2;
import com.ps.object.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * @see IDiffRebuildTask
 *
 * Class that allows simple visit pattern over a list of IDiffActions.
 * It permits recording which actions should be removed or replaced by others within
 * the list structure.
 * Once all the visit is done, a call to doChanges() perform the recorded actions.
 */
public class DiffActionVisitor {

	/**
	 * Map of container to list of diff action to remove
	 */
	private Map<DiffActionContainer, Set<IDiffAction>> m_Removes = new HashMap<DiffActionContainer, Set<IDiffAction>>();
	/**
	 * Map of container to map of of diff action that should be replaced by another
	 */
	private Map<DiffActionContainer, Map<IDiffAction, IDiffAction>> m_Replace = new HashMap<DiffActionContainer, Map<IDiffAction,IDiffAction>>();
	
	/**
	 * Destination container for each action to be moved. Recording a second move for the same
	 * action replaces the first. Moves are applied after all removals and replacements.
	 */
	private Map<IDiffAction, DiffActionContainer> m_Moves = new HashMap<IDiffAction, DiffActionContainer>();
	
	private List<IDiffManipulator> m_Manipulators = new ArrayList<IDiffManipulator>();

	/**
	 * Creates and stores the set on first use. The read-only getters below return an immutable
	 * empty collection when nothing is recorded, so callers must not add to what they return.
	 */
	protected Set<IDiffAction> getCreateRemoveSet(DiffActionContainer container) {
		Set<IDiffAction> set = m_Removes.get(container);
		if (set==null) {
			set = new HashSet<IDiffAction>();
			m_Removes.put(container, set);
		}
		return set;
	}

	protected Set<IDiffAction> getRemoveSet(DiffActionContainer container) {
		Set<IDiffAction> set = m_Removes.get(container);
		if (set==null) {
			set = Collections.emptySet();
		}
		return set;
	}

	protected Set<IDiffAction> remRemoveSet(DiffActionContainer container) {
		Set<IDiffAction> set = m_Removes.remove(container);
		if (set==null) {
			set = Collections.emptySet();
		}
		return set;
	}

	protected Map<IDiffAction, IDiffAction> getCreateReplaceMap(DiffActionContainer container) {
		Map<IDiffAction, IDiffAction> map = m_Replace.get(container);
		if (map==null) {
			map = new HashMap<IDiffAction,IDiffAction>();
			m_Replace.put(container, map);
		}
		return map;
	}

	protected Map<IDiffAction, IDiffAction> getReplaceMap(DiffActionContainer container) {
		Map<IDiffAction, IDiffAction> map = m_Replace.get(container);
		if (map==null) {
			map = Collections.emptyMap();
		}
		return map;
	}

	protected Map<IDiffAction, IDiffAction> remReplaceMap(DiffActionContainer container) {
		Map<IDiffAction, IDiffAction> map = m_Replace.remove(container);
		if (map==null) {
			map = Collections.emptyMap();
		}
		return map;
	}
	
	public void setDiffManipulators(List<IDiffManipulator> manipulators) {
		m_Manipulators.addAll(manipulators);		
	}

	/**
	 * Visit the whole list of diff action.
	 * Recursive on the children of a IDiffActionContainer 
	 * @param actions
	 */
	public void accept(List<IDiffAction> actions) {
		if (actions!=null) {
			// Iterates over an array copy, so show() may add or remove children of the visited
			// list without a ConcurrentModificationException. Actions inserted during the visit
			// are not visited at this level.
			for(IDiffAction action : actions.toArray(new IDiffAction[actions.size()])) {
				boolean visit = show(action);
				if (visit && action instanceof DiffActionContainer) {
					accept(((DiffActionContainer)action).getChildDiffActions());
				}
			}
		}
	}

	/**
	 * @param action
	 * @return true if the children of this action should be visited
	 */
	protected boolean show(IDiffAction action) {
		return true;
	}
	
	/**
	 * A veto from any single manipulator is enough to stop the removal.
	 */
	private boolean isVetoRemove(IDiffAction action) {
		for(IDiffManipulator mani : m_Manipulators) {
			if (mani.vetoRemoveAction(action)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Record the fact that this action should be removed during doChanges
	 * @param action
	 */
	protected void remove(IDiffAction action) {
		// Only actions with a parent can be removed. A top-level action is ignored without notice.
		// The parent must be a DiffActionContainer.
		DiffActionContainer container = (DiffActionContainer)action.getParent();
		if (container!=null && !isVetoRemove(action)) {
			getCreateRemoveSet(container).add(action);
		}
	}

	private boolean isVetoReplace(IDiffAction original, IDiffAction changed) {
		for(IDiffManipulator mani : m_Manipulators) {
			if (mani.vetoReplaceAction(original, changed)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * record that this action will replace the other action during doChanges
	 * @param original
	 * @param changed
	 */
	protected void replace(IDiffAction original, IDiffAction changed) {
		DiffActionContainer container = (DiffActionContainer)original.getParent();
		if (container!=null && !isVetoReplace(original, changed)) {
			getCreateReplaceMap(container).put(original, changed);
		}
	}
	
	protected void move(IDiffAction action, DiffActionContainer dest) {
		if (action!=null && dest!=null && !isVetoMove(action, dest)) {
			m_Moves.put(action, dest);
		}
	}
	private boolean isVetoMove(IDiffAction original, DiffActionContainer dest) {
		for(IDiffManipulator mani : m_Manipulators) {
			// Only IDiffManipulator2 instances are asked about moves. Plain manipulators cannot
			// veto one.
			if (mani instanceof IDiffManipulator2) {
				if (((IDiffManipulator2)mani).vetoMoveAction(original, dest)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Perform the recorded action directly onto the visited diff action list
	 */
	protected void doChanges() {
		Iterator<Map.Entry<DiffActionContainer, Set<IDiffAction>>> remdx = m_Removes.entrySet().iterator();
		while(remdx.hasNext()) {
			Map.Entry<DiffActionContainer, Set<IDiffAction>> entry = remdx.next();
			Set<IDiffAction> actionstoremove = entry.getValue();
			// Taking this container's replacements out of m_Replace keeps the second loop from
			// applying them again. If an action is marked both removed and replaced, removal wins.
			Map<IDiffAction, IDiffAction> actionstoreplace = remReplaceMap(entry.getKey());
			NodeList<IDiffAction> children = entry.getKey().getChildDiffActions();
			ListIterator<IDiffAction> idx = children.listIterator();
			while(idx.hasNext()) {
				IDiffAction cur = idx.next();
				if (actionstoremove.contains(cur)) {
					// The parent link is cleared as the child is unlinked, so detached actions do
					// not point back into the tree.
					cur.setParent(null);
					idx.remove();
				} else {
					IDiffAction replacement = actionstoreplace.get(cur);
					if (replacement!=null) {
						idx.set(replacement);
						cur.setParent(null);
						replacement.setParent(entry.getKey());
					}
				}
			}
		}

		// Only containers that had replacements and no removals are left here.
		Iterator<Map.Entry<DiffActionContainer, Map<IDiffAction, IDiffAction>>> repdx = m_Replace.entrySet().iterator();
		while(repdx.hasNext()) {
			Map.Entry<DiffActionContainer, Map<IDiffAction, IDiffAction>> entry = repdx.next();
			NodeList<IDiffAction> children = entry.getKey().getChildDiffActions();
			ListIterator<IDiffAction> idx = children.listIterator();
			while(idx.hasNext()) {
				IDiffAction cur = idx.next();
				IDiffAction replacement = entry.getValue().get(cur);
				if (replacement!=null) {
					idx.set(replacement);
					cur.setParent(null);
					replacement.setParent(entry.getKey());
				}
			}
		}
		// The current parent is read at apply time, after the removals and replacements above.
		for(Map.Entry<IDiffAction,DiffActionContainer> entry : m_Moves.entrySet()) {
			DiffActionContainer parent = (DiffActionContainer) entry.getKey().getParent();
			if (parent != null) {
				parent.remove(entry.getKey());
			}
			if (entry.getValue() != null) {
				entry.getValue().add(entry.getKey());
			}
		}
		// Clearing lets the visitor be used for another pass. Registered manipulators are kept.
		m_Removes.clear();
		m_Replace.clear();
		m_Moves.clear();
	}

	/**
	 * Helper to get the object from an action
	 * @param action
	 * @return
	 */
	protected Object getValue(IDiffAction action) {
		// The left value is preferred. The right value is used only when the left one is null.
		return action.getLeftValue()!=null ? action.getLeftValue() : action.getRightValue();
	}

	/**
	 * helper to get the identifiable from an action
	 * @param action
	 * @return
	 */
	protected IPVIdentifiable getObject(IDiffAction action) {
		return action.getLeftObject()!=null ? action.getLeftObject() : action.getRightObject();
	}

}
