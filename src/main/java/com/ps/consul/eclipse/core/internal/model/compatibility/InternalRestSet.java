/*
 * Lets a rest set resolve its own restriction ID to another rest set in its depot, giving null
 * when it has no ID or no depot.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestSet;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

public abstract class InternalRestSet extends BaseRestSet implements
		IPVRestSet {

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		if (hasRestrictionID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}

}
