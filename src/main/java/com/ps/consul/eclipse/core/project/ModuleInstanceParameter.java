/*
 * Holds one parameter value of a ModuleInstance, optionally linked to the module's declared
 * parameter, whose default stands in whenever the stored value is empty.
 */
package com.ps.consul.eclipse.core.project;

public class ModuleInstanceParameter {

	private ModuleParameter m_ModuleParameter;
	private ModuleInstance m_ModuleInstance = null;
	private String m_Value = "";
	private String m_Type = "ps:string";
	private String m_Name = null;

	ModuleInstanceParameter(ModuleParameter parameter, ModuleInstance instance) {
		m_ModuleInstance = instance;
		m_ModuleParameter = parameter;
		m_Name = parameter.getName();
		// The type comes from the declaration; "ps:string" applies only to the name-only
		// constructor.
		m_Type = parameter.getType();
	}

	public ModuleInstanceParameter(String name, ModuleInstance instance) {
		if(instance.getClazz() != null) m_ModuleParameter = instance.getClazz().getParameter(name);
		m_Name = name;
		m_ModuleInstance = instance;
	}

	public String getValue() {
		// Example: with stored value "" and declared default "10", the result is "10". A stored
		// "5" is returned as is.
		return ((m_Value.length() == 0) && (m_ModuleParameter != null) && (m_ModuleParameter.getDefaultValue() != null)) ? m_ModuleParameter.getDefaultValue() : m_Value;
	}
	
	public void setValue(String value) {
		m_Value = value;
	}

	public void setType(String type) {
		m_Type = type;
	}
	
	public String getType() {
		return m_Type;
	}
	
	public ModuleParameter getClazz() {
		return m_ModuleParameter;
	}

	public String getName() {
		return m_Name;
	}
	
	public ModuleInstance getModuleInstance() {
		return m_ModuleInstance;
	}
}
