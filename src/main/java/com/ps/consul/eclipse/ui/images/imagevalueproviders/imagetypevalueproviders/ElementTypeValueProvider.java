/*
 * Selects an element's image key by its klass: "ps:feature" elements go to
 * FeatureTypeValueProvider (key ending "-XFMICON") and all other elements to
 * ComponentTypeValueProvider (key ending "-CCFMICON"). Non-elements give null, and the instance is
 * a lazily created singleton.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ElementTypeValueProvider extends ValueProvider {
	private static ElementTypeValueProvider m_Instance = null;
	public static ElementTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new ElementTypeValueProvider();
		}
		return m_Instance;
	}
	private ElementTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// getKlass() must not be null, since equals is called on it.
			if (e.getKlass().equals("ps:feature")) {
				result = FeatureTypeValueProvider.getInstance().getValue(e);
			} else {
				result = ComponentTypeValueProvider.getInstance().getValue(e);
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Element Type";
	}
}
