/*
 * Holds the selection state, selector and reference target for one element. When a backing variant
 * element is set, every getter reads from that element and ignores values stored through the
 * setters. The setters only affect reads while no element is attached. Selection uses the
 * constants below, compared by equality: SELECTION, EXCLUSION and NONSELECTION count as decided,
 * while NOT_AVAILABLE and UNSELECTION do not.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.jsClass;
import com.ps.jsField;
import com.ps.jsMethod;
import com.ps.xml.ID;

/**
 * class for storing selection state for non-applicable Element
 * 
 */
@jsClass
public class VariantElementState {
	@jsField
	public final static int NOT_AVAILABLE = 0;

	@jsField
	public final static int SELECTION = 1;

	@jsField
	public final static int UNSELECTION = 2;

	@jsField
	public final static int EXCLUSION = 4;

	@jsField
	public final static int NONSELECTION = 8;

	/**
	 * Fallback values, read only while m_Element is null.
	 */
	private String m_Selector = "";

	private int m_Selection = 0;

	private IPVTarget m_Reference = null;

	private IPVVariantElement m_Element = null;

	public VariantElementState() {
		setElement(null);
	}

	public VariantElementState(IPVVariantElement element) {
		setElement(element);
	}

	@jsMethod
	public void setElement(IPVVariantElement element) {
		m_Element = element;
	}

	@jsMethod
	public boolean isDecided() {
		int sel = getSelection();
		// Any selection other than these three returns false, including UNSELECTION (2),
		// NOT_AVAILABLE (0) or a combined value such as 3.
		if (sel == SELECTION || sel == EXCLUSION || sel == NONSELECTION)
			return true;
		return false;
	}

	@jsMethod
	public String getSelector() {
		String selector = m_Selector;
		// An attached element overrides the stored selector, so setSelector has no visible effect
		// until the element is cleared with setElement(null).
		if (m_Element != null) {
			selector = m_Element.getSelector();
		}
		return selector;
	}

	@jsMethod
	public void setSelector(String selector) {
		m_Selector = selector;
	}

	@jsMethod
	public boolean isSelected() {
		if (getSelection() == SELECTION)
			return true;
		return false;
	}

	@jsMethod
	public int getSelection() {
		int selection = m_Selection;
		if (m_Element != null) {
			selection = m_Element.getSelection();
		}
		return selection;
	}

	@jsMethod
	public void setSelection(int selection) {
		m_Selection = selection;
	}

	@jsMethod
	public IPVTarget getReference() {
		IPVTarget target = m_Reference;
		// With an element attached, each call builds a new Target from the element's reference
		// string, so repeated calls return distinct objects and setReference is ignored.
		if (m_Element != null) {
			String ref = m_Element.getReference();
			target = getRelationTarget(ref);
		}
		return target;
	}

	private IPVTarget getRelationTarget(String ref) {
		// Wraps the reference string in a Target with a freshly generated ID.
		IPVTarget target = new Target(new ID(), null, ref);
		return target;
	}

	@jsMethod
	public void setReference(IPVTarget ref) {
		m_Reference = ref;
	}

	@jsMethod
	public void setReference(String ref) {
		setReference(getRelationTarget(ref));
	}

	@jsMethod
	public boolean isInherited() {
		// Both checks must pass: a NOT_AVAILABLE state is never inherited, even if its selector is
		// "ps:inherited".
		if (getSelection() != NOT_AVAILABLE) {
			if ("ps:inherited".equals(getSelector())) {
				return true;
			}
		}
		return false;
	}

	@jsMethod
	public boolean isBounded() {
		// Defaults to "no", so a missing element or a missing "ps:bound" property yields false.
		// Any other property value, for example "yes" or an empty string, yields true.
		String res = "no";
		if (m_Element != null && m_Element.hasPropertyWithName("ps:bound")) {
			res = ModelLogic.getPropertyValue(m_Element, "ps:bound");
		}
		if (!"no".equals(res)) {
			return true;
		}
		return false;
	}

}
