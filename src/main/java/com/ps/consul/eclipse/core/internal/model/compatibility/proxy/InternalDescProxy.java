/*
 * Abstract description proxy that forwards its restriction set and adapter lookups to the
 * description returned by getItem(), which is fetched anew on each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalDescProxy implements IPVDesc {
	abstract public IPVDesc getItem();

	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}
	
}
