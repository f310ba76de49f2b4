/*
 * Nameable model object that finds its restriction set by asking its depot for the set that
 * matches its own restriction ID.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseNameable;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

public abstract class InternalNameable extends BaseNameable implements IPVNameable
{

	public InternalNameable(IPVNameable copy) {
			
	}
	
	@jsMethod
	public IPVRestSet getRestrictionSet()
	{
		IPVRestSet restset =  null;
		// Yields null when there is no restriction ID or no depot.
		if (hasRestrictionID()&& (getDepot()!=null))
				restset= getDepot().getRestSetWithID(this.getRestrictionID());
		return restset;
	}

}
