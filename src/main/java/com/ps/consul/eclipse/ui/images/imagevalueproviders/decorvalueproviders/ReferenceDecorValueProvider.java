/*
 * Chooses the reference decoration: getValue returns "REFERENCE_DECOR" for every
 * IPVElementReference and for any other IPVIdentifiable that VDMLoader.isInstance accepts, and
 * null otherwise. A single lazily created instance is shared through getInstance().
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;

public class ReferenceDecorValueProvider extends ValueProvider {
	private static ReferenceDecorValueProvider m_Instance = null;
	public static ReferenceDecorValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new ReferenceDecorValueProvider();
		}
		return m_Instance;
	}
	private ReferenceDecorValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String result = null;
		// Element references are tested first, so they are decorated without consulting VDMLoader.
		if (o instanceof IPVElementReference)
			result = "REFERENCE_DECOR";
		else if (o instanceof IPVIdentifiable) {
			if (VDMLoader.isInstance((IPVIdentifiable) o))
				result = "REFERENCE_DECOR";
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Reference Decor";
	}
}
