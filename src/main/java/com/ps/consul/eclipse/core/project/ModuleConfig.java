/*
 * Holds one module configuration: input and output paths, an ignore-errors flag, a flag for
 * overriding global settings, a recover flag, and an ordered list of ModuleInstance objects. The
 * clear and create settings for the output directory are each three-state strings, "false", "true"
 * or "ask", read through the IConfigIOProvider getters. refresh loads a "moduleconfig" element in
 * either the older inputoutput layout or the input/output layout, but createModuleConfigNode
 * always writes the input/output layout. copy and the list container both round-trip through that
 * XML.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModuleConfig extends ModuleConfigurationItem implements IConfigIOProvider {

	public static final String FALSE = "false";
	public static final String TRUE = "true";
	public static final String ASK = "ask";

	public static final String NODE_NAME  = "moduleconfig";
	
	private Vector<ModuleInstance> m_Modules = new Vector<ModuleInstance>();
	
	private boolean m_IgnoreErrors = false;
	private String m_InputPath;
	private String m_OutputPath;
	/**
	 * Three-state value: getClearDirectory is true for "true" or "ask", and
	 * getConfirmClearDirectory is true only for "ask". Strings read from XML are stored unchecked,
	 * so any other text counts as neither.
	 */
	private String m_Clear = FALSE;
	private String m_Create = FALSE;
	private boolean m_Recover = false;
	private boolean m_OverrideGlobal = false;
	
	public ModuleConfig() {
		this(null);
	}

	public ModuleConfig(IModuleConfigurationItem parent) {
		super(parent);
		m_InputPath = "";
		m_OutputPath = "";
	}

	public ModuleConfig(IModuleConfigurationItem parent, IConfigIOProvider global) {
		this(parent);
		// Each "ask" setter must follow its plain setter because it does nothing while the state
		// is "false". For example, global clear=true and confirm=true give "true" and then "ask";
		// reversing the calls would leave "true".
		setClearOutput(global.getClearDirectory());
		setCreateOutput(global.getCreateDirectory());
		setAskClearOutput(global.getConfirmClearDirectory());
		setAskCreateOutput(global.getConfirmCreateDirectory());
		setRecover(global.getRecoverTimeStamps());
		setInputPath(global.getInputPath());
		setOutputPath(global.getOutputPath());
	}

	public boolean overrideGlobal() {
		return m_OverrideGlobal;
	}
	
	public void setOverrideGlobal(boolean override) {
		m_OverrideGlobal = override;
	}
	
	public List<String> getInstanceNames() {
		List<String> result = new Vector<String>();
		for(Iterator<ModuleInstance> idx = m_Modules.iterator(); idx.hasNext();) {
			result.add(idx.next().getName());
		}
		return result;
	}
	
	public boolean getIgnoreErrors() {
		return m_IgnoreErrors;
	}
	
	public void setIgnoreErrors(boolean ignore) {
		m_IgnoreErrors = ignore;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getClearDirectory()
	 */
	public boolean getClearDirectory() {
		if(TRUE.equals(m_Clear) || ASK.equals(m_Clear)) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getInputPath()
	 */
	public String getInputPath() {
		return m_InputPath;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getOutputPath()
	 */
	public String getOutputPath() {
		return m_OutputPath;
	}
	
	public void setInputPath(String path) {
		m_InputPath = path;
	}

	public void setOutputPath(String path) {
		m_OutputPath = path;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getConfirmClearDirectory()
	 */
	public boolean getConfirmClearDirectory() {
		return ASK.equals(m_Clear);
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getCreateDirectory()
	 */
	public boolean getCreateDirectory() {
		if(TRUE.equals(m_Create) || ASK.equals(m_Create)) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getConfirmCreateDirectory()
	 */
	public boolean getConfirmCreateDirectory() {
		return ASK.equals(m_Create);
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.project.IConfigIOProvider#getRecoverTimeStamps()
	 */
	public boolean getRecoverTimeStamps() {
		return m_Recover;
	}
	
	public void setRecover(boolean recover) {
		m_Recover = recover;
	}
	
	public void setClearOutput(boolean value) {
		// false always forces "false". true turns "false" into "true" but leaves an existing "ask"
		// in place.
		if(false == value) {
			m_Clear = FALSE;
		} else if (FALSE.equals(m_Clear)) {
			m_Clear = TRUE;
		}
	}

	public void setAskClearOutput(boolean value) {
		if(!FALSE.equals(m_Clear)) {
			// With value false, "ask" is lowered to "true", so a setting that was switched on
			// stays on.
			m_Clear = value ? ASK : TRUE;
		}
	}

	public void setCreateOutput(boolean value) {
		if(false == value) {
			m_Create = FALSE;
		} else if (FALSE.equals(m_Create)) {
			m_Create = TRUE;
		}
	}

	public void setAskCreateOutput(boolean value) {
		if(!FALSE.equals(m_Create)) {
			m_Create = value ? ASK : TRUE;
		}
	}

	@Override
	public org.w3c.dom.Node toXML(Document doc) {
		Node result = createModuleConfigNode(doc);
		return result;
	}

	public String toXMLString() {
		// The root is attached as the document element of a fresh document before it is
		// serialized.
		Document doc = Modeling.createDocument();
		Node root = createModuleConfigNode(doc);
		doc.appendChild(root);
		return NodeEx.toString(root);
	}
	
	@Override
	protected void refresh(org.w3c.dom.Node moduleConfig) {
		super.refresh(moduleConfig);
		
		// The module list is reset here so that reloading replaces the modules instead of
		// appending to them.
		m_Modules.clear();
		NodeEx ne = new NodeEx(moduleConfig);
		
		m_IgnoreErrors = getAttr("ignoreerrors", ne);
		
		Node input = ne.find("input");
		// The legacy element is applied first, so a newer input or output element, when one is
		// present, overrides the paths and the override flag taken from it.
		Node inout = ne.find("inputoutput"); // old!
		if(inout != null) loadInputOutput(inout);
		if(input != null) {
			String p = NodeEx.getContent(input);
			// Missing content keeps the current path, which may come from inputoutput or from the
			// constructor's "".
			if(p != null) m_InputPath = p;
			String og = NodeEx.getAttribute(input, "use");
			m_OverrideGlobal = (og != null && og.equals(TRUE));
		}
		
		Node output = ne.find("output");
		if(output != null) {
			String p = NodeEx.getContent(output);
			if(p != null) m_OutputPath = p;
			String attr = NodeEx.getAttribute(output, "create");
			// A missing or empty attribute keeps the current state; a non-empty value is stored
			// raw.
			if(attr != null && attr.length() > 0) m_Create = attr;
			attr = NodeEx.getAttribute(output, "clear");
			if(attr != null && attr.length() > 0) m_Clear = attr;
			attr = NodeEx.getAttribute(output, "recover");
			// Whenever an output element exists, recover is reset to false unless the attribute is
			// exactly "true".
			m_Recover = (attr != null && attr.equals(TRUE));
		}
		
		Collection<Node> modules = ne.findAll("module"); 
		m_Modules.clear();
		Iterator<Node> iter = modules.iterator();
		while (iter.hasNext()) {
			Node module = iter.next();
			ModuleInstance m = new ModuleInstance(module);
			m_Modules.add(m);
		}
	}
	
	/**
	 * Exact, case-sensitive match: "TRUE" or an absent attribute both yield false.
	 */
	private boolean getAttr(String name, NodeEx ne) {
		String attr = ne.getAttribute(name);
		if(attr != null && attr.equals(TRUE)) {
			return true;
		}
		return false;
	}

	public ModuleInstance[] getConfigModules() {
		// Returns a new array, so reordering it leaves the list unchanged, although the instances
		// themselves are shared.
		return m_Modules.toArray(new ModuleInstance[m_Modules.size()]);
	}
	
	public ModuleInstance getModuleInstance(int idx) {
		return m_Modules.get(idx);
	}
	
	public void addModuleInstance(ModuleInstance module) {
		m_Modules.add(module);
	}
	
	public void removeModuleInstance(ModuleInstance module) {
		m_Modules.remove(module);
	}
	
	public void removeModuleInstance(int idx) {
		m_Modules.remove(idx);
	}
	
	public void setModuleInstance(int idx, ModuleInstance module) {
		m_Modules.set(idx, module);
	}
	
	public void insertModuleInstance(int idx, ModuleInstance module) {
		// idx may range from 0 to size inclusive; inserting at size appends.
		m_Modules.insertElementAt(module, idx);
	}
	
	private Node createModuleConfigNode(Document doc) {
		Node result = doc.createElement(NODE_NAME);

		apply(result);
		Node input = doc.createElement("input");
		Node output = doc.createElement("output");
		result.appendChild(input);
		result.appendChild(output);
		
		NodeEx.setAttribute(result, "ignoreerrors", Boolean.toString(m_IgnoreErrors));
		// The same flag goes on both elements, but refresh reads only the one on input.
		NodeEx.setAttribute(input, "use", Boolean.toString(m_OverrideGlobal));
		NodeEx.setAttribute(output, "use", Boolean.toString(m_OverrideGlobal));
		NodeEx.setContent(input, m_InputPath);
		NodeEx.setContent(output, m_OutputPath);
		NodeEx.setAttribute(output, "create", m_Create);
		NodeEx.setAttribute(output, "clear", m_Clear);
		NodeEx.setAttribute(output, "recover", Boolean.toString(m_Recover));
		
		ModuleInstance[] modules = getConfigModules();
		for (int i = 0; i < modules.length; i++) {
			// Each instance appends its own "module" child to result, in list order.
			modules[i].appendModuleConfigNode(result);
		}
		return result;
	}

	public int getConfigModuleNumber() {
		return m_Modules.size();
	}

	@Override
	public boolean fromXML(Node node) {
		boolean result = false;
		// Any other element name returns false and leaves every field unchanged.
		if(node.getNodeName().equals(NODE_NAME)) {
			result = true;
			refresh(node);
		}
		return result;		
	}

	@Override
	public boolean isMetaItem() {
		return false;
	}

	@Override
	public IModuleConfigurationItem copy() {
		// Deep copy through XML into a fresh document. The parent is shared, and module instances
		// are rebuilt, which looks their module types up again.
		ModuleConfig result = new ModuleConfig(this.getParent());
		Document doc = Modeling.createDocument();
		result.fromXML(this.toXML(doc));
		return result;
	}

	private void determinePaths(NodeEx inout) {
		// Later path elements of the same type overwrite earlier ones; types other than "input"
		// and "output" are ignored.
		Collection<Node> paths = inout.findAll("path");
		Iterator<Node> iter = paths.iterator();
		while (iter.hasNext()) {
			Node path = iter.next();
			String type =  NodeEx.getAttribute(path, "type");
			if(type != null && type.equals("input")) {
				String p = NodeEx.getContent(path);
				if(p != null) m_InputPath = p;
			} else if(type != null && type.equals("output")) {
				String p = NodeEx.getContent(path);
				if(p != null) m_OutputPath = p;
			}
		}
	}
	
	private void loadInputOutput(Node inout) {
		NodeEx ioe = new NodeEx(inout);
		determinePaths(ioe);
		m_OverrideGlobal = getAttr("use", ioe);
		
		Node flags = NodeEx.find(inout, "flags");
		if(flags != null) {
			NodeEx fle = new NodeEx(flags);
			// Each plain flag must come before its ask flag. For example, clo="true" and
			// aclo="true" give "ask", while a missing clo gives "false" and aclo is then ignored.
			setClearOutput(getAttr("clo", fle));
			setCreateOutput(getAttr("cro", fle));
			setAskClearOutput(getAttr("aclo", fle));
			setAskCreateOutput(getAttr("acro", fle));
			m_Recover = getAttr("recover", fle);
		}		
	}	
}
