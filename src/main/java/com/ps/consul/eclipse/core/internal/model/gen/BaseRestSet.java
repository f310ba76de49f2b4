package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVRestriction;

/**
 * Generated base of a restriction set: the refresh hook and mutators of its restrictions.
 */
public abstract class BaseRestSet extends BaseRestrictable
{
    /**
     * Hook called when a Restriction is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshRestriction(IPVRestriction item, IPVRestriction old)
    {
        // do nothing
    }
    
    /**
     * Returns the previous value.
     */
    public abstract boolean setConstraint(boolean value);
    
    public abstract IPVRestriction addRestriction(IPVRestriction item);
    
    public abstract IPVRestriction addRestriction(IPVRestriction item, IPVRestriction prev);
    
    public abstract void moveRestriction(IPVRestriction item, IPVRestriction prev);
    
    public abstract void moveupRestriction(IPVRestriction item);
    
    public abstract IPVRestriction remRestriction(IPVRestriction item);
}
