/*
 * Supplies the image key for calculations: getValue ignores its argument and always returns
 * ComponentImageProvider.PROPERTY_CALCULATION_ICON. RestrictedItemTypeValueProvider routes
 * IPVCalculate items to the lazily created shared instance.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.ui.images.ComponentImageProvider;

public class CalculationTypeValueProvider extends ValueProvider {
	private static CalculationTypeValueProvider m_Instance = null;
	public static CalculationTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new CalculationTypeValueProvider();
		}
		return m_Instance;
	}
	private CalculationTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		return ComponentImageProvider.PROPERTY_CALCULATION_ICON;
	}

	public String getAttributeDescriptor() {
		return "Calculation Image Type";
	}
}
