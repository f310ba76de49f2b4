package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

public class LockedAttributeDecorValueProvider extends LockedSelectionDecorValueProvider {
	public LockedAttributeDecorValueProvider(IPVVariantModel[] variants) {
		super(variants);
	}

	/**
	 * An attribute is decorated as locked when its owning element is locked.
	 */
	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVProperty) {
			// Asks the superclass about the owning container rather than the property itself.
			// Anything that is not a property yields null.
			return super.getValue(((IPVProperty) o).getParentContainer());
		}
		return result;
	}
}
