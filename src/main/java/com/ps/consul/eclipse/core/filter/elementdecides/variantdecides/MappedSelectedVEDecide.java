/*
 * Filter condition that accepts a variant-model element only when the inherited selection-type
 * check for "ps:selected" passes and its selector equals "ps:mapped"; other object types pass
 * through. Since no value, provider or case flag is stored, those setters are ignored and the
 * getters report none. The inherited variant model is the only state, handed on by createCopy and
 * compared by identity in equalsDecide.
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
 * Variant Element Decide that identifies mapped-selected elements
 */
public class MappedSelectedVEDecide extends VariantElementDecide implements
		IVariantModelLeafDecide {
	public static String MAPPED_SELECTED = Messages.MappedSelectedVEDecide_0;

	public MappedSelectedVEDecide() {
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
		// Instances of other decide classes are never equal, and two instances of this class are
		// equal only when they share the same variant model object.
		if (decide instanceof MappedSelectedVEDecide
				&& ((MappedSelectedVEDecide) decide).getVariantModel() == getVariantModel())
			return true;
		return false;
	}

	public LeafDecide createCopy() {
		MappedSelectedVEDecide d = new MappedSelectedVEDecide();
		// Carrying over the variant model is enough, because every other setting of this class is
		// fixed.
		d.initVariantModel(getVariantModel());
		return d;
	}

	public String getLabel() {

		return MAPPED_SELECTED;
	}

	public int getWeight() {

		return 7;
	}

	public boolean match(Object o) {
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// The selector comparison runs only after the selection-type check passes, so an
			// element of another selection type fails without its selector being read.
			if (!(getSelectionType(e, "ps:selected") //$NON-NLS-1$
					&& getSelector(e).equals(
							"ps:mapped"))) //$NON-NLS-1$
				return false;
		}
		// Non-IPVElement input is accepted rather than rejected.
		return true;
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return false;
	}

}
