/*
 * Supplies the image key for attribute values: getValue ignores its argument, null included, and
 * always returns ComponentImageProvider.PROPERTY_VALUE_ICON. The shared instance is created on the
 * first getInstance() call.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.ui.images.ComponentImageProvider;

public class AttributeTypeValueProvider extends ValueProvider {
	private static AttributeTypeValueProvider m_Instance = null;
	public static AttributeTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new AttributeTypeValueProvider();
		}
		return m_Instance;
	}
	private AttributeTypeValueProvider() {
		super();
	}
	public String getValue(Object o) {
		return ComponentImageProvider.PROPERTY_VALUE_ICON; 
	}

	public String getAttributeDescriptor() {
		return "Attribute Image Type";
	}
}
