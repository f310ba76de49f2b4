/*
 * Leaf decide that accepts a model element when the element or one of its ancestors has a name, or
 * an ID string, equal to a match value. That value is taken from the configured value by
 * TargetResolver.getElementPart. No value provider is used and case is not configurable. setValue
 * is the only place the match value is computed, so it must be called before match returns
 * anything but false.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.model.IPVElement;

public class SubTreeOfDecide implements LeafDecide {
	public static final String LABEL = Messages.SubTreeOfDecide_0;
	private String m_Value = null;
	private String m_MatchValue = null;

	public String getValue() {
		return m_Value;
	}

	/**
	 * Setting the value also recomputes m_MatchValue. createCopy goes through this method, so
	 * copies get the same match value.
	 */
	public void setValue(String value) {
		m_Value = value;
		initialiseRootElement();
	}

	private void initialiseRootElement() {
		m_MatchValue = TargetResolver.getElementPart(m_Value);
	}

	public boolean getCaseSensitive() {
		return false;
	}

	public void setCaseSensitive(boolean sensitive) {
	}

	public void setValueProvider(IValueProvider prov) {
	}

	public IValueProvider getValueProvider() {
		return null;
	}

	public boolean requiresValue() {
		return true;
	}

	public boolean distinguishsCase() {
		return false;
	}

	public boolean requiresElementValue() {
		return true;
	}

	/**
	 * Requires the exact same class and compares the raw value, not the derived match value.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide.getClass() == this.getClass()) {
			SubTreeOfDecide d = (SubTreeOfDecide) decide;
			result = d.getValue().equals(m_Value);
		}
		return result;
	}

	public LeafDecide createCopy() {
		SubTreeOfDecide result = new SubTreeOfDecide();
		result.setValue(getValue());
		return result;
	}

	public String getLabel() {
		return LABEL;
	}

	public boolean requiresValueProvider() {
		return false;
	}

	public int getWeight() {
		return 10;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public void init(Object o) {
		// Nothing to initialise
	}

	/**
	 * Calling match(e) in the loop uses the protected IPVElement overload, not this method,
	 * because e is typed IPVElement. The loop stops at the first matching element or when a parent
	 * lookup returns null. For example, with match value "a", element "b" under parent "a" fails
	 * at "b", matches at "a", and gives true.
	 */
	public boolean match(Object o) {
		boolean result = false;
		if (o instanceof IPVElement && o != null) {
			IPVElement e = (IPVElement) o;
			// now traverse upwards
			while (e != null && !match(e)) {
				e = e.getModelContainer().getElementWithID(e.getParentID());
			}
			result = e != null;
		}
		return result;
	}

	/**
	 * Checks whether the element's name or ID equals the match value.
	 */
	protected boolean match(IPVElement e) {
		// The name is compared before the ID's string form, and either being equal accepts the
		// element. A null m_MatchValue rejects every element, because String.equals(null) is
		// false.
		if (!e.getName().equals(m_MatchValue) && !e.getID().toString().equals(m_MatchValue)) {
			return false;
		}
		return true;
	}
}
