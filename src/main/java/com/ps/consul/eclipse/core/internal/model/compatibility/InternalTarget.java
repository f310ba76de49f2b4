/*
 * Reads a target's content as a reference that TargetResolver splits into a model part and an
 * element part, and matches that reference against elements. isLocal and pointsTo both treat the
 * ID of the target's own depot like a local reference.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.model.gen.BaseTarget;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.jsMethod;

public abstract class InternalTarget extends BaseTarget implements IPVTarget {

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		if (hasRestrictionID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}
	
	@jsMethod
	public String getTarget() {
		return getContent();
	}
	
	@jsMethod
	public boolean isLocal() {
		boolean res = false;
		// True when TargetResolver calls the reference local, or when its model part equals the
		// depot ID; without a depot only the first test applies.
		res = TargetResolver.isLocalTarget(getTarget()) || (getDepot() != null && this.getModelPart().equals(getDepot().getID().toString()));		
		return res;
	}
	
	@jsMethod
	public String getModelPart() {
		return TargetResolver.getModelPart(getTarget());
	}
	
	@jsMethod
	public String getElementPart() {
		return TargetResolver.getElementPart(getTarget());
	}
	
	@jsMethod
	public boolean pointsTo(IPVElement element) {
		boolean result = false;
		if (element != null) {
			String mpart = getModelPart();
			String epart = getElementPart();
			String mid = (element.getDepot() != null ? (element.getDepot().getID().toString()) : ".");
			String eid = element.getID().toString();
			if (epart.equals(eid)) {
				if (!mpart.equals(mid)) {
					if (getDepot() != null) {
						if (".".equals(mpart) && getDepot().getID().toString().equals(mid)) {
							result = true;
						}
						else if (".".equals(mid) && getDepot().getID().toString().equals(mpart)) {
							result = true;
						}
					}
				}
				else {
					result = true;
				}
			}
		}
		return result;
	}
	
}
