package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;

/**
 * Provides the label of the element a reference string (an element ID or a "model/element"
 * target) points to. The reference is resolved against the local model. A reference that does not
 * resolve is shown as it is.
 */
public class ReferenceLabelValueProvider extends ValueProvider {

	public static final String LABEL = "Reference Label"; //$NON-NLS-1$

	private IPVModel m_LocalModel;

	/**
	 * @param localModel the model references are resolved against; may be null
	 */
	public ReferenceLabelValueProvider(IPVModel localModel) {
		super();
		m_LocalModel = localModel;
	}

	/**
	 * Changes the model references are resolved against.
	 * @param model the new local model; may be null
	 */
	public void changeLocalModel(IPVModel model) {
		m_LocalModel = model;
	}

	/**
	 * A string gives the visible name (or, without one, the unique name) of the element it
	 * references, or the string itself if it does not resolve. Other objects are handled as by
	 * ValueProvider.
	 */
	public String getValue(Object o) {
		String result = null;
		if (o instanceof String) {
			result = (String) o;
			IPVElement e = getElementForID(result);
			if (e != null) {
				result = e.getVName();
				if (result.length() == 0) {
					result = e.getName();
				}
			}
		}
		else {
			result = super.getValue(o);
		}
		return result;
	}

	/**
	 * @param id an element ID or a target
	 * @return the referenced element, or null without a local model or if it does not resolve
	 */
	public IPVElement getElementForID(String id) {
		IPVElement result = null;
		if (m_LocalModel != null && id != null && id.length() > 0) {
			result = TargetResolver.resolve(m_LocalModel, id);
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

}
