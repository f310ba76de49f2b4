/*
 * Chooses a restriction's image from the set that holds it: "CONSTRAINTS_IMAGE" only when a parent
 * exists and is a constraint set, and "RESTRICTIONS_IMAGE" otherwise.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;

public class RestrictionTypeValueProvider extends ValueProvider {
	private static RestrictionTypeValueProvider m_Instance = null;
	public static RestrictionTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new RestrictionTypeValueProvider();
		}
		return m_Instance;
	}
	private RestrictionTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		// Both casts are unchecked: the argument must be an IPVRestriction, and a non-null parent
		// must be an IPVRestSet.
		IPVRestriction rest = (IPVRestriction) o;
		if (rest.getParentContainer() == null || !((IPVRestSet) rest.getParentContainer()).isConstraint())
			return "RESTRICTIONS_IMAGE";
		else
			return "CONSTRAINTS_IMAGE";
	}

	public String getAttributeDescriptor() {
		return "Restriction Image Type";
	}
}
