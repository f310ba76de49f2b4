/*
 * Maps an element's variation type, read through the inherited VariationTypeProvider.getValue, to
 * an image key: "ps:optional", "ps:alternative" and "ps:or" give OPTIONAL, ALTERNATIVE and OR, any
 * other type gives MANDATORY, and non-elements give EMPTYBOX. One lazily created instance is
 * shared through getInstance().
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;

/**
 * Returns the image for variation type provider
 */
public class VariationTypeValueProvider extends VariationTypeProvider {
	private static VariationTypeValueProvider m_Instance = null;
	public static VariationTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new VariationTypeValueProvider();
		}
		return m_Instance;
	}
	
	public String getValue(Object o) {
		String imgTyp = "EMPTYBOX";
		if (o instanceof IPVElement) {
			imgTyp = "MANDATORY";			
			// The inherited value must be non-null, since equals is called on it.
			String vartype = super.getValue(o);
			if (vartype.equals("ps:optional"))
				imgTyp = "OPTIONAL";			
			else if (vartype.equals("ps:alternative"))
				imgTyp = "ALTERNATIVE";			
			else if (vartype.equals("ps:or"))
				imgTyp = "OR";			
		}
		return imgTyp;
	} 

	public String getAttributeDescriptor() {
		return "Variation Image Type";
	}
}
