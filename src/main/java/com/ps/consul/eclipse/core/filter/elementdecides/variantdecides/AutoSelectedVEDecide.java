/*
 * Filter condition that accepts a variant-model element only when the inherited selection-type
 * check for "ps:selected" passes and its selector is "ps:auto"; objects that are not IPVElement
 * pass through. It keeps no value, value provider or case setting, so those setters do nothing and
 * those getters report none. Its only state is the variant model inherited from
 * VariantElementDecide, which createCopy carries over and equalsDecide compares.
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
 * Variant Element Decide that identifies elements automatically selected
 */
public class AutoSelectedVEDecide extends VariantElementDecide implements
		IVariantModelLeafDecide {
	public static String AUTO_SELECTED = Messages.AutoSelectedVEDecide_0;
	
	public AutoSelectedVEDecide() {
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
		// Two decides are equal only when both are this class and point to the very same variant
		// model object, compared by reference and not by equals.
		if (decide instanceof AutoSelectedVEDecide
				&& getVariantModel() == ((AutoSelectedVEDecide) decide)
						.getVariantModel())
			return true;
		return false;
	}

	public LeafDecide createCopy() {
		AutoSelectedVEDecide d = new AutoSelectedVEDecide();
		// The variant model is the only state this class holds, so passing it on lets the copy
		// compare equal to the original through equalsDecide.
		d.initVariantModel(getVariantModel());
		return d;
	}

	public String getLabel() {

		return AUTO_SELECTED;
	}

	public int getWeight() {

		return 7;
	}

	public boolean match(Object o) {
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// The && short-circuits, so the selector is read only after the selection-type check
			// passes; a selected element with a selector such as "ps:user" still fails here.
			if (!(getSelectionType(e, "ps:selected") //$NON-NLS-1$
					&& getSelector(e).equals(
							"ps:auto"))) //$NON-NLS-1$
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
