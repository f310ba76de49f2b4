/*
 * Adds to the generated constant type a restriction-set lookup through the depot and exposes the
 * element's content as the constant's value.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseConstant;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

@SuppressWarnings("serial")
public abstract class InternalConstant extends BaseConstant implements IPVConstant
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

    @Override
    @jsMethod
    public String getValue()
    {
        // The value is the raw content, with no conversion or trimming.
        return getContent();
    }
}
