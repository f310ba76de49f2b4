/*
 * Shared state and bookkeeping for diff actions: a description, a parent link, a performed flag,
 * pre-actions kept per direction, and slave actions. Pre-actions run before this action and are
 * chosen by which model the merge operation works on; slave actions run after an action performs.
 * An action counts as performed once its flag is set or once the operation holds it as a listener,
 * and the perform helpers use that test to skip work already done.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public abstract class BaseDiffAction implements IDiffAction {

	private IDiffAction m_Parent;
	private boolean m_Performed= false;
	private List<IDiffAction> m_LeftPreDiffActions= null;
	private List<IDiffAction> m_RightPreDiffActions= null;
	private List<IDiffAction> m_SlaveDiffActions= null;
	private String m_Description= null;
	
	public BaseDiffAction(String desc) {
		m_Description= desc;
	}
	
	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String desc) {
		m_Description= desc;
	}

	public String toString() {
		return getDescription();
	}

	public void setParent(IDiffAction parent) {
		m_Parent= parent;
	}

	public IDiffAction getParent() {
		return m_Parent;
	}
	
	public boolean isPerformed() {
		return m_Performed;
	}

	/**
	 * Listener registration marks an action as done for this operation before performFinished sets
	 * the lasting flag.
	 */
	public boolean isPerformed(ModelMergeOperation op) {
		if( isPerformed()== true || op.hasModelOperationListener(this) )
			return true;
		return false;
	}
	public void performFinished(boolean success) {
		setPerformed(success);
	}

	public void setPerformed(boolean done) {
		m_Performed= done;
	}

	
	/**
	 * direction is a bit mask: DIRECTION_TO_LEFT adds to the left list, DIRECTION_TO_RIGHT to the
	 * right list, DIRECTION_BOTH (3) to both; each list is created on first use.
	 */
	public void addPreDiffAction(IDiffAction action, int direction) {
		if( (direction & DIRECTION_TO_LEFT)!=0 ) {
			if( m_LeftPreDiffActions==null ) 
				m_LeftPreDiffActions= new ArrayList<IDiffAction>();
			m_LeftPreDiffActions.add(action);
		}
		if( (direction & DIRECTION_TO_RIGHT)!=0 ) {
			if( m_RightPreDiffActions==null ) 
				m_RightPreDiffActions= new ArrayList<IDiffAction>();
			m_RightPreDiffActions.add(action);
		}
	}

	public void removePreDiffAction(IDiffAction action, int direction) {
		if( (direction & DIRECTION_TO_LEFT)!=0 ) {
			if( m_LeftPreDiffActions!= null ) 
				m_LeftPreDiffActions.remove(action);
		}
		if( (direction & DIRECTION_TO_RIGHT)!=0 ) {
			if( m_RightPreDiffActions!= null )
				m_RightPreDiffActions.remove(action);
		}
	}
	
	/**
	 * Picks the right-side list when the operation's model is the right object's container, and
	 * the left-side list in every other case, including a null right object. The stored list
	 * itself is returned, not a copy; with nothing stored, the result is an immutable empty list.
	 */
	public List<IDiffAction> getPreDiffActions(ModelMergeOperation op) {
		List<IDiffAction> list= Collections.emptyList();
		if( getRightObject()!= null && op.getModel()== getRightObject().getModelContainer() ) {
			if( m_RightPreDiffActions!= null ) 
				list= m_RightPreDiffActions;
		}
		else {
			if( m_LeftPreDiffActions!= null ) 
				list= m_LeftPreDiffActions;
		}
		
		return list;
	}
	
	public void addSlaveDiffAction(IDiffAction action) {
		if( m_SlaveDiffActions== null ) 
			m_SlaveDiffActions= new ArrayList<IDiffAction>();
		m_SlaveDiffActions.add(action);
	}

	public void removeSlaveDiffAction(IDiffAction action) {
		if( m_SlaveDiffActions !=null )
			m_SlaveDiffActions.remove(action);
	}
	
	public List<IDiffAction> getSlaveDiffActions() {
		List<IDiffAction> list= Collections.emptyList();
		if( m_SlaveDiffActions!= null ) 
			list= m_SlaveDiffActions;
		
		return list;
	}
	
	public boolean hasPendingPreActions(ModelMergeOperation op) {
		for( IDiffAction da: getPreDiffActions(op) ) {
			if( !da.isPerformed(op) )
				return true;
		}
		
		return false;
	}

	
	/**
	 * Each pending pre-action first runs its own pre-actions, recursively, and then performs, so
	 * chains resolve deepest first.
	 */
	public void performPreActions(ModelMergeOperation op) throws CoreException {
		for( IDiffAction da: getPreDiffActions(op) ) {
			if( da.isPerformed(op)== false ) {
				da.performPreActions(op);
				da.perform(op);
			}
		}
	}

	protected void performSlaveActions(ModelMergeOperation op) throws CoreException {
		for( IDiffAction da: getSlaveDiffActions() ) {
			if( da.isPerformed(op)== false )
				da.perform(op);
		}
	}
	
	/**
	 * Example: left in the operation's model gives true; left elsewhere and right in the model
	 * gives false; both null gives false.
	 */
	protected boolean isLeftDirection(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) {
		if( (left!=null && op.getModel()== left.getModelContainer()) ||
			(right!=null && op.getModel()!= right.getModelContainer()) )
			return true;
		return false;
	}
}
