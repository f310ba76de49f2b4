/*
 * Visitor that fills a reference store with elements and their properties. Collecting from models
 * visits only those typed "ps:cfm" or "ps:ccm" and skips all others. Each property is attached to
 * the most recently shown element, and that element is reset before each model or element walk, so
 * properties seen before any element are dropped. Static helpers build an element's ID-based and
 * name-based reference strings.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.Visitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReferenceCollector extends Visitor {

	private ReferenceStore m_References = null;
	private IPVElement m_CurrentElement = null;
	/**
	 * Constructor
	 */
	ReferenceCollector() {
		super();
		m_References = createReferenceStore();
	}
	
	/**
	 * Shares the given store, so collected entries go straight into it.
	 */
	ReferenceCollector(ReferenceStore store) {
		super();
		m_References = store;
	}
	
	protected ReferenceStore createReferenceStore() {
		return new ReferenceStore();
	}
	
	public ReferenceStore collect(List<IPVModel> models) {
		return collect(models.toArray(new IPVModel [models.size()]));
	}
	
	public ReferenceStore collect(IPVModel[] models) {
		for (IPVModel model : models) {
			// Reset so that a property met before this model's first element is not attached to
			// the previous model's last element.
			m_CurrentElement = null;
			
			if (model.getType().equals("ps:cfm")
						|| model.getType().equals("ps:ccm")) {
				accept(model);
			}
		}

		return m_References;
	}
	
	public ReferenceStore collect(IPVElement element) {
		m_CurrentElement = null;
		accept(element);
		return m_References;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.model.Visitor#show(com.ps.consul.eclipse.core.model.IPVElement)
	 */
	@Override
	public int show(IPVElement element) {
		m_CurrentElement = element;
		m_References.addElement(element);
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.model.Visitor#show(com.ps.consul.eclipse.core.model.IPVProperty)
	 */
	@Override
	public int show(IPVProperty property) {
		if (m_CurrentElement != null) {
			m_References.addProperty(m_CurrentElement, property);
		}
		return 1;
	}

	/**
	 * Model ID "m" and element ID "e" give {"e", "m/e"}; an empty model ID gives only {"e"}, and
	 * an empty element ID gives an empty set.
	 */
	public static Set<String> getIDReferences(IPVElement element) {
		IPVModel model = element.getModelContainer();
		Set<String> references = new HashSet<String>();
		
		String mid = model.getID() == null || "".equals(model.getID().toString()) ? null
				: model.getID().toString();
		
		if (element.getID() != null && !"".equals(element.getID().toString())) {
			String eid = element.getID().toString();

			references.add(eid);
			if (mid != null)
				references.add(new StringBuilder(mid).append("/").append(eid).toString());
		}

		return references;
	}

	/**
	 * Model "Root" and element "Feat" give {"Feat", "Root.Feat"}; an element without a name gives
	 * an empty set.
	 */
	public static Set<String> getNameReferences(IPVElement element) {
		IPVModel model = element.getModelContainer();
		Set<String> references = new HashSet<String>();
		
		String mname = model.getName();
		mname = mname == null || "".equals(mname) ? null : mname;
		
		if (element.hasName()) {
			String ename = element.getName();

			references.add(ename);
			if (mname != null)
				references.add(new StringBuilder(mname).append(".").append(ename).toString());
		}
		
		return references;
	}
}
