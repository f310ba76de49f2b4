package com.ps.consul.eclipse.core.internal.model.gen;


/**
 * Generated base of a relation target: the mutator of its content.
 */
public abstract class BaseTarget extends BaseRestrictable
{
    /**
     * Returns the previous content.
     */
    public abstract String setContent(String value);
}
