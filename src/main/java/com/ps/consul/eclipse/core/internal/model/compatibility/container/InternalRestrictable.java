/*
 * Restrictable model object that resolves its restriction set through its depot, using the
 * restriction ID it holds.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.jsMethod;

public abstract class InternalRestrictable extends BaseRestrictable implements
		IPVRestrictable {

	public InternalRestrictable(IPVRestrictable copy) {

	}

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		// Both checks must pass before the depot is asked; otherwise the result stays null.
		if (hasRestrictionID() && (getDepot() != null))
			restset = getDepot().getRestSetWithID(this.getRestrictionID());
		return restset;
	}

}
