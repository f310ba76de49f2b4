/*
 * Chooses the lock decoration for attribute properties: getValue returns "LOCK_DECOR" only for an
 * IPVProperty whose isFixed() is true, and null, meaning no decoration, for anything else. One
 * lazily created instance is shared through getInstance().
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVProperty;

public class FixedAttributeDecorValueProvider extends ValueProvider {
	private static FixedAttributeDecorValueProvider m_Instance = null;
	public static FixedAttributeDecorValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new FixedAttributeDecorValueProvider();
		}
		return m_Instance;
	}
	private FixedAttributeDecorValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVProperty) {
			IPVProperty prop = (IPVProperty) o;
			if (prop.isFixed()) {
				result = "LOCK_DECOR";
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Lock Decor";
	}
}
