/*
 * Filter condition that accepts a variant-model element only when the inherited selection-type
 * check for "ps:selected" passes and the selector equals "ps:implicit". Objects other than
 * IPVElement are let through unchanged. No value, provider or case flag is kept, so the related
 * setters are no-ops and the getters report none. The inherited variant model is the single piece
 * of state, carried by createCopy and compared by identity in equalsDecide.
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
 * Variant Element Decide that identifies implicitly selected elements
 */
public class ImplicitSelectedVEDecide extends VariantElementDecide implements
		IVariantModelLeafDecide {
	public static String IMPLICIT_SELECTED = Messages.ImplicitSelectedVEDecide_0;

	public ImplicitSelectedVEDecide() {
		super();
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
		// Only another instance of this class bound to the same variant model object counts as
		// equal; other selected-state decides never do, even on the same model.
		if (decide instanceof ImplicitSelectedVEDecide
				&& ((ImplicitSelectedVEDecide) decide).getVariantModel() == getVariantModel())
			return true;
		return false;
	}

	public LeafDecide createCopy() {
		ImplicitSelectedVEDecide d = new ImplicitSelectedVEDecide();
		// Copying the variant model reproduces all of this decide's state, because value, provider
		// and case setters store nothing.
		d.initVariantModel(getVariantModel());
		return d;
	}

	public String getLabel() {

		return IMPLICIT_SELECTED;
	}

	public int getWeight() {

		return 7;
	}

	public boolean match(Object o) {
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// Both parts must hold: for example, an element of selection type "ps:selected" with
			// selector "ps:auto" is rejected, and the selector is only read once the first check
			// passes.
			if (!(getSelectionType(e, "ps:selected") //$NON-NLS-1$
					&& getSelector(e).equals(
							"ps:implicit"))) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return false;
	}

}
