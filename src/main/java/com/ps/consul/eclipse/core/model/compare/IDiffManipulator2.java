package com.ps.consul.eclipse.core.model.compare;

/**
 * The IDiffManipulator2 extends the IDiffManipulator to have 
 * further possibilities to manipulate the diff actions.
 */
public interface IDiffManipulator2 extends IDiffManipulator 
{
	/**
	 * This action gives the possibility to check 
	 * whether moving DiffActions means creating a rebuild result
	 * which leads to invalid merge result.
	 * 
	 * @param actionToMove The Action which is involved into the move operation
	 * @param destination The new location, target of the action
	 * @return Should return 'true' if the MoveOperation has to be stopped.
	 */
	boolean vetoMoveAction(IDiffAction actionToMove, DiffActionContainer destination);	
}
