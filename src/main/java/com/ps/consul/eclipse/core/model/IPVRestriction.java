/*
 * Restriction node that is describable, holds scripts and contains properties.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestrictionAPI;
import com.ps.jsClass;

@jsClass
public interface IPVRestriction extends
		IRestrictionAPI,
		IPVDescriptable,
		IPVScriptContainer,
		IPVPropertyContainer
{
}
