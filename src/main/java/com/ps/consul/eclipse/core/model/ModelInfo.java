package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;

import org.w3c.dom.Node;

/**
 * Lightweight description of a model (ID, name, type and location) for lookups and filters,
 * without opening it.
 */
public class ModelInfo {

	private final ID m_ID;
	private final String m_Name;
	private final String m_Type;
	private final URL m_URL;

	/**
	 * Describes an open model.
	 */
	public ModelInfo(IPVModel model, URL url) {
		m_ID = model.getID();
		m_Name = model.getName();
		m_Type = model.getType();
		m_URL = url;
	}

	/**
	 * Describes a model from the modelinfo node of a getmodelattr reply (attributes id, name and
	 * type).
	 */
	public ModelInfo(Node modelinfo, URL url) {
		m_ID = new ID(NodeEx.getAttribute(modelinfo, "id")); //$NON-NLS-1$
		m_Name = NodeEx.getAttribute(modelinfo, "name"); //$NON-NLS-1$
		m_Type = NodeEx.getAttribute(modelinfo, "type"); //$NON-NLS-1$
		m_URL = url;
	}

	public ID getID() {
		return m_ID;
	}

	public String getName() {
		return m_Name;
	}

	public String getType() {
		return m_Type;
	}

	public URL getModelURL() {
		return m_URL;
	}

}
