/*
 * Abstract restriction proxy that forwards restriction set, text, description and adapter lookups
 * to the restriction returned by getItem(), which is fetched anew on every call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;

public abstract class InternalRestrictionProxy implements
		IPVRestriction {
	/**
	 * Subclasses supply the wrapped restriction; a null return makes each forwarding method throw.
	 */
	abstract public IPVRestriction getItem();

	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}

	public String getText() {
		return getItem().getText();
	}

	public String getText(String lang) {
		return getItem().getText(lang);
	}

	public String getDesc(String mimetype) {
		return getItem().getDesc(mimetype);
	}

	public String getDesc(String lang, String mimetype) {
		return getItem().getDesc(lang, mimetype);
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}

}
