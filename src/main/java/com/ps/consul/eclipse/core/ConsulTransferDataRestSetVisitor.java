/*
 * Collects the restriction sets that visited model items refer to into a map the caller supplies,
 * keyed by set ID. Each show override reads the item's model container and restriction ID, looks
 * the set up in that model and stores it if the ID is not yet in the map. Elements also bring in
 * their constraint set through a separate lookup. Each override then returns the Visitor base
 * result, so the base still decides how the walk goes on.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.xml.ID;

import java.util.Map;

/**
 * Collects the restriction sets (and the constraint sets of elements) the visited items refer
 * to, so that the clipboard payload carries them along with the items.
 */
public class ConsulTransferDataRestSetVisitor extends Visitor {

	/**
	 * The caller's map is filled in place, so the caller reads the collected sets from it after
	 * the visit.
	 */
	private final Map<ID, IPVRestSet> m_RestSets;

	/**
	 * @param restSets the map the found sets are put into, keyed by set ID
	 */
	public ConsulTransferDataRestSetVisitor(Map<ID, IPVRestSet> restSets) {
		m_RestSets = restSets;
	}

	/**
	 * Stores a set only when the item has a restriction ID and a model and the ID is not in the
	 * map yet; a set the model returns as null is skipped, so no null values are stored.
	 */
	private void addRestrictionSet(IPVModel model, boolean has, ID rsid) {
		if (has && model != null && rsid != null && !m_RestSets.containsKey(rsid)) {
			IPVRestSet set = model.getRestrictionSetWithID(rsid);
			if (set != null) {
				m_RestSets.put(rsid, set);
			}
		}
	}

	@Override
	protected int show(IPVElement element) {
		IPVModel model = element.getModelContainer();
		addRestrictionSet(model, element.hasRestrictionID(), element.getRestrictionID());
		// Constraint sets use getConstraintSetWithID but share the map with restriction sets, so
		// when both have the same ID, whichever was stored first is kept.
		if (element.hasConstraintID() && model != null && !m_RestSets.containsKey(element.getConstraintID())) {
			IPVRestSet set = model.getConstraintSetWithID(element.getConstraintID());
			if (set != null) {
				m_RestSets.put(element.getConstraintID(), set);
			}
		}
		return super.show(element);
	}

	@Override
	protected int show(IPVProperty property) {
		addRestrictionSet(property.getModelContainer(), property.hasRestrictionID(), property.getRestrictionID());
		return super.show(property);
	}

	@Override
	protected int show(IPVRelation relation) {
		addRestrictionSet(relation.getModelContainer(), relation.hasRestrictionID(), relation.getRestrictionID());
		return super.show(relation);
	}

	@Override
	protected int show(IPVTarget target) {
		addRestrictionSet(target.getModelContainer(), target.hasRestrictionID(), target.getRestrictionID());
		return super.show(target);
	}

	@Override
	protected int show(IPVConstant constant) {
		addRestrictionSet(constant.getModelContainer(), constant.hasRestrictionID(), constant.getRestrictionID());
		return super.show(constant);
	}

	@Override
	protected int show(IPVCalculate calculate) {
		addRestrictionSet(calculate.getModelContainer(), calculate.hasRestrictionID(), calculate.getRestrictionID());
		return super.show(calculate);
	}
}
