/*
 * Represents one configured use of a module type: an instance name, the type name, include and
 * exclude strings, and an ordered map of named parameter values. Built from a "module" element, it
 * looks its type up in ModuleList, seeds the type's declared parameters, and then overwrites them
 * from the element's parameter children. Built from a Module, it seeds the module's defaults.
 * appendModuleConfigNode writes it back in the same layout that refresh reads. mark and release
 * take a snapshot of the editable state and restore it.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModuleInstance {

	private Module m_Clazz = null;
	private String m_Name = ""; 
	private String m_OldName = ""; 
	/**
	 * This default survives only in the Module constructor when the module gives no include;
	 * refresh always takes the attribute value.
	 */
	private String m_Include = "/variant";
	private String m_OldInclude = ""; 
	private String m_Exclude = "";
	private String m_OldExclude = ""; 
	private String m_TName = null;
	
	/**
	 * Insertion order is kept, so declared parameters are listed and written first, followed by
	 * extras in the order they were read.
	 */
	private Map<String, ModuleInstanceParameter> m_Parameters = new LinkedHashMap<String, ModuleInstanceParameter>();
	private Map<String, ModuleInstanceParameter> m_OldParameters = new LinkedHashMap<String, ModuleInstanceParameter>();
	
	public ModuleInstance(Node moduleConfig) {
		refresh(moduleConfig);
	}

	/**
	 * Empties only the current parameters; the name, paths and the mark snapshot stay.
	 */
	public void clear() {
		m_Parameters.clear();
	}
	
	private ModuleList getModuleList() {
		ModuleList result = null;
		try {
			// A CoreException is logged, and null is then returned.
			result = ModuleList.get();
		} catch (CoreException ce) {
			Logger.log(ce);
		}
		return result;
	}
	
	ModuleInstance(Module clazz) {
		m_Clazz = clazz;
		m_TName = m_Clazz.getName();
		String e = m_Clazz.getExclude();
		if(e != null) m_Exclude = e;
		String i = m_Clazz.getInclude();
		if(i != null) m_Include = i;
		createInitialParameters();
	}
	
	private void createInitialParameters() {
		if(this.getClazz() != null) {
			ModuleParameter[] paras = this.getClazz().getParameters();
			for (ModuleParameter p : paras) {
				// A null default becomes "", so every declared parameter gets an entry.
				this.putParameter(p.getName(), p.getType(), (p.getDefaultValue() != null) ? p.getDefaultValue() : ""); 
			}
		} // else m_Parameters will be filled as we read the xml	
	}
	
	private void putParameter(String name, String type, String value) {
		// An existing entry is updated in place and keeps its position. A new one is tied to a
		// copy of the type's declared parameter, or is left bare when the type does not declare
		// that name.
		ModuleInstanceParameter mip = m_Parameters.get(name);
		if(mip == null) {
			ModuleParameter mp = (this.getClazz() != null) ? this.getClazz().getParameter(name) : null;
			if(mp == null) {
				mip = new ModuleInstanceParameter(name, this);
			} else {
				mip = new ModuleInstanceParameter(new ModuleParameter(mp), this);
			}
			m_Parameters.put(name, mip);
		}
		// The type is replaced even with null, which setParameter always passes.
		mip.setType(type);		
		mip.setValue(value);
	}
	
	private void remParameter(String name) {
		m_Parameters.remove(name);
	}
	
	private void refresh(Node moduleConfig) {
		NodeEx ne = new NodeEx(moduleConfig);
		String typeName = ne.getAttribute("tname");
		m_Clazz = getModuleList().getModule(typeName);
		m_TName = typeName;
		m_Name = ne.getAttribute("name");
		m_Include = ne.getAttribute("include");
		m_Exclude = ne.getAttribute("exclude");
		
		// if we don't know the class (not available locally)
		// we will create the parameters on the fly when we read them from the
		// xml!
		createInitialParameters();
		
		Collection<Node> parameters = ne.findAll("parameter");
		Iterator<Node> iter = parameters.iterator();
		while (iter.hasNext()) {
			Node para = iter.next();
			NodeEx pe = new NodeEx(para);
			String pn = pe.getAttribute("name");
			String ty = pe.getAttribute("type");
			String pv = pe.getContent();
			// Element values override the seeded defaults; parameters the type does not declare
			// are added as well.
			this.putParameter(pn, ty, pv);
		}
	}

	public String getName() {
		return m_Name;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public String getTName() {
		return m_TName;
	}
	
	public Module getClazz() {
		return m_Clazz;
	}
	
	public String getInclude() {
		return m_Include;
	}
	
	public void setInclude(String include) {
		if(include != null) m_Include = include;
	}
	
	public String getExclude() {
		return m_Exclude;
	}
	
	public void setExclude(String val) {
		if(val != null) m_Exclude = val;
	}
	
	public List<ModuleInstanceParameter> getParameterInstances() {
		List<ModuleInstanceParameter> result = new Vector<ModuleInstanceParameter>(m_Parameters.values());
		return result;
	}
	
	// creates/ updates all the mis and updates the global list
	public void applyParameters(List<ModuleInstanceParameter> parameters) {
		Set<String> paraName = new HashSet<String>();
		for(Iterator<ModuleInstanceParameter> idx = parameters.iterator();idx.hasNext();) {
			ModuleInstanceParameter para = idx.next();		
			paraName.add(para.getName());
			// Only names already present are updated, unless the type allows extra parameters.
			// Example: with the map {a,b}, a and b declared, input [a,c] and no extras allowed, a
			// is updated, c is skipped, and b stays because it is declared.
			if((m_Parameters.containsKey(para.getName())) || ((this.getClazz() != null) && this.getClazz().additionalParametersAllowed())) {
				this.putParameter(para.getName(), para.getType(), para.getValue());
			}
		}
		
		// remove parameters that are neither given nor defined by the module:
		for(Iterator<String> idx = new Vector<String>(m_Parameters.keySet()).iterator();idx.hasNext();) {
			String para = idx.next();
			if((!paraName.contains(para)) && ((m_Clazz == null) || (!m_Clazz.getParameterNames().contains(para)))) remParameter(para);
		}
	}
	
	public List<String> getParameters() {
		return new Vector<String>(m_Parameters.keySet());
	}
	
	public ModuleInstanceParameter getParameter(String name) {
		ModuleInstanceParameter result = null;
		if(m_Parameters.containsKey(name)) {
			result = m_Parameters.get(name);
		} else {
			if((m_Clazz != null) && (m_Clazz.getParameterNames().contains(name))) {
				// A declared but absent name yields a new parameter that is not stored, so changes
				// to it never reach the map.
				result = new ModuleInstanceParameter(this.getClazz().getParameter(name), this);
			}
		}
		return result;
	}

	public boolean setParameter(String name, String value) {
		// Refused, returning false, when the type is unknown or does not allow the name.
		boolean result = (m_Clazz != null) && m_Clazz.parameterAllowed(name);
		if(result) {
			this.putParameter(name, null, value);
		}
		return result;
	}

	public boolean removeParameter(String name) {
		boolean result = m_Parameters.containsKey(name);
		m_Parameters.remove(name);
		return result;
	}
	
	void appendModuleConfigNode(Node moduleConfig) {
		Document doc = moduleConfig.getOwnerDocument();
		NodeEx module = new NodeEx(doc.createElement("module"));
		moduleConfig.appendChild(module.getNode());

		module.setAttribute("name", m_Name);
		module.setAttribute("tname", m_TName);
		module.setAttribute("exclude", m_Exclude);
		module.setAttribute("include", m_Include);
		
		List<String> paras = this.getParameters();
		for(Iterator<String> idx = paras.iterator(); idx.hasNext() ; ) {	
			String para = idx.next();
			// Every key is in the map, so the stored parameter is returned; its value may fall
			// back to the declared default.
			ModuleInstanceParameter mip = this.getParameter(para);
			String value = mip.getValue();
			String type = mip.getType();
			NodeEx pn = new NodeEx(doc.createElement("parameter"));
			module.getNode().appendChild(pn.getNode());
			pn.setAttribute("name", para);
			pn.setAttribute("type", type);
			pn.setContent(value);
		}
	}

	public void mark() {
		m_OldName = m_Name;
		m_OldExclude = m_Exclude;
		m_OldInclude = m_Include;
		// Only the map is copied. The parameter objects are shared, so value changes made to them
		// after mark are not undone by release.
		m_OldParameters = new LinkedHashMap<String, ModuleInstanceParameter>(m_Parameters);
	}
	
	public void release() {
		m_Name = m_OldName;
		m_Exclude = m_OldExclude;
		m_Include = m_OldInclude;
		// Restoring from a new copy keeps the snapshot intact for a later release; the type name
		// and module are not restored.
		m_Parameters = new LinkedHashMap<String, ModuleInstanceParameter>(m_OldParameters);
	}
}
