/*
 * Describes a module, built either from explicit values or from a module XML node: its name,
 * version, include and exclude patterns, description, deprecation flag and named parameters.
 * Parameters are kept in a name-keyed map that preserves insertion order. The text found under
 * addparameters doubles as both the flag that allows extra parameters and their tooltip.
 * createInstance hands the module to a new ModuleInstance.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class Module {
	
	private String m_Name = "";
	
	private String m_Version  = "";
	
	private String m_Include = null;
	
	private String m_Exclude = null;
	
	private String m_Description = "";
	
	/**
	 * Keyed by parameter name. When two parameters share a name, the later one replaces the
	 * earlier, but it keeps the earlier one's position in the order.
	 */
	private final Map<String,ModuleParameter> m_Parameters = new LinkedHashMap<String,ModuleParameter>(); 
	
	private String m_AdditionalParametersAllowed = null;
	
	private boolean m_IsDeprecated = false;
	
	public Module(String name, String version, String include, String exclude,
			String description, List<ModuleParameter> parameters, String addParamAllowed) {
		super();
		m_Parameters.clear();
		m_Name = name;
		m_Version = version;
		m_Include = include;
		m_Exclude = exclude;
		// A null description keeps the default empty string. The other string arguments are stored
		// as given, null included.
		m_Description = description == null ? m_Description : description;
		for (ModuleParameter parameter : parameters) {
			m_Parameters.put(parameter.getName(), parameter);
		}
		m_AdditionalParametersAllowed = addParamAllowed;
	}
	
	/**
	 * Package-private, so only code in this package can build a module from XML.
	 */
	Module(Node moduleNode) {
		super();
		refresh(moduleNode);
	}
	
	private void refresh(Node moduleNode) {
		// Clears the parameters first, so repeated refreshes do not keep stale entries.
		m_Parameters.clear();
		NodeEx ne = new NodeEx(moduleNode);
		m_Name = ne.getAttribute("name");
		m_Version = ne.getAttribute("version");
		// Only a value equal to "true", ignoring case, makes the module deprecated. A missing or
		// other value gives false.
		m_IsDeprecated = Boolean.parseBoolean(ne.getAttribute("deprecated"));
		if (ne.hasAttribute("include")) {
			m_Include = ne.getAttribute("include");
		}
		if (ne.hasAttribute("exclude")) {
			m_Exclude = ne.getAttribute("exclude");
		}
		NodeEx desc = ne.findEx("description");
		if (desc != null) {
			m_Description = desc.getContent();
		}
		NodeEx paras = ne.findEx("parameters");
		// Reads every parameter element under the parameters child, in document order.
		Collection<Node> pars = paras.findAll("parameter");
		Iterator<Node> iter = pars.iterator();
		while (iter.hasNext()) {
			Node parameter = iter.next();
			ModuleParameter mp = new ModuleParameter(this,parameter);
			m_Parameters.put(mp.getName(), mp);
		}
		NodeEx addParas = ne.findEx("addparameters");
		// Extra parameters are allowed only when an addparameters element with a description child
		// is present. The description text becomes the tooltip.
		if (addParas != null && addParas.getNode() != null) {
			NodeEx descNode = addParas.findEx("description");
			if (descNode != null && descNode.getNode() != null) {
				m_AdditionalParametersAllowed = descNode.getContent();
			}
		}
	}
	
	public ModuleInstance createInstance() {
		return new ModuleInstance(this);
	}
	
	public boolean additionalParametersAllowed() {	
		if (m_AdditionalParametersAllowed != null) { 
			return true;
		}
		return false;
	}
	
	public String getAdditionalParametersTooltip() {
		return m_AdditionalParametersAllowed;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public String getVersion() {
		return m_Version;
	}
	
	public String getInclude() {
		return m_Include;
	}
	
	public String getExclude() {
		return m_Exclude;
	}
	
	public String getDescription() {
		return m_Description;
	}

	public boolean isDeprecated() {
		return m_IsDeprecated;
	}
	
	public ModuleParameter[] getParameters() {
		// Returns the parameters in insertion order, which is document order for XML-built
		// modules.
		return m_Parameters.values().toArray(new ModuleParameter[m_Parameters.size()]); 
	}
	
	public ModuleParameter getParameter(String name) {
		return m_Parameters.get(name);
	}
	
	/**
	 * A name is accepted when it is a declared parameter, or when additional parameters are
	 * allowed. In the second case any name passes.
	 */
	public boolean parameterAllowed(String name) {
		if (!m_Parameters.containsKey(name)) {
			if (!additionalParametersAllowed()) {
				return false;
			}
		}
		return true;
	}
	
	public Set<String> getParameterNames() {
		// Returns a copy, so callers cannot change the module's parameters through it. The
		// iteration order is not preserved.
		return new HashSet<String>(m_Parameters.keySet());
	}
}
