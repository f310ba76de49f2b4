package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVValue;

/**
 * Generated base of a property: refresh hooks of its values and descriptions.
 */
public abstract class BaseProperty extends BaseNameable
{
    /**
     * Hook called when a Value is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshValue(IPVValue item, IPVValue old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Constant is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshConstant(IPVConstant item, IPVConstant old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Calculate is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshCalculate(IPVCalculate item, IPVCalculate old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Desc is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshDesc(IPVDesc item, IPVDesc old)
    {
        // do nothing
    }
}
