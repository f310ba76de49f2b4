package com.ps.consul.eclipse.ui.util;

/**
 * <p>Interface to denote UI aware inherited properties.</p>
 *
 */
public interface IPVInheritedProperty extends com.ps.consul.eclipse.core.model.IPVInheritedProperty
{

} // IPVInheritedProperty
