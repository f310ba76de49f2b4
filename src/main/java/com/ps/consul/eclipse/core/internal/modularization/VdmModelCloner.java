package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;

import java.util.Map;

/**
 * Rewrites a cloned selection of a linked variant model in place, so that it points at the
 * inlined copies in the outer models. The targets ("model/element") are mapped by the
 * superclass; in addition the property names that are full-ID targets ("model/property", the
 * property overrides of a selection) are mapped through the id map. Unmapped IDs stay as they are.
 */
public class VdmModelCloner extends ModelMapper {

	public VdmModelCloner(Map<ID, ID> mapping) {
		super(mapping);
	}

	/**
	 * Maps the name of a property override, which is the full-ID target of the overridden property.
	 */
	@Override
	public int accept(IPVProperty property) {
		String name = property.getName();
		if (name != null && TargetResolver.isFullIdTarget(name)) {
			ID model = getMappedID(new ID(TargetResolver.getModelPart(name)));
			ID item = getMappedID(new ID(TargetResolver.getElementPart(name)));
			((Property)property).setName(TargetResolver.createTarget(model, item));
		}
		return super.accept(property);
	}
}
