/*
 * Supplies the image key for attribute constants: getValue ignores its argument and always returns
 * ComponentImageProvider.PROPERTY_CONSTANT_ICON. RestrictedItemTypeValueProvider sends IPVConstant
 * items to this lazily created shared instance.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.ui.images.ComponentImageProvider;

public class PropertyConstantTypeValueProvider extends ValueProvider {
	private static PropertyConstantTypeValueProvider m_Instance = null;
	public static PropertyConstantTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new PropertyConstantTypeValueProvider();
		}
		return m_Instance;
	}
	private PropertyConstantTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		return ComponentImageProvider.PROPERTY_CONSTANT_ICON; 
	}

	public String getAttributeDescriptor() {
		return "Attribute Value Image Type";
	}
}
