/*
 * Reports an element's variation type: the type of the first "ps:children" relation on its parent
 * that targets the element, or "ps:mandatory" when there is none. Types registered through
 * addRootVariationType only take effect for elements with no parent or no model container, because
 * the parent lookup overwrites them.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariationTypeProvider extends ValueProvider {

	private Map<ID, String> m_RootTypes = new HashMap<ID, String>();

	public String getValue(IPVElement parent, IPVElement element) {
		String type = "ps:mandatory";
		if (parent != null) {
			List<IPVRelation> grps = ModelLogic.getRelationsWithTargetRef(
					parent, "ps:children", element.getID());
			if (grps != null && !grps.isEmpty()) {
				// If several relations target the element, the first one returned decides the
				// type.
				type = grps.iterator().next().getType();
			}
		}
		return type;
	}

	public String getValue(Object el) {
		String result = "ps:mandatory";
		if (el instanceof IPVElement) {
			IPVElement element = (IPVElement) el;
			String fixed = m_RootTypes.get(element.getID());
			if (fixed != null) {
				result = fixed;
			}
			// This overwrites any registered root type whenever a parent ID exists.
			if (element.hasParent() && element.getModelContainer() != null) {
				// If no element has the parent ID, parent is null and the result falls back to
				// "ps:mandatory".
				IPVElement parent = element.getModelContainer().getElementWithID(
						element.getParentID());
				result = getValue(parent, element);
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Variation Type";
	}

	public String getLabel() {
		return Messages.VariationTypeProvider_label;
	}

	public void addRootVariationType(ID eid, String type) {
		m_RootTypes.put(eid, type);
	}

}
