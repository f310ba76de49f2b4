/*
 * Abstract restriction set proxy that forwards adapter and restriction set lookups to the set
 * returned by getItem() on each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalRestSetProxy implements
		IPVRestSet {
	abstract public IPVRestSet getItem();
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}


}
