/*
 * Filter condition that accepts a variant-model element when the inherited selection-type check
 * for "ps:nonselectable" passes, without looking at the selector. Objects that are not IPVElement
 * always match. It stores no value, provider or case flag, so its setters are no-ops. Its only
 * state, the inherited variant model, is copied by createCopy and compared by reference in
 * equalsDecide.
 */
package com.ps.consul.eclipse.core.filter.elementdecides.variantdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.IVariantModelLeafDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.VariantElementDecide;
import com.ps.consul.eclipse.core.model.IPVElement;

/**
 * Variant Element Decide that identifies non-selectable elements
 */
public class NonSelectableVEDecide extends VariantElementDecide implements
		IVariantModelLeafDecide {
	public static String NONSELECTABLE = Messages.NonSelectableVEDecide_0;

	public NonSelectableVEDecide() {
		super();
	}

	public int getWeight() {

		return 7;
	}

	public boolean match(Object o) {
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// The check's result is the match result; no selector comparison follows, so every
			// selector is accepted.
			return (getSelectionType(e, "ps:nonselectable")); //$NON-NLS-1$
		}
		// Objects of other types are let through rather than filtered out.
		return true;
	}

	public String getValue() {
		return ""; //$NON-NLS-1$
	}

	public void setValue(String value) {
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
		return false;
	}

	public boolean distinguishsCase() {
		return false;
	}

	public boolean equalsDecide(IDecide decide) {
		// Same class and the very same variant model instance are both required for equality.
		if (decide instanceof NonSelectableVEDecide
				&& ((NonSelectableVEDecide) decide).getVariantModel() == getVariantModel())
			return true;
		return false;
	}

	public LeafDecide createCopy() {
		NonSelectableVEDecide d = new NonSelectableVEDecide();
		d.initVariantModel(getVariantModel());
		return d;
	}

	public String getLabel() {

		return NONSELECTABLE;
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return false;
	}

}
