/*
 * Turns an element's selection state across several variant models into a decoration key. getState
 * picks the first model reporting a state whose selection is not NOT_AVAILABLE. getValue maps that
 * selection: NONSELECTION, SELECTION and EXCLUSION each give a key, and any other value, or no
 * state at all, gives null. The models come from the constructor or setVariantModels and must be
 * non-null before getValue runs.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;

public class VariantDecorValueProvider extends ValueProvider {
	IPVVariantModel[] m_Variants = null;

	public VariantDecorValueProvider(IPVVariantModel[] variants) {
		super();
		setVariantModels(variants);		
	}
	
	public void setVariantModels(IPVVariantModel[] variants) {
		m_Variants = variants;
	}
	
	// Returns the first state across the variants that has a selection other than none (0).
	private VariantElementState getState(IPVElement reference) {
		VariantElementState result = null;
		// The result == null test stops the loop at the first usable state, so earlier models in
		// the array take precedence.
		for (int i=0; result == null && i<m_Variants.length; i++) {
			VariantElementState state = m_Variants[i].getState(reference);
			if (state != null) {
				if (state.getSelection() != VariantElementState.NOT_AVAILABLE) result = state;
			}
		}
		return result;
	}

	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVElement) {
			IPVElement reference = (IPVElement) o;
			VariantElementState state = getState(reference);
			if (state != null) {
				int selection = state.getSelection();
				// A selection outside the three cases below falls through with result still null.
				switch (selection) {
					case VariantElementState.NONSELECTION : {
						result = "NONSELECTABLE";
						break;
					}
					case VariantElementState.SELECTION : {
						String selector = state.getSelector();
						if (selector != null && selector.equals("ps:implicit"))
							result = "IMPLICIT";
						else if (selector != null && selector.equals("ps:mapped"))
							result = "MAPPED";
						else result = "SELECTED";
						break;
					}
					case VariantElementState.EXCLUSION : {
						result = "IMPOSSIBLE";
						break;
					}
				}
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Variant Decor";
	}
}
