/*
 * Builds a component image key from an element's type and klass: a non-empty type followed by "-",
 * then the klass and "-CCFMICON". For example, type "T" and klass "K" give "T-K-CCFMICON", while a
 * null or empty type gives "K-CCFMICON".
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ComponentTypeValueProvider extends ValueProvider {
	private static ComponentTypeValueProvider m_Instance = null;
	public static ComponentTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new ComponentTypeValueProvider();
		}
		return m_Instance;
	}
	private ComponentTypeValueProvider() {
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
		type.append("-CCFMICON");
		return type.toString();
	}

	public String getAttributeDescriptor() {
		return "Component Image Type";
	}
}
