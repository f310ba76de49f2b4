/*
 * Resolves the restriction set of a visible name by asking its depot for the set with the name's
 * restriction ID.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.jsMethod;

/**
 * Visible name with a depot lookup for its restriction set.
 */
public abstract class InternalVName extends BaseRestrictable implements IPVVName
{
	@jsMethod
	public IPVRestSet getRestrictionSet()
	{
		IPVRestSet restset = null;
		// Without a restriction ID or a depot, no lookup is made and null is returned.
		if (hasRestrictionID() && getDepot() != null)
		{
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}
}
