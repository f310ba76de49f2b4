/*
 * Abstract property proxy that forwards text, description, restriction set, adapter, constant and
 * calculation lookups to the property from getItem(). The target is fetched again on each call, so
 * no list or lookup result is cached here.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.xml.ID;

import java.util.List;

public abstract class InternalPropertyProxy implements
		IPVProperty {
	abstract public IPVProperty getItem();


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

	/**
	 * The constant list and the ID lookups come straight from the wrapped property, so any list
	 * returned is the delegate's own object.
	 */
	public List<IPVConstant> getConstantList() {
		return getItem().getConstantList();
	}

	public boolean hasConstantWithID(ID value) {
		return getItem().hasConstantWithID(value);
	}

	public IPVConstant getConstantWithID(ID value) {
		return getItem().getConstantWithID(value);
	}

	/**
	 * Calculation lookups work the same way as the constant ones; the given ID reaches the wrapped
	 * property unchanged.
	 */
	public List<IPVCalculate> getCalculateList() {
		return getItem().getCalculateList();
	}

	public boolean hasCalculateWithID(ID value) {
		return getItem().hasCalculateWithID(value);
	}

	public IPVCalculate getCalculateWithID(ID value) {
		return getItem().getCalculateWithID(value);
	}

}
