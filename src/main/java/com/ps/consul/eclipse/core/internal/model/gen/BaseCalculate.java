package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVScript;

/**
 * Generated base of a calculated value: refresh hooks of its scripts and descriptions.
 */
public abstract class BaseCalculate extends BaseRestrictable
{
    /**
     * Hook called when a Script is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshScript(IPVScript item, IPVScript old)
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
