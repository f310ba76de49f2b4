package com.ps.consul.eclipse.core.internal.model.gen;


/**
 * Generated base of the named restrictable model objects.
 */
public abstract class BaseNameable extends BaseRestrictable
{
    public abstract String getName();
    
    public abstract boolean hasName();
}
