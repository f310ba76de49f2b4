/*
 * Abstract proxy for a relations object whose only forwarded call, getAdapter, goes to the object
 * from getItem().
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRelations;

public abstract class InternalRelationsProxy implements
		IPVRelations {
	abstract public IPVRelations getItem();
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}


}
