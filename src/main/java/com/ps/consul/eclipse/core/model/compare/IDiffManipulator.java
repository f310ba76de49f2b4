package com.ps.consul.eclipse.core.model.compare;

import java.util.List;

/**
 * The IDiffManipulator can be used to manipulate the diff requests
 * of a DiffActionContainer and the DiffAction depending upon its type.
 * 
 */
public interface IDiffManipulator {

	/**
	 * Extra tasks that can be passed to DiffRebuilder.rebuild(List) after the standard ones.
	 */
	List<IDiffRebuildTask> getCustomRebuildTasks();
	
	boolean vetoRemoveAction(IDiffAction action);
	boolean vetoReplaceAction(IDiffAction oldAction, IDiffAction newAction);
	
}
