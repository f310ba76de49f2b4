/*
 * Wraps one request node of the client transform protocol: the constructor only sorts its direct
 * children into parameter, variable and result-model nodes, and the getters turn those into maps
 * and model objects on first call and cache them. The header attributes (state, transform id,
 * instance id, module id) are read again on each call and raise a CoreException when absent. When
 * an attachedresultmodel child is present, getVDM and getModels both read their models from the
 * attachment stream instead of the embedded nodes, and whichever of the two runs first fills both
 * caches.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.ResultPulledReader;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Transform request object.
 * 
 * 
 */
public class ClientTransformRequest {

	public static final String TRANSFORMID_ATTR = "transformid"; //$NON-NLS-1$
	public static final String STATE_ATTR = "state"; //$NON-NLS-1$
	public static final String INSTANCE_ATTR = "instance"; //$NON-NLS-1$
	public static final String MODULEID_ATTR = "id"; //$NON-NLS-1$
	public static final String NAME_ATTR = "name"; //$NON-NLS-1$

	public static final String STATE_MISSING = "missing"; //$NON-NLS-1$
	public static final String STATE_INIT = "init"; //$NON-NLS-1$
	public static final String STATE_WORK = "work"; //$NON-NLS-1$
	public static final String STATE_DONE = "done"; //$NON-NLS-1$

	public static final String PARAMETERS_NODE = "parameters"; //$NON-NLS-1$
	public static final String PARAMETER_NODE = "parameter"; //$NON-NLS-1$
	public static final String VARIABLES_NODE = "variables"; //$NON-NLS-1$
	public static final String VARIABLE_NODE = "variable"; //$NON-NLS-1$

	public static final String RESULTMODEL_NODE = "resultmodel"; //$NON-NLS-1$

	public static final String ATTACHED_RESULTMODEL_NODE = "attachedresultmodel"; //$NON-NLS-1$

	// Our original input data
	private NodeEx m_Node = null;

	// portions of our input data
	private Node m_VDMNode = null;
	/**
	 * Holds the non-VDM consulmodel nodes in the order they were found, and getModels keeps that
	 * order in its array.
	 */
	private final List<Node> m_ModelNodes = new ArrayList<Node>();
	private Node m_ParamsNode = null;
	private Node m_VarsNode = null;

	/**
	 * Set only when an attachedresultmodel child was seen; a non-null value switches getVDM and
	 * getModels over to readAttachment.
	 */
	private IAttachment m_Attachment = null;

	// our translated data
	private IPVVariantModel m_VDM = null;
	private IPVModel[] m_Models = null;
	private Map<String, String> m_Params = null;
	private Map<String, String> m_Vars = null;

	/**
	 * The attachment argument is kept only if the request has an attachedresultmodel child, so a
	 * non-null attachment without that child is ignored.
	 */
	public ClientTransformRequest(Node request, IAttachment attachment) {

		m_Node = new NodeEx(request);

		// parse the result model within
		final NodeList nl = m_Node.getNode().getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			final Node n = nl.item(i);
			final String nname = NodeEx.getName(n);
			if (PARAMETERS_NODE.equals(nname)) {
				// If a child name repeats, the later node replaces the earlier one.
				m_ParamsNode = n;
			} else if (VARIABLES_NODE.equals(nname)) {
				m_VarsNode = n;
			} else if (ATTACHED_RESULTMODEL_NODE.equals(nname)) {
				// very special variant with attachment
				m_Attachment = attachment;
			} else if (RESULTMODEL_NODE.equals(nname)) {
				// The consulmodels node is searched for at any depth below resultmodel, and its
				// consulmodel elements are then split by their type attribute.
				final Node consulModels = NodeEx.find(n, "consulmodels", //$NON-NLS-1$
						NodeEx.INDEFINITE_RECURSION);
				if (consulModels != null) {
					final Collection<Node> mns = NodeEx.findAll(consulModels,
							"consulmodel"); //$NON-NLS-1$
					for (Node mn : mns) {
						final String type = NodeEx.getAttribute(mn, "type"); //$NON-NLS-1$
						// A second ps:vdm node would replace the first, while every other type,
						// including a missing one, goes to the model list.
						if ("ps:vdm".equals(type)) { //$NON-NLS-1$
							m_VDMNode = mn;
						} else {
							m_ModelNodes.add(mn);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @return The request state
	 * @throws CoreException If the state is invalid
	 * 
	 */
	public String getState() throws CoreException {
		if (m_Node.hasAttribute(STATE_ATTR)) {
			final String state = m_Node.getAttribute(STATE_ATTR);
			// Only init, work and done pass, so a request whose state is "missing" is rejected as
			// invalid rather than accepted.
			if (STATE_INIT.equals(state) || STATE_WORK.equals(state) || STATE_DONE.equals(state)) {
				return state;
			}
			throw CoreManager.makeCoreException(0, "Invalid state attribute"); //$NON-NLS-1$
		}
		throw CoreManager.makeCoreException(0, "Missing state attribute"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return The transform id
	 * @throws CoreException If missing
	 * 
	 */
	public String getTransfomID() throws CoreException {
		if (m_Node.hasAttribute(TRANSFORMID_ATTR)) {
			return m_Node.getAttribute(TRANSFORMID_ATTR);
		}
		throw CoreManager.makeCoreException(0, "Missing transformid attribute"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return The instance id
	 * @throws CoreException If missing
	 * 
	 */
	public String getInstanceID() throws CoreException {
		if (m_Node.hasAttribute(INSTANCE_ATTR)) {
			return m_Node.getAttribute(INSTANCE_ATTR);
		}
		throw CoreManager.makeCoreException(0, "Missing instance attribute"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return The module id
	 * @throws CoreException If missing
	 * 
	 */
	public String getModuleID() throws CoreException {
		if (m_Node.hasAttribute(MODULEID_ATTR)) {
			return m_Node.getAttribute(MODULEID_ATTR);
		}
		throw CoreManager.makeCoreException(0, "Missing moduleid attribute"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return The VDM model
	 * @throws CoreException on error
	 * 
	 */
	public IPVVariantModel getVDM() throws CoreException {
		// With an attachment, readAttachment fills both m_VDM and m_Models; if the attachment
		// holds no variant model, null is returned and the next call reads the attachment again.
		if (m_VDM == null) {
			if (m_Attachment != null) {
				readAttachment();
			} else {
				// Without an attachment, a missing ps:vdm node is an error instead of a null
				// result.
				if (m_VDMNode == null) {
					throw CoreManager.makeCoreException(0,
							"Error create result Variant Description Model"); //$NON-NLS-1$
				}
				m_VDM = (IPVVariantModel) ModelLogic.createLocalModel(m_VDMNode);
			}
		}
		return m_VDM;
	}

	/**
	 * @return The result models other than the VDM
	 * @throws CoreException on error
	 */
	public IPVModel[] getModels() throws CoreException {
		if (m_Models == null) {
			if (m_Attachment == null) {
				// here we have to actually create some objects
				if (m_ModelNodes.isEmpty()) {
					throw CoreManager.makeCoreException(0, "Error create result Model"); //$NON-NLS-1$
				}
				m_Models = new IPVModel[m_ModelNodes.size()];
				Iterator<Node> iter = m_ModelNodes.iterator();
				int i = 0;
				while (iter.hasNext()) {
					m_Models[i] = ModelLogic.createLocalModel(iter.next());
					// Created feature and family models are retagged, for example a FeatureModel
					// gets type ps:cfm and a FamilyModel gets ps:ccm, whatever type they were read
					// with; other model classes keep their type.
					if (m_Models[i] instanceof FeatureModel) {
						((FeatureModel) m_Models[i]).setType("ps:cfm"); //$NON-NLS-1$
					} else if (m_Models[i] instanceof FamilyModel) {
						((FamilyModel) m_Models[i]).setType("ps:ccm"); //$NON-NLS-1$
					}
					i = i + 1;
				}
			} else {
				readAttachment();
			}
		}
		return m_Models;
	}

	/**
	 * Read from the attached data.
	 * 
	 * @throws CoreException on error
	 */
	private void readAttachment() throws CoreException {
		try {
			final ResultPulledReader reader = new ResultPulledReader(m_Attachment.getInputStream());
			final VariantResultModel model = reader.readModel();
			final IPVModel[] models = model.getConcreteModels();
			final List<IPVModel> list = new ArrayList<IPVModel>();
			for (IPVModel m : models) {
				// If several variant models are present, the last one wins, and all other models
				// go to m_Models in their original order.
				if (m instanceof IPVVariantModel) {
					m_VDM = (IPVVariantModel) m;
				} else {
					list.add(m);
				}
			}
			m_Models = list.toArray(new IPVModel[list.size()]);
		} catch (XmlPullParserException e) {
			// Parse and read failures are rethrown as CoreException with code 0, carrying only the
			// original message.
			throw CoreManager.makeCoreException(0, e.getMessage());
		} catch (IOException e) {
			throw CoreManager.makeCoreException(0, e.getMessage());
		}
	}

	/**
	 * Extract the variables.
	 * 
	 * @return The variables
	 * @throws CoreException on error
	 */
	public Map<String,String> getVariables() throws CoreException {
		if (m_Vars == null) {
			// The map is created even without a variables node, so callers get an empty map rather
			// than null; a repeated variable name keeps the value of the last one.
			m_Vars = new HashMap<String,String>();
			if (m_VarsNode != null) {
				NodeList nl = m_VarsNode.getChildNodes();
				for (int i = 0; i < nl.getLength(); ++i) {
					Node n = nl.item(i);
					String nname = NodeEx.getName(n);
					if (VARIABLE_NODE.equals(nname)) {
						m_Vars.put(NodeEx.getAttribute(n, NAME_ATTR), NodeEx.getContent(n));
					}
				}
			}
		}
		return m_Vars;
	}

	/**
	 * Extract the parameters.
	 * 
	 * @return The parameters
	 * @throws CoreException on error
	 */
	public Map<String,String> getParameter() throws CoreException {
		if (m_Params == null) {
			// Built the same way as the variables: empty when no parameters node exists, and for
			// duplicate names the last parameter element wins.
			m_Params = new HashMap<String,String>();
			if (m_ParamsNode != null) {
				NodeList nl = m_ParamsNode.getChildNodes();
				for (int i = 0; i < nl.getLength(); ++i) {
					Node n = nl.item(i);
					String nname = NodeEx.getName(n);
					if (PARAMETER_NODE.equals(nname)) {
						m_Params.put(NodeEx.getAttribute(n, NAME_ATTR), NodeEx.getContent(n));
					}
				}
			}
		}
		return m_Params;
	}

}
