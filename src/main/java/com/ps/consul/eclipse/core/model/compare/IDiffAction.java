/*
 * Contract for one step of a model merge. An action can be performed against a merge operation,
 * nested under a parent, given pre-actions per direction and slave actions, and it also listens
 * for the operation's completion.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IDiffAction extends IModelOperationListener {

    /**
     * Directions are bit flags tested with &, so DIRECTION_BOTH (1 | 2 = 3) selects both sides.
     */
    static final int DIRECTION_TO_LEFT= 1;
    static final int DIRECTION_TO_RIGHT= 2;
    static final int DIRECTION_BOTH= DIRECTION_TO_LEFT | DIRECTION_TO_RIGHT;
    
	void setParent(IDiffAction parent);
	IDiffAction getParent();

	boolean isPerformed();
	boolean isPerformed(ModelMergeOperation op);
	void setPerformed(boolean done);

	String getDescription();
	void setDescription(String desc);

	IPVIdentifiable getLeftObject();
	IPVIdentifiable getRightObject();
	Object getLeftValue();
	Object getRightValue();

	void perform(ModelMergeOperation op) throws CoreException;
	
	void addPreDiffAction(IDiffAction action, int direction);
	void removePreDiffAction(IDiffAction action, int direction);
	List<IDiffAction> getPreDiffActions(ModelMergeOperation op);
	boolean hasPendingPreActions(ModelMergeOperation op);
	void performPreActions(ModelMergeOperation op) throws CoreException;
	
	void addSlaveDiffAction(IDiffAction action);
	void removeSlaveDiffAction(IDiffAction action);
	List<IDiffAction> getSlaveDiffActions();
}
