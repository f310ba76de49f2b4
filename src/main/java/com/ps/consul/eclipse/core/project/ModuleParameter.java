package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This is a container for module parameter information based on a module
 * description.
 */
public class ModuleParameter {
  private Module m_Module = null;
  private String m_Name = "";
  private String m_Type = "";
  private String m_DefaultValue = null;
  private boolean m_Optional = false;
  private String m_Description = "";
  private Vector<String> m_Values = new Vector<String>();

  /**
   * Creates a new parameter description.
   */
  public ModuleParameter(Module module, String name, String type,
      String description, List<String> values, String defaultValue,
      boolean optional) {

    m_Module = module;
    m_Values.clear();
    m_Name = name;
    m_Type = type;
    // A null description keeps the empty-string default, so getDescription never returns null from
    // this constructor.
    m_Description = (description==null)?m_Description:description;
    // values must not be null, since addAll on null throws a NullPointerException. The entries are
    // copied into this parameter's own list.
    m_Values.addAll(values);
    m_DefaultValue = defaultValue;
    m_Optional = optional;
  }

  /**
   * Creates a copy of the given parameter description.
   */
  public ModuleParameter(ModuleParameter copy) {
    m_Module = copy.m_Module;
    // The copy gets its own list holding the same strings, so later setLiterals on either object
    // leaves the other untouched.
    m_Values.addAll(copy.m_Values);
    m_Name = copy.m_Name;
    m_Type = copy.m_Type;
    m_Description = copy.m_Description;
    m_DefaultValue = copy.m_DefaultValue;
    m_Optional = copy.m_Optional;
  }

  /**
   * Creates a new parameter description. Parses the given parameter node and
   * initialises the parameter according to the description.
   *
   * @param parameterNode
   *          <code>Node</code> describing the parameter.
   */
  ModuleParameter(Module module, Node parameterNode) {
    m_Module = module;
    refresh(parameterNode);
  }

  /**
   * Reads name, type, optional flag, description, values and default value
   * from the given parameter node.
   */
  private void refresh(Node parameterNode) {
    m_Values.clear();
    NodeEx ne = new NodeEx(parameterNode);
    m_Name = ne.getAttribute("name");
    m_Type = ne.getAttribute("type");
    // The optional flag only changes when the attribute is present. Any value other than exactly
    // "true" makes it false.
    if (ne.hasAttribute("optional"))
      m_Optional = ne.getAttribute("optional").equals("true");
    NodeEx desc = ne.findEx("description");
    if (desc.isValid())
      m_Description = desc.getContent();
    NodeEx para = ne.findEx("values");
    if (para.isValid()) {
      Collection<Node> values = para.findAll("value");
      Iterator<Node> iter = values.iterator();
      while (iter.hasNext()) {
        Node value = iter.next();
        String def = NodeEx.getAttribute(value, "default");
        String v = NodeEx.getContent(value);
        // If several values are marked default="yes", the last one wins. With a values element
        // present, a separate default element is ignored.
        if (def != null && def.equals("yes"))
          m_DefaultValue = v;
        m_Values.add(v);
      }
    }
    else {
      NodeEx def = ne.findEx("default");
      if (def.isValid()) {
        // An empty default element leaves the default value null, not "".
        if (def.getContent().length() > 0)
          m_DefaultValue = def.getContent();
      }
    }
  }

  /**
   * @return Returns the module of this parameter.
   */
  public Module getModule() {
    return m_Module;
  }

  /**
   * @return Returns the name of this parameter.
   */
  public String getName() {
    return m_Name;
  }

  /**
   * @return Returns the type of this parameter.
   */
  public String getType() {
    return m_Type;
  }

  /**
   * @return Returns whether this parameter is optional.
   */
  public boolean isOptional() {
    return m_Optional;
  }

  /**
   * @return Returns the description of this parameter if available.
   */
  public String getDescription() {
    return m_Description;
  }

  /**
   * @return the m_Values
   */
  public String[] getLiterals() {
    return m_Values.toArray(new String[m_Values.size()]);
  }

  /**
   * @return the m_DefaultValue
   */
  public String getDefaultValue() {
    return m_DefaultValue;
  }

  /**
   * Use with care.
   */
  public void setLiterals(List<String> values) {
    // Replaces the list with a copy, so later changes to the caller's list are not seen here.
    m_Values = new Vector<String>(values);
  }

}
