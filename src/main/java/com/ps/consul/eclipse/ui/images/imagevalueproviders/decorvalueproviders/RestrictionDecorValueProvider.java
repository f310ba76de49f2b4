/*
 * Gives restrictable items the restriction decoration: getValue returns "REST_DECOR" when an
 * IPVRestrictable reports hasRestrictionID(), and null for items without one or for objects of
 * other types. Callers share one lazily created instance from getInstance().
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVRestrictable;

public class RestrictionDecorValueProvider extends ValueProvider {
	private static RestrictionDecorValueProvider m_Instance = null;
	public static RestrictionDecorValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new RestrictionDecorValueProvider();
		}
		return m_Instance;
	}
	private RestrictionDecorValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String result = null;
		if (o instanceof IPVRestrictable) {
			IPVRestrictable element = (IPVRestrictable) o;
			if (element.hasRestrictionID()) {
				result = "REST_DECOR";
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Restriction Decor";
	}
}
