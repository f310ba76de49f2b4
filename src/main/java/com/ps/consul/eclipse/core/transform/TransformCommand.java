/*
 * Holds one transform request for a variant model: named properties, a force flag, entry and exit
 * point IDs, an environment and an optional result model. toXML writes these as a "transform"
 * element, in this order: the mid, force, properties, entry and exit lists, environment, result
 * model, and last the change ticket list from the ModelManager. setProperties merges into the
 * existing properties, while setEntryPoints and setExitPoints replace their lists.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TransformCommand {
	private static final String ATTRIBUTE_CHANGETICKETS = "changetickets"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_FORCE = "force"; //$NON-NLS-1$
	private static final String ATTRIBUTE_MID = "mid"; //$NON-NLS-1$
	private static final String NODE_TRANSFORM = "transform"; //$NON-NLS-1$
	private static final String NODE_RESULTMODEL = "resultmodel"; //$NON-NLS-1$
	private static final String NODE_PROPERTY = "property"; //$NON-NLS-1$
	private static final String NODE_ID = "id"; //$NON-NLS-1$
	private static final String NAME_EXITPOINTS = "exitpoints"; //$NON-NLS-1$
	private static final String NAME_ENTRYPOINTS = "entrypoints"; //$NON-NLS-1$

	private ID m_VDM;
	/**
	 * A repeated name overwrites the earlier value; entries with a null name or value are kept
	 * here but skipped in toXML.
	 */
	private Map<String,String> m_Properties = new HashMap<String,String>();
	private boolean m_Force = false;
	private Environment m_Environment = null;
	private VariantResultModel m_VRM = null;
	private List<ID> m_EntryPoints = new ArrayList<ID>();
	private List<ID> m_ExitPoints = new ArrayList<ID>();
	
	public TransformCommand(ID vdmID) {
		m_VDM = vdmID;
	}
	
	public void setVariantModelID(ID vdmID) {
		m_VDM = vdmID;
	}
	
	public void setEnvironment(Environment environment) {
		m_Environment = environment;
	}
	
	public Environment getEnvironment() {
		return m_Environment;
	}
	
	/**
	 * Copies the given IDs into the internal list; null leaves the list empty.
	 */
	public void setExitPoints(List<ID> exits) {
		m_ExitPoints.clear();
		if (exits != null)
			m_ExitPoints.addAll(exits);
	}

	public void addExitPoint(ID id) {
		m_ExitPoints.add(id);
	}
	
	public void setEntryPoints(List<ID> entries) {
		m_EntryPoints.clear();
		if (entries != null)
			m_EntryPoints.addAll(entries);
	}
	
	public void addEntryPoint(ID id) {
		m_EntryPoints.add(id);
	}
	
	public void setProperty(String name, String value) {
		m_Properties.put(name, value);
	}
	
	public String getProperty(String name) {
		return m_Properties.get(name);
	}
	
	public void setProperties(Map<String,String> properties) {
		m_Properties.putAll(properties);
	}

	public void setForceTransform(boolean force) {
		m_Force = force;
	}
	
	public ID getVariantModelID() {
		return m_VDM;
	}
	
	public void setResultModel(VariantResultModel vrm) {
		m_VRM = vrm;
	}
	
	/**
	 * A Document parent gets the element as its root; any other parent gets it as a child. m_VDM
	 * must be non-null, since its toString is written as mid.
	 */
	public void toXML(Node parent) {
		Node transform = null;
		
		if (parent instanceof Document) {
			transform = ((Document)parent).createElement(NODE_TRANSFORM); 
			parent.appendChild(transform);
		} else {
			transform = NodeEx.createChildNode(parent, NODE_TRANSFORM);
		}
		
		Document doc = transform.getOwnerDocument();
		
		NodeEx.setAttribute(transform, ATTRIBUTE_MID, m_VDM.toString());
		// The force attribute is written only when true, as "true".
		if (m_Force)
			NodeEx.setAttribute(transform, ATTRIBUTE_FORCE, Boolean.TRUE.toString().toLowerCase());

		// HashMap iteration order decides the order of property elements, so that order is
		// unspecified.
		for (Map.Entry<String, String> entry : m_Properties.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			
			if (name != null && value != null) {
				Node property = doc.createElement(NODE_PROPERTY);
				
				NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
				NodeEx.setContent(property, value);
				transform.appendChild(property);
			}
		}
		
		// Both lists are always written, even when empty, as a property element with no id
		// children.
		setIDList(transform, NAME_ENTRYPOINTS, m_EntryPoints);
		setIDList(transform, NAME_EXITPOINTS, m_ExitPoints);
		
		if (m_Environment != null)
			m_Environment.toXML(transform);
		
		if (m_VRM != null) {
			Node resultmodelnode = doc.createElement(NODE_RESULTMODEL);
			
			transform.appendChild(resultmodelnode);
			m_VRM.toXML(resultmodelnode);
		}
		
		ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(transform, ATTRIBUTE_CHANGETICKETS, mman.buildTicketList());
	}
	
	/**
	 * Example: name "entrypoints" with IDs a and b gives a property element named entrypoints
	 * holding two id children with contents a and b.
	 */
	private void setIDList(Node parent,String name,List<ID> ids) {
		Document doc = parent.getOwnerDocument();
		Node property = doc.createElement(NODE_PROPERTY);
		
		NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
		parent.appendChild(property);
		for (ID id : ids) {
			Node idNode = doc.createElement(NODE_ID);
			
			property.appendChild(idNode);
			NodeEx.setContent(idNode, id.toString());
		}
	}
}
