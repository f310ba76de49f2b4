/*
 * Visits models or a single element and records every element shown, plus the properties under it,
 * in a fresh ReferenceStore. m_CurrentElement remembers the last element shown so that later
 * properties attach to it, and it is reset before each model. From a model array, only models of
 * type "ps:cfm" or "ps:ccm" are visited.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.Visitor;

public class ReferenceCollector extends Visitor {

	private ReferenceStore m_References = null;
	private IPVElement m_CurrentElement = null;

	public ReferenceCollector() {

	}

	public ReferenceStore collect(IPVModel[] models) {
		m_References = new ReferenceStore();
		for (IPVModel model : models) {
			m_CurrentElement = null;
			if (model.getType().equals("ps:cfm") || model.getType().equals("ps:ccm")) {
				accept(model);
			}
		}
		return m_References;
	}

	public ReferenceStore collect(IPVElement element) {
		m_References = new ReferenceStore();
		m_CurrentElement = null;
		accept(element);
		return m_References;
	}

	@Override
	public int show(IPVElement element) {
		m_CurrentElement = element;
		m_References.addElement(element);
		return 0;
	}

	@Override
	public int show(IPVProperty property) {
		// Properties reached before any element has been shown are skipped.
		if (m_CurrentElement != null) {
			m_References.addProperty(m_CurrentElement, property);
		}
		return 1;
	}

}
