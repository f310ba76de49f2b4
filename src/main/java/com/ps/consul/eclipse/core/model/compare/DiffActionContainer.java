/*
 * Groups diff actions under a pair of model objects and treats them as one action. Children are
 * kept in order in a NodeList and get this container as parent when added. perform runs each
 * unperformed child and then the slave actions. Performed state and pre-actions are derived from
 * the children.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.object.Node;
import com.ps.object.NodeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class DiffActionContainer extends BaseDiffAction implements IDiffAction {

	protected NodeList<IDiffAction> m_Children= new NodeList<IDiffAction>();
	protected IPVIdentifiable m_ObjectLeft;
	protected IPVIdentifiable m_ObjectRight;
	private boolean m_Conflict= false;

	public DiffActionContainer(String desc, IPVIdentifiable objleft , IPVIdentifiable objright) {
		super(desc);
		m_ObjectLeft= objleft;
		m_ObjectRight= objright;
	}

	public IPVIdentifiable getLeftObject() {
		return m_ObjectLeft;
	}

	public IPVIdentifiable getRightObject() {
		return m_ObjectRight;
	}

	public void add(IDiffAction action) {
		action.setParent(this);
		m_Children.add(action);
	}

	public void add(int pos, IDiffAction action) {
		action.setParent(this);
		m_Children.add(pos, action);
	}

	public void remove(IDiffAction action) {
		action.setParent(null);
		m_Children.remove(action);
	}

	/**
	 * Swaps the action stored in old's node and keeps its position. Nothing happens when old is
	 * not a child, and no parent link is changed.
	 */
	public void replace(IDiffAction old, IDiffAction neu) {
		Node<IDiffAction> n= m_Children.getNode(old);
		if( n!=null )
			n.setData(neu);
	}

	public void addAll(Collection<IDiffAction> actions) {
		for( IDiffAction da : actions ) {
			da.setParent(this);
		}
		m_Children.addAll(actions);
	}

	public NodeList<IDiffAction> getChildDiffActions() {
		return m_Children;
	}
	
	public Object getLeftValue() {
		return null;
	}

	public Object getRightValue() {
		return null;
	}

	public void perform(ModelMergeOperation op) throws CoreException {
		for( IDiffAction da : m_Children ) {
			if( !da.isPerformed(op) ) {
				da.perform(op);
			}
		}

		performSlaveActions(op);
	}

	public boolean hasPendingPreActions(ModelMergeOperation op) {
		for (IDiffAction da : m_Children) {
			if (da.hasPendingPreActions(op)) {
				return true;
			}
		}
		return false;
	}

	public List<IDiffAction> getPreDiffActions(ModelMergeOperation op) {
		// Builds a fresh list: this container's own pre-actions for the operation's side, then
		// each child's, so callers may change it freely.
		List<IDiffAction> list= new ArrayList<IDiffAction>(super.getPreDiffActions(op));

		for( IDiffAction da : m_Children ) {
			list.addAll(da.getPreDiffActions(op));
		}

		return list;
	}
	public void performPreActions(ModelMergeOperation op) throws CoreException {
		for( IDiffAction da : m_Children ) {
			da.performPreActions(op);
		}
	}

	/**
	 * An empty container counts as performed. Otherwise the result is the AND of all children, so
	 * three children with one pending gives false.
	 */
	public boolean isPerformed() {
		// only interested if we performed every action
		boolean res= true;
		for( IDiffAction da : m_Children ) {
			res&= da.isPerformed();
		}
		return res;
	}

	public boolean isPerformed(ModelMergeOperation op) {
		// only interested if we performed every action
		boolean res= true;
		for( IDiffAction da : m_Children ) {
			res&= da.isPerformed(op);
		}
		return res;
	}
	
	public boolean isConflict() {
		return m_Conflict;
	}

	public void setConflict(boolean conflict) {
		m_Conflict= conflict;
	}
}
