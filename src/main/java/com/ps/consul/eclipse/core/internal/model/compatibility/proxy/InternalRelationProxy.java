/*
 * Abstract relation proxy that forwards adapter, restriction set, text, description and class-name
 * lookups to the relation returned by getItem(), which is fetched anew on each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalRelationProxy implements
		IPVRelation {
	abstract public IPVRelation getItem();

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}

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

	/**
	 * Returns the wrapped relation's class name unchanged; the proxy keeps no copy of it.
	 */
	public String getKlass() {
		return getItem().getKlass();
	}

}
