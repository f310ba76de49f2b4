package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.ModelCache;
import com.ps.consul.eclipse.core.internal.ModelCacheItem;
import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A problem reported by the core server or by the evaluator.
 * <p>
 * The core reports problems in the updates of a reply:
 * <pre>
 * &lt;problem class="evaluate" type="model" mid="MID"&gt;
 *   &lt;error code="CODE" severity="error|warning|info" [KEY="VALUE"]...&gt;
 *     &lt;source&gt;MID/EID&lt;/source&gt;...   source targets
 *     &lt;target&gt;MID/EID&lt;/target&gt;...   target targets
 *     &lt;value&gt;ID&lt;/value&gt;...          IDs of the attributes concerned
 *     &lt;info name="KEY"&gt;VALUE&lt;/info&gt;... more infos, e.g. constraintid, message
 *   &lt;/error&gt;
 * &lt;/problem&gt;
 * </pre>
 * Attributes of the error other than code and severity are infos as well.
 */
public class CoreProblem implements ICoreProblem {

	private static final String INFO_MESSAGE = "message"; //$NON-NLS-1$
	private static final String INFO_TEXT = "text"; //$NON-NLS-1$

	/**
	 * Gives the texts of every code with a text pattern.
	 */
	private static final CodeMessageProvider GENERIC_PROVIDER = new CodeMessageProvider() {
		@Override
		public List<String> getSupportedErrorCodes() {
			return new ArrayList<String>(CODETEXTMAPPING.keySet());
		}
	};

	private static final CodeMessageProvider CONSTRAINT_PROVIDER = new ConstraintCodeMessageProvider();

	private final String m_MarkerType;
	private String m_Klass = null;
	private String m_Type = null;
	private String m_Code = null;
	private String m_Severity = SEVERITY_ERROR;
	private ID m_ProblemModelID = null;
	private ID m_RestrictionID = null;
	private ID m_ConstraintID = null;
	private final List<String> m_SourceTargets = new ArrayList<String>();
	private final List<String> m_TargetTargets = new ArrayList<String>();
	private final List<ID> m_ValueIDs = new ArrayList<ID>();
	private final Map<String, String> m_Infos = new HashMap<String, String>();

	private IPVModel m_ProblemModel = null;
	private IPVElement m_RelatedElement = null;
	private ID m_ElementID = null;
	private ID m_AttributeID = null;

	/**
	 * An empty problem of the marker type.
	 * @param markerType the marker type
	 */
	public CoreProblem(String markerType) {
		m_MarkerType = markerType;
	}

	/**
	 * A problem read from one error node of a core problem report.
	 * @param markerType the marker type
	 * @param klass class of the problem report, may be {@code null}
	 * @param type type of the problem report, may be {@code null}
	 * @param mid ID of the model of the report, may be {@code null}
	 * @param error the error node
	 */
	public CoreProblem(String markerType, String klass, String type, ID mid, Node error) {
		this(markerType);
		m_Klass = klass;
		m_Type = type;
		m_ProblemModelID = mid;
		readError(error);
		updateRelatedItems();
	}

	private void readError(Node error) {
		NamedNodeMap attrs = error.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			String name = NodeEx.getName(attr);
			if ("code".equals(name)) { //$NON-NLS-1$
				m_Code = attr.getNodeValue();
			} else if ("severity".equals(name)) { //$NON-NLS-1$
				m_Severity = attr.getNodeValue();
			} else if (!attr.getNodeName().startsWith("xmlns")) { //$NON-NLS-1$
				m_Infos.put(name, attr.getNodeValue());
			}
		}
		for (Node child = error.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = NodeEx.getName(child);
			String content = NodeEx.getContent(child).trim();
			if ("source".equals(name)) { //$NON-NLS-1$
				m_SourceTargets.add(content);
			} else if ("target".equals(name)) { //$NON-NLS-1$
				m_TargetTargets.add(content);
			} else if ("value".equals(name)) { //$NON-NLS-1$
				m_ValueIDs.add(new ID(content));
			} else if ("info".equals(name)) { //$NON-NLS-1$
				m_Infos.put(NodeEx.getAttribute(child, "name"), NodeEx.getContent(child)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the model with the ID. The default looks in the models the model manager holds and
	 * opens none.
	 * @param mid the model ID
	 * @return the model or {@code null}
	 */
	protected IPVModel getModel(ID mid) {
		if (mid == null) {
			return null;
		}
		try {
			IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
			if (mman instanceof ModelCache) {
				for (ModelCacheItem item : ((ModelCache)mman).getUsedModels()) {
					IPVModel model = item.getModel();
					if (model != null && mid.equals(model.getID())) {
						return model;
					}
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return null;
	}

	/**
	 * Returns the element of the first target that can be found: local targets and targets into
	 * the given model in that model, other targets in their model (see {@link #getModel(ID)}).
	 * @param model the problem model, may be {@code null}
	 * @param targets the targets
	 * @return the element or {@code null}
	 */
	protected IPVElement getElement(IPVModel model, List<String> targets) {
		for (String target : targets) {
			String modelpart = TargetResolver.getModelPart(target);
			ID eid = new ID(TargetResolver.getElementPart(target));
			IPVModel m = null;
			if (model != null && (TargetResolver.isLocalTarget(target) || model.getID().toString().equals(modelpart))) {
				m = model;
			} else if (modelpart != null && modelpart.length() > 0) {
				m = getModel(new ID(modelpart));
			}
			if (m != null && m.hasElementWithID(eid)) {
				return m.getElementWithID(eid);
			}
		}
		return null;
	}

	/**
	 * Resolves problem model, related element, element ID and attribute ID from the problem model
	 * ID, the source targets and the value IDs.
	 */
	public void updateRelatedItems() {
		m_ProblemModel = getModel(m_ProblemModelID);
		m_RelatedElement = getElement(m_ProblemModel, m_SourceTargets);
		if (m_RelatedElement != null) {
			m_ElementID = m_RelatedElement.getID();
		} else if (!m_SourceTargets.isEmpty()) {
			m_ElementID = new ID(TargetResolver.getElementPart(m_SourceTargets.get(0)));
		} else {
			m_ElementID = null;
		}
		if (m_ProblemModel == null && m_RelatedElement != null) {
			m_ProblemModel = m_RelatedElement.getModelContainer();
		}
		m_AttributeID = m_ValueIDs.isEmpty() ? null : m_ValueIDs.get(0);
	}

	public void setKlass(String klass) {
		m_Klass = klass;
	}

	public String getKlass() {
		return m_Klass;
	}

	public void setType(String type) {
		m_Type = type;
	}

	public void setCode(String code) {
		m_Code = code;
	}

	public String getCode() {
		return m_Code;
	}

	public void setSeverity(String severity) {
		m_Severity = severity;
	}

	public String getSeverity() {
		return m_Severity;
	}

	public void setProblemModelID(ID mid) {
		m_ProblemModelID = mid;
	}

	/**
	 * Sets the problem model ID only if none is set yet.
	 */
	public void updateInitialProblemModelID(ID mid) {
		if (m_ProblemModelID == null) {
			m_ProblemModelID = mid;
		}
	}

	public ID getProblemModelID() {
		return m_ProblemModelID;
	}

	public void setRestrictionID(ID id) {
		m_RestrictionID = id;
	}

	public void setConstraintID(ID id) {
		m_ConstraintID = id;
	}

	public void addSourceTarget(String target) {
		m_SourceTargets.add(target);
	}

	public void addTargetTarget(String target) {
		m_TargetTargets.add(target);
	}

	public List<String> getSourceTargets() {
		return m_SourceTargets;
	}

	public List<String> getTargetTargets() {
		return m_TargetTargets;
	}

	public List<ID> getValueIDs() {
		return m_ValueIDs;
	}

	/**
	 * Returns the infos of the problem; the map may be changed.
	 */
	public Map<String, String> getInfos() {
		return m_Infos;
	}

	public String getInfo(String key) {
		return m_Infos.get(key);
	}

	public ID getAttributeID() {
		return m_AttributeID;
	}

	public ID getElementID() {
		return m_ElementID;
	}

	public IPVModel getProblemModel() {
		return m_ProblemModel;
	}

	public IPVElement getRelatedElement() {
		return m_RelatedElement;
	}

	/**
	 * Returns the message info of the problem if there is one, otherwise the text of its code
	 * (see {@link CodeMessageProvider}); the code itself if it has no text.
	 */
	public String getMessage() {
		String msg = m_Infos.get(INFO_MESSAGE);
		if (msg == null) {
			msg = m_Infos.get(INFO_TEXT);
		}
		if (msg == null && m_Code != null && CodeMessageProvider.CODETEXTMAPPING.get(m_Code) != null) {
			CodeMessageProvider provider = CONSTRAINT_PROVIDER.getSupportedErrorCodes().contains(m_Code)
					? CONSTRAINT_PROVIDER : GENERIC_PROVIDER;
			msg = provider.getValue(this);
		}
		return (msg != null) ? msg : m_Code;
	}

	/**
	 * Returns all marker attributes: marker type, class, type, code, severity, model ID, message and
	 * the infos.
	 */
	public Map<String, String> getData() {
		Map<String, String> data = new LinkedHashMap<String, String>(m_Infos);
		data.put("markertype", m_MarkerType); //$NON-NLS-1$
		putData(data, "class", m_Klass); //$NON-NLS-1$
		putData(data, "type", m_Type); //$NON-NLS-1$
		putData(data, "code", m_Code); //$NON-NLS-1$
		putData(data, "severity", m_Severity); //$NON-NLS-1$
		putData(data, "mid", (m_ProblemModelID != null) ? m_ProblemModelID.toString() : null); //$NON-NLS-1$
		putData(data, "message", getMessage()); //$NON-NLS-1$
		return Collections.unmodifiableMap(data);
	}

	private static void putData(Map<String, String> data, String key, String value) {
		if (value != null) {
			data.put(key, value);
		}
	}

	public String getData(String key) {
		return getData().get(key);
	}
}
