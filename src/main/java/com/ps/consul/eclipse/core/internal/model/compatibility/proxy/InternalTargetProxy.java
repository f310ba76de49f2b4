/*
 * Abstract target proxy that forwards restriction set, adapter, target string, locality, model and
 * element parts, and the pointsTo test to the target from getItem().
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;

public abstract class InternalTargetProxy implements IPVTarget {
	abstract public IPVTarget getItem();
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}

	public String getTarget() {
		return getItem().getTarget();
	}

	public boolean isLocal() {
		return getItem().isLocal();
	}

	public String getModelPart() {
		return getItem().getModelPart();
	}

	public String getElementPart() {
		return getItem().getElementPart();
	}

	/**
	 * The element is passed through unchanged, and the wrapped target decides whether it points to
	 * that element.
	 */
	public boolean pointsTo(IPVElement element) {
		return getItem().pointsTo(element);
	}

}
