/*
 * Abstract IPVVName proxy that forwards adapter and restriction set lookups to the object returned
 * by getItem(), which is fetched anew on every call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVVName;

public abstract class InternalVNameProxy implements IPVVName {
	abstract public IPVVName getItem();
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}


}
