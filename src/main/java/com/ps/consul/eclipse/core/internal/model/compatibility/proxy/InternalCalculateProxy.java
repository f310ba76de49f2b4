/*
 * Abstract calculation proxy: each method fetches the target from getItem() and returns that
 * target's answer unchanged. Text, description, restriction set and adapter lookups all come from
 * the wrapped calculation.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalCalculateProxy implements
		IPVCalculate {
	/**
	 * Called again on every access, so a null result makes any forwarding method throw a
	 * NullPointerException.
	 */
	abstract public IPVCalculate getItem();
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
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
	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}

}
