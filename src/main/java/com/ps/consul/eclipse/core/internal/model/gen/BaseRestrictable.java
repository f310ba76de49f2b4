package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.xml.ID;

/**
 * Generated base of every restrictable model object: the optional restriction ID.
 */
public abstract class BaseRestrictable extends BaseIdentifiable
{
    public abstract boolean hasRestrictionID();
    
    public abstract ID getRestrictionID();
    
    /**
     * Returns the previous restriction ID.
     */
    public abstract ID setRestrictionID(ID id);
    
    /**
     * Returns the previous restriction ID.
     */
    public abstract ID unsetRestrictionID();
}
