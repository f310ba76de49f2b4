/*
 * Picks the base image key for any item that can carry a restriction by handing it to the matching
 * type provider. Elements go to the feature or component provider according to their klass, while
 * properties, constants, calculations, relations and restrictions each go to their own singleton.
 * Unmatched inputs give null.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;

public class RestrictedItemTypeValueProvider extends ValueProvider {
	private static RestrictedItemTypeValueProvider m_Instance = null;
	public static RestrictedItemTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new RestrictedItemTypeValueProvider();
		}
		return m_Instance;
	}
	private RestrictedItemTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String result = null;
		// The instanceof tests run top to bottom, so an object implementing several of these
		// interfaces gets the image of the first match, with IPVElement checked first.
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			// getKlass() must be non-null here.
			if (e.getKlass().equals("ps:feature")) {
				result = FeatureTypeValueProvider.getInstance().getValue(e);
			} else {
				result = ComponentTypeValueProvider.getInstance().getValue(e);
			}
		} else if (o instanceof IPVProperty) {
			result = AttributeTypeValueProvider.getInstance().getValue(o);
		} else if (o instanceof IPVConstant) {
			result = PropertyConstantTypeValueProvider.getInstance().getValue(o);
		} else if (o instanceof IPVCalculate) {
			result = CalculationTypeValueProvider.getInstance().getValue(o);
		} else if (o instanceof IPVRelation) {
			result = RelationTypeValueProvider.getInstance().getValue(o);
		} else if (o instanceof IPVRestriction) {
			result = RestrictionTypeValueProvider.getInstance().getValue(o);
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Restricted Item Type";
	}
}
