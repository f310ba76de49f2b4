/*
 * Filter condition that accepts a variant-model element only when the inherited selection-type
 * check for "ps:selected" passes and its selector equals "ps:user"; objects that are not
 * IPVElement pass through. No value, provider or case flag is stored, so those setters are ignored
 * and the getters report none. The single piece of state is the inherited variant model, which
 * createCopy transfers and equalsDecide compares by reference.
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
 * Variant Element Decide that identifies elements selected by the user
 */
public class UserSelectedVEDecide extends VariantElementDecide implements
		IVariantModelLeafDecide {
	public static String USER_SELECTED = Messages.UserSelectedVEDecide_0;

	public UserSelectedVEDecide() {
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
		// Equality needs this exact class and the same variant model object; a decide of another
		// class on the same model is not equal.
		if (decide instanceof UserSelectedVEDecide
				&& ((UserSelectedVEDecide) decide).getVariantModel() == getVariantModel())
			return true;
		return false;
	}

	public LeafDecide createCopy() {
		UserSelectedVEDecide d = new UserSelectedVEDecide();
		// Setting only the variant model is enough, since nothing else in this class changes.
		d.initVariantModel(getVariantModel());
		return d;
	}

	public String getLabel() {

		return USER_SELECTED;
	}

	public int getWeight() {

		return 7;
	}

	public boolean match(Object o) {
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// Both checks must pass, and the selector is read only after the first succeeds; an
			// element of selection type "ps:selected" with selector "ps:implicit" is rejected.
			if (!(getSelectionType(e, "ps:selected") //$NON-NLS-1$
					&& getSelector(e).equals(
							"ps:user"))) //$NON-NLS-1$
				return false;
		}
		// Reached both for matching elements and for any non-IPVElement object.
		return true;
	}

	public boolean requiresElementValue() {
		return false;
	}

	public boolean requiresValueProvider() {
		return false;
	}

}
