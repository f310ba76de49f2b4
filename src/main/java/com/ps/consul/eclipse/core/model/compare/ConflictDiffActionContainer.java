/*
 * A container flagged as a conflict, whose description follows the flag: the conflict text when
 * set, the element-changed text when cleared.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

public class ConflictDiffActionContainer extends DiffActionContainer 
{

	public ConflictDiffActionContainer(IPVIdentifiable left , IPVIdentifiable right) 
	{		
		super(DifferConstants.ELEMENT_CONFLICT, left, right);
		setConflict(true);
	}
	
	public void setConflict(boolean conflict) 
	{
		if(conflict)
			setDescription(DifferConstants.ELEMENT_CONFLICT);
		else
			setDescription(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED);
		super.setConflict(conflict);
	}
}
