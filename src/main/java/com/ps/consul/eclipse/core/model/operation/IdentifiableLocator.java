/*
 * Walks a model as a Visitor and picks out the item whose ID equals the one given at construction.
 * Every show override funnels into checkReady. checkReady compares IDs, stores the match and sets
 * the inherited m_Ready flag. getResult is read after the walk and stays null if nothing matched.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.xml.ID;

public class IdentifiableLocator extends Visitor {

	/**
	 * The target ID must be non-null, because checkReady calls equals on it.
	 */
	private ID m_Id = null;
	private IPVIdentifiable m_Result = null;
	public IdentifiableLocator(ID id) {
		m_Id = id;
		m_Result = null;
	}
	
	public IPVIdentifiable getResult() {
		return m_Result;
	}

	/**
	 * Items whose getID differs are ignored. A match overwrites any earlier one, so if visiting
	 * continues past a match the last equal item is kept.
	 */
	private void checkReady(IPVIdentifiable item) {
		if (m_Id.equals(item.getID())) {
			m_Result = item;
			m_Ready = true;
		}
	}
	/**
	 * Each override returns 0 whatever the outcome; only m_Ready signals a hit.
	 */
	@Override
	protected int show(IPVCalculate calculate) {
		checkReady(calculate);
		return 0;
	}

	@Override
	protected int show(IPVConstant constant) {
		checkReady(constant);
		return 0;
	}

	@Override
	protected int show(IPVDesc desc) {
		checkReady(desc);
		return 0;
	}

	@Override
	protected int show(IPVElement element) {
		checkReady(element);
		return 0;
	}

	@Override
	protected int show(IPVProperty property) {
		checkReady(property);
		return 0;
	}

	@Override
	protected int show(IPVRelation relation) {
		checkReady(relation);
		return 0;
	}

	@Override
	protected int show(IPVRelations relations) {
		checkReady(relations);
		return 0;
	}

	@Override
	protected int show(IPVRestriction restriction) {
		checkReady(restriction);
		return 0;
	}

	@Override
	protected int show(IPVRestSet restset) {
		checkReady(restset);
		return 0;
	}

	@Override
	protected int show(IPVScript script) {
		checkReady(script);
		return 0;
	}

	@Override
	protected int show(IPVTarget target) {
		checkReady(target);
		return 0;
	}

	@Override
	protected int show(IPVVName vname) {
		checkReady(vname);
		return 0;
	}


}
