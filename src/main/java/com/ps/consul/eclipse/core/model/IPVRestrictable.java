package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestrictableAPI;
import com.ps.jsMethod;

/**
 * ConsulModel API
 */
public interface IPVRestrictable extends IRestrictableAPI {

	/**
	 * Gets the restSet.
	 */
	@jsMethod
	public IPVRestSet getRestrictionSet();
	
}
