/*
 * Wraps another diff action and reports its description through the DifferConstants.INVERSE
 * lookup.
 */
package com.ps.consul.eclipse.core.model.compare;

public class ReverseDiffAction extends DiffActionProxy
{
	
	public ReverseDiffAction(IDiffAction action)
	{
		super(action);
	}

	@Override
	public String getDescription()
	{
		return DifferConstants.INVERSE.get(super.getDescription());
	}
	

}
