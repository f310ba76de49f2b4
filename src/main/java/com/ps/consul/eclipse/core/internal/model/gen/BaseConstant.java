package com.ps.consul.eclipse.core.internal.model.gen;


/**
 * Generated base of a constant value.
 */
public abstract class BaseConstant extends BaseRestrictable
{
}
