/*
 * Builds a feature image key the same way the component provider does, but with the suffix
 * "-XFMICON". For example, type "T" and klass "ps:feature" give "T-ps:feature-XFMICON", and a null
 * or empty type drops the "T-" part.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class FeatureTypeValueProvider extends ValueProvider {
	private static FeatureTypeValueProvider m_Instance = null;
	public static FeatureTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new FeatureTypeValueProvider();
		}
		return m_Instance;
	}
	private FeatureTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		// The cast is unchecked, so the argument must be an IPVElement.
		IPVElement el = (IPVElement)o;
		StringBuffer type = new StringBuffer();
		if (el.getType() != null && el.getType().length() > 0) {
			type.append(el.getType());
			type.append("-");
		}
		type.append(el.getKlass());
		type.append("-XFMICON");
		return type.toString(); 
	}

	public String getAttributeDescriptor() {
		return "Feature Image Type";
	}
}
