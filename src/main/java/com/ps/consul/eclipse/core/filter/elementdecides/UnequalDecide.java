/*
 * Leaf decide that accepts an object when the string from its value provider differs from the
 * configured value. The comparison is case-sensitive or case-insensitive depending on a flag. The
 * value, provider and flag are all mutable, createCopy copies all three, and equalsDecide compares
 * all three. The provider starts as null, so setValueProvider must be called before match.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

public class UnequalDecide implements LeafDecide {
	public static final String UNEQUAL_LABEL = "!="; //$NON-NLS-1$
	private String m_Value = null;
	private IValueProvider m_Prov = null;
	private boolean m_CaseSensitive = false;

	public String getValue() {
		return m_Value;
	}

	public void setValue(String value) {
		m_Value = value;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public boolean getCaseSensitive() {
		return m_CaseSensitive;
	}

	public void setCaseSensitive(boolean sensitive) {
		m_CaseSensitive = sensitive;
	}

	public void setValueProvider(IValueProvider prov) {
		m_Prov = prov;
	}

	public IValueProvider getValueProvider() {
		return m_Prov;
	}

	public boolean requiresValue() {
		return true;
	}

	public boolean distinguishsCase() {
		return true;
	}

	/**
	 * Equal only to another UnequalDecide with an equal provider, an equal value and the same case
	 * flag.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide instanceof UnequalDecide) {
			UnequalDecide ed = (UnequalDecide) decide;
			result = ed.getValueProvider().equals(getValueProvider()) && ed.getValue().equals(getValue()) && ed.getCaseSensitive() == getCaseSensitive();
		}
		return result;
	}

	public LeafDecide createCopy() {
		UnequalDecide d = new UnequalDecide();
		d.setValueProvider(getValueProvider());
		d.setValue(getValue());
		d.setCaseSensitive(getCaseSensitive());
		return d;
	}

	public String getLabel() {
		return UNEQUAL_LABEL;
	}

	public int getWeight() {
		return 7;
	}

	/**
	 * A null provider value counts as different, so it gives true. For example, with the case flag
	 * off and value "Abc": "abc" gives false, "abd" gives true and null gives true.
	 */
	public boolean match(Object o) {
		String v = m_Prov.getValue(o);
		boolean result = true;
		if (v != null) {
			if (m_CaseSensitive) {
				result = !v.equals(m_Value);
			} else {
				result = !v.equalsIgnoreCase(m_Value);
			}

		}
		return result;
	}

	public void init(Object o) {
		// Nothing to initialise
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return true;
	}

}
