/*
 * Returns "EMPTYBOX" as the check-box image, matching the base class's empty image, so getValue
 * yields "EMPTYBOX" in both cases.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

public class VariantComponentImageTypeProvider extends VariantImageTypeProvider {
	public VariantComponentImageTypeProvider(IPVVariantModel[] variants) {
		super(variants);
	}

	protected String getCheckBoxImage() {
		return "EMPTYBOX"; 
	}
}
