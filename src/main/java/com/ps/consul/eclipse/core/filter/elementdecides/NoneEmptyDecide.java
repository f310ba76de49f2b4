/*
 * Leaf filter decide that accepts an object when its value provider returns a non-null, non-empty
 * string. It takes no comparison value and has no case setting, so setValue, setCaseSensitive and
 * init do nothing. The provider is its only state and starts as ModelLogic.DEFAULT_VALUE_PROVIDER;
 * copies and equality depend on it alone.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

public class NoneEmptyDecide implements LeafDecide {
	public static final String NONE_EMPTY_LABEL = Messages.NoneEmptyDecide_0;

	IValueProvider m_Prov = ModelLogic.DEFAULT_VALUE_PROVIDER;

	public String getValue() {
		return ""; //$NON-NLS-1$
	}

	public void setValue(String value) {
	}

	public boolean getCaseSensitive() {
		return false;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public void setCaseSensitive(boolean sensitive) {
	}

	public void setValueProvider(IValueProvider prov) {
		m_Prov = prov;
	}

	public IValueProvider getValueProvider() {
		return m_Prov;
	}

	public boolean requiresValue() {
		return false;
	}

	public boolean distinguishsCase() {
		return false;
	}

	/**
	 * Two instances are equal when their providers are equal, and any other decide type gives
	 * false.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide instanceof NoneEmptyDecide) {
			NoneEmptyDecide e = (NoneEmptyDecide) decide;
			result = getValueProvider().equals(e.getValueProvider());
		}
		return result;
	}

	public String getLabel() {
		return NONE_EMPTY_LABEL;
	}

	public int getWeight() {
		return 3;
	}

	/**
	 * Examples: a provider value of null or "" gives false, and "a" gives true.
	 */
	public boolean match(Object o) {
		String v = m_Prov.getValue(o);
		if (v != null && v.length() > 0) {
			return true;
		}
		return false;
	}

	public LeafDecide createCopy() {
		NoneEmptyDecide d = new NoneEmptyDecide();
		d.setValueProvider(getValueProvider());
		return d;
	}

	public void init(Object o) {
		// Do nothing for this decide
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return true;
	}
}
