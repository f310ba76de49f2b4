/*
 * Chooses a check-box image for an element shown in a variant view. getValue asks
 * getSelectorToShow for the selector of the element's state across the models. It returns
 * getCheckBoxImage() for "ps:user" or "ps:inherited" and getEmptyImage() otherwise, so subclasses
 * change the images by overriding those two methods.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;

public class VariantImageTypeProvider extends ValueProvider {
	private IPVVariantModel[] m_Variants = null;
	public VariantImageTypeProvider(IPVVariantModel[] variants) {
		super();
		setVariantModels(variants);
	}

	public void setVariantModels(IPVVariantModel[] models) {
		m_Variants = models;
	}

	protected String getCheckBoxImage() {
		return "CHECKBOX";
	}

	protected String getEmptyImage() {
		return "EMPTYBOX";
	}
	
	// Takes the state from the first variant whose selection is not none (0).
	private VariantElementState getState(IPVElement reference) {
		VariantElementState result = new VariantElementState();
		// Each pass overwrites result with the next model's state. The loop stops at the first
		// state whose selection is not NOT_AVAILABLE, or else returns the last model's state. With
		// an empty array, the freshly constructed state is returned.
		for (int i=0; result.getSelection() == VariantElementState.NOT_AVAILABLE && i<m_Variants.length; i++) {
			result = m_Variants[i].getState(reference);
		}
		
		return result;
	}
	
	private String getSelectorToShow(IPVElement reference) {
		String result = "ps:user";
		VariantElementState state = getState(reference);
		int selection = state.getSelection();
		// Unselected or unavailable states report "ps:user", so those elements still get the
		// check-box image.
		if (selection != VariantElementState.UNSELECTION && selection != VariantElementState.NOT_AVAILABLE) 
			result = state.getSelector();
		return result;
	}

	public String getValue(Object o) {
		String result = getEmptyImage();
		if (o instanceof IPVElement) {
			IPVElement reference = (IPVElement) o;
			String selector = getSelectorToShow(reference);
			if (selector.equals("ps:user")||selector.equals("ps:inherited"))
				result = getCheckBoxImage();
		}
		return result;
	} 

	public String getAttributeDescriptor() {
		return "Variant Check Image Type";
	}
}
