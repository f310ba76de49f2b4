/*
 * Abstract constant proxy whose value, restriction set and adapter lookups each ask the object
 * from getItem() on every call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalConstantProxy implements IPVConstant {
	/**
	 * Must return a non-null constant for the forwarding methods to work.
	 */
	abstract public IPVConstant getItem();
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}
	public String getValue() {
		return getItem().getValue();
	}
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}

}
