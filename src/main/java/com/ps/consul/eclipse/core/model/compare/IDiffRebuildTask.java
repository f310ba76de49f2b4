package com.ps.consul.eclipse.core.model.compare;

import java.util.List;

/**
 * The DiffRebuildTask is able to combine, remove, replace DiffAction
 * to sumup simple remove and add operation into one. 
 *
 */
public interface IDiffRebuildTask {
	
	/**
	 * Works on the list in place; DiffRebuilder passes the same list on to the next task.
	 */
	void perform(List<IDiffAction> actions);
	
	void setDiffManipulators(List<IDiffManipulator> manipulators);
}
