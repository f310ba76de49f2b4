/*
 * Adds to the generated description type a restriction-set lookup, which yields null without a
 * restriction ID, without a depot, or when the depot holds no matching set.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseDesc;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

@SuppressWarnings("serial")
public abstract class InternalDesc extends BaseDesc implements IPVDesc
{
    @jsMethod
    public IPVRestSet getRestrictionSet()
    {
        IPVRestSet restset = null;
        if (hasRestrictionID() && getDepot() != null)
        {
            restset = getDepot().getRestSetWithID(getRestrictionID());
        }
        return restset;
    }
}
