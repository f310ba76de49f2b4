/*
 * Adds a depot lookup of the script's restriction set and returns the stored content as the script
 * code.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseScript;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.jsMethod;

public abstract class InternalScript extends BaseScript implements IPVScript {

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		if (hasRestrictionID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}
	
	@jsMethod
	public String getCode() {
		return getContent();
	}
	
}
