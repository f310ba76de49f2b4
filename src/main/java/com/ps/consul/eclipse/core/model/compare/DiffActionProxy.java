/*
 * Wraps another diff action so it can sit in a tree while also holding children of its own.
 * Description, objects, values, parent, pre-actions and slave actions are forwarded to the wrapped
 * action. Performing runs the wrapped action first and then the proxy's children, and performed
 * state is true only when the wrapped action and every child report it.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class DiffActionProxy extends DiffActionContainer implements IDiffAction {

	private IDiffAction m_OrgAction;
	
	public DiffActionProxy(IDiffAction action) {
		// Description and objects are null here because the getters that would read them are
		// overridden to ask the wrapped action.
		super(null, null, null);
		m_OrgAction= action;
	}

	public IDiffAction getOriginalAction() {
		return m_OrgAction;
	}
	
	public void addPreDiffAction(IDiffAction action, int direction) {
		m_OrgAction.addPreDiffAction(action, direction);
	}

	public void addSlaveDiffAction(IDiffAction action) {
		m_OrgAction.addSlaveDiffAction(action);
	}

	public String getDescription() {
		return m_OrgAction.getDescription();
	}

	public IPVIdentifiable getLeftObject() {
		return m_OrgAction.getLeftObject();
	}

	public Object getLeftValue() {
		return m_OrgAction.getLeftValue();
	}

	public IDiffAction getParent() {
		return m_OrgAction.getParent();
	}

	public List<IDiffAction> getPreDiffActions(ModelMergeOperation op) {
		return m_OrgAction.getPreDiffActions(op);
	}

	public IPVIdentifiable getRightObject() {
		return m_OrgAction.getRightObject();
	}

	public Object getRightValue() {
		return m_OrgAction.getRightValue();
	}

	public List<IDiffAction> getSlaveDiffActions() {
		return m_OrgAction.getSlaveDiffActions();
	}

	public boolean isPerformed() {
		if( m_OrgAction.isPerformed() && super.isPerformed() )
			return true;
		return false;
	}

	public boolean isPerformed(ModelMergeOperation op) {
		if( m_OrgAction.isPerformed(op) && super.isPerformed(op) )
			return true;
		return false;
	}

	public void setPerformed(boolean done) {
		m_OrgAction.setPerformed(done);
		super.setPerformed(done);
	}

	public void perform(ModelMergeOperation op) throws CoreException {
		m_OrgAction.perform(op);
		super.perform(op);
	}

	public void removePreDiffAction(IDiffAction action, int direction) {
		m_OrgAction.removePreDiffAction(action, direction);
	}

	public void removeSlaveDiffAction(IDiffAction action) {
		m_OrgAction.removeSlaveDiffAction(action);
	}

	/**
	 * The parent link is stored on the wrapped action, so its getParent also reports the container
	 * that holds this proxy.
	 */
	public void setParent(IDiffAction parent) {
		m_OrgAction.setParent(parent);
	}

	public boolean hasPendingPreActions(ModelMergeOperation op) {
		return m_OrgAction.hasPendingPreActions(op);
	}
	
	public void performPreActions(ModelMergeOperation op) throws CoreException {
		m_OrgAction.performPreActions(op);
	}
}
