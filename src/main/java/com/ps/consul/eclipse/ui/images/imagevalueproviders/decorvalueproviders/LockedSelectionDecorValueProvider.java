/*
 * Marks elements whose selection is locked in any of several variant models: getValue asks every
 * model for the element's state and returns "LOCK_SELECTION_DECOR" when at least one state is
 * inherited or bounded, otherwise null. The model array comes from the constructor or
 * setVariantModels.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;

public class LockedSelectionDecorValueProvider extends ValueProvider {
	IPVVariantModel[] m_Variants = null;
	
	public LockedSelectionDecorValueProvider(IPVVariantModel[] variants) {
		super();
		setVariantModels(variants);
	}
	
	public void setVariantModels(IPVVariantModel[] variants) {
		m_Variants = variants;
	}

	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVElement) {
			IPVElement reference = (IPVElement) o;
			// The loop never exits early and models with no state are skipped, so any one match is
			// enough. m_Variants must be non-null here.
			for (int i=0; i<m_Variants.length; i++) {
				VariantElementState state = m_Variants[i].getState(reference);
				if (state != null) {
					if (state.isInherited() || state.isBounded())
						result = "LOCK_SELECTION_DECOR";
				}
			}
			return result;
		} else {
			return result;
		}
	}

	public String getAttributeDescriptor() {
		return "Locked Selection Decor";
	}
}
