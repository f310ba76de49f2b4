package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;

/**
 * Generated base of a relation: refresh hooks of its targets, properties and descriptions.
 */
public abstract class BaseRelation extends BaseNameable
{
    /**
     * Hook called when a Target is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshTarget(IPVTarget item, IPVTarget old)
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
