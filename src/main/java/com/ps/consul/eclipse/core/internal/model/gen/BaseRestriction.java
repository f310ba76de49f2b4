package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScript;

/**
 * Generated base of a restriction: refresh hooks of its scripts, properties and descriptions.
 */
public abstract class BaseRestriction extends BaseNameable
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
     * Hook called when a Property is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshProperty(IPVProperty item, IPVProperty old)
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
