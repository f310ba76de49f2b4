/*
 * Abstract script proxy whose restriction set, adapter and code lookups each ask the script from
 * getItem(); the code text is returned unchanged.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVScript;

public abstract class InternalScriptProxy implements IPVScript {
	
	abstract public IPVScript getItem();
	
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}
	
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}

	public String getCode() {
		return getItem().getCode();
	}

}
