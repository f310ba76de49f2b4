package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.NodeEx;

import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 * Represents a type attribute in the consul typemodel.
 */
public class TypeAttribute extends TypeModelObject
{
	private String					m_Name = null;
	private String					m_Label = null;
	private String					m_Default = null;
	private String					m_Description = "";
	private String					m_Container = null;
	private final HashSet<String>	m_Properties = new HashSet<String>();

	/** Id of the attrtribute value type */
	private String					m_ValueTypeId = null;
	
	private TypeModel				m_TypeModel = null;
	
	/**
	 * Create a new TypeAttribute that is linked to an other type model
	 * @param model the new type model
	 * @return the new attribute instance
	 */
	public TypeAttribute clone(TypeModel model)
	{
		// The copy resolves its value type through the given model, not this one. Properties are
		// added one by one into the copy's own set, so later changes to either set do not affect
		// the other.
		TypeAttribute result = new TypeAttribute(m_Name, m_ValueTypeId, model);
		result.m_Container = m_Container;
		result.m_Label = m_Label;
		result.m_Default = m_Default;
		result.setDescription(getDescription());
		Iterator<String> iter = m_Properties.iterator();
		while(iter.hasNext())
		{
			result.setProperty(iter.next());
		}
		return result;
	}

	/**
	 * Create a new attribute.
	 * @param name the attribute name
	 * @param valuetypeid the id of the attribute data type
	 * @param model the model
	 */
	private TypeAttribute(String name, String valuetypeid, TypeModel model)
	{
		m_Name = name;
		m_ValueTypeId = valuetypeid;
		m_TypeModel = model;
	}
	
	/**
	 * Get the type model.
	 * @return the type model this attribute belongs to.
	 */
	public TypeModel getTypeModel()
	{
		return m_TypeModel;
	}
	
	/**
	 * Create a new TypeAttribute from an XML node.
	 * @param node the xml node representation of a type attribute
	 * @param model the type model this type is associeted to 
	 */
	public TypeAttribute(NodeEx node, TypeModel model)
	{
		m_Name = getAttribute(node, "name");
		m_TypeModel = model;
		
		if(hasAttribute(node, "type"))
		{
			// getId keeps only the part after the last '#', e.g. "file.uml#T1" gives "T1".
			m_ValueTypeId = getId(getAttribute(node, "type"));
		}
		else
		{
			// Fallback to a nested "type" child with an "href". If neither form exists, the value
			// type id stays null and isValid returns false.
			NodeEx typenode = new NodeEx(node.find("type"));
			if(typenode.isValid() && hasAttribute(typenode, "href"))
			{
				m_ValueTypeId = getId(getAttribute(typenode, "href"));
			}
		}
		// A missing visibility counts as inheritable; only an explicit "private" prevents it.
		if(!hasAttribute(node, "visibility") ||  !getAttribute(node, "visibility").equals("private"))
		{
			setProperty("inheritable");
		}
		
		// scan all child nodes
		NodeList children = node.getNode().getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			NodeEx child = new NodeEx(children.item(i)); 
			String name = child.getName();
			if(name.equals("lowerValue"))
			{
				// An empty lower bound or "0" marks the attribute optional; any other value, such
				// as "1", leaves it mandatory.
				if(child.getContent().length() == 0 || child.getContent().equals("0"))
					setProperty("optional");
			}
			else	if(name.equals("ownedComment") && hasAttribute(child, "body"))
			{
				// Each ownedComment with a body overwrites the previous one, so the last one wins.
				setDescription(getAttribute(child, "body"));
			}
			else if(name.equals("eAnnotations") && hasAttribute(child, "source"))
			{
				String value = getAttribute(child, "source");
				// "set" and "list" select the container kind. Any other source string is stored as
				// a property, so annotations such as "fixed" or "readonly" feed the isXxx checks.
				// A later set/list annotation replaces an earlier one.
				if(value.equals("set"))
					m_Container = TypeModelObject.TM_SET;
				else if(value.equals("list"))
					m_Container = TypeModelObject.TM_LIST;
				else
					setProperty(value);
			}
		}
	}
	
	/**
	 * Create a new TypeAttribute from an ID element.
	 * @param e the id element representation of a type attribute
	 * @param model the type model this type is associeted to 
	 */
	public TypeAttribute(IPVElement e, TypeModel model)
	{
		m_Name = e.getVName();
		m_TypeModel = model;
		// Stays null unless exactly one tm:type dependency exists.
		m_ValueTypeId = getRelationTarget(e, "ps:dependencies", TM_TYPE);
		if(checkVariationType(e, "ps:optional"))
			setProperty("optional");
		
		if(e.hasDescList())
		{
			setDescription(e.getFirstDesc().getContent());
		}
		
		// A property is only set when its value is exactly "true". Unlike the XML constructor,
		// inheritable has no default here.
		if(checkAttribute(e, TM_INHERITABLE, "true"))
			setProperty("inheritable");
		if(checkAttribute(e, TM_FIXED, "true"))
			setProperty("fixed");
		if(checkAttribute(e, TM_INVISIBLE, "true"))
			setProperty("invisible");
		if(checkAttribute(e, TM_EXTENDED, "true"))
			setProperty("extended");
		if(checkAttribute(e, TM_READONLY, "true"))
			setProperty("readonly");
		// Null when the property is absent, which makes isContainer, hasLabel and hasDefaultValue
		// return false.
		m_Container = ModelLogic.getPropertyValue(e, TM_CONTAINER, null);
		m_Label = ModelLogic.getPropertyValue(e, TM_LABEL, null);
		m_Default = ModelLogic.getPropertyValue(e, TM_DEFAULTVALUE, null);
		
	}
	
	/**
	 * Define a property value 
	 * @param prop One of the following properties: optional, invisible, readonly, ...
	 */
	public final void setProperty(String prop)
	{
		m_Properties.add(prop);
	}
	
	/**
	 * Set the value type of the attribute
	 * @param valuetype The new value type
	 */
	public final void setValueType(Type valuetype)
	{
		// Only the id is kept; getValueType looks it up again on every call, so the type must be
		// reachable from this model or its parents.
		m_ValueTypeId = valuetype.getObjId();
	}
	
	/**
	 * @param text Free attribute descripion text
	 */
	public final void setDescription(String text)
	{
		m_Description = text;
	}
	
	/**
	 * Get the attribute name
	 * @return The attribute name that is used to access the attribute in a consul model. 
	 */
	final public String getName()
	{
		return m_Name;
	}
	
	public String getLabel()
	{
		// Falls back to the name when no label is defined.
		return m_Label != null ? m_Label : getName();
	}
	
	public boolean hasLabel()
	{
		if(m_Label != null)
			return true;
		return false;
	}
	
	public String getDefaultValue()
	{
		return m_Default;
	}

	public boolean hasDefaultValue()
	{
		if(m_Default != null)
			return true;
		return false;
	}
	
	/**
	 * Get the type of the attribute value.
	 * @return the attribute value type
	 */
	final public Type getValueType()
	{
		// Looked up through the type model and its parent chain; null when the id is unknown
		// there.
		return m_TypeModel.getTypeById(m_ValueTypeId);
	}
	
	/**
	 * Get the free attribute description text.
	 * @return the attribtue description
	 */
	final public String getDescription()
	{
		return m_Description;
	}
	
	/**
	 * Get the attribute properties.
	 * @return the set of attribute properties
	 */
	final public HashSet<String> getProperties()
	{
		// Returns the live set; changes made through it change this attribute.
		return m_Properties;
	}
	
	/**
	 * Check if the attribute is fully defined
	 * @return true of the attribute is valid.
	 */
	final public boolean isValid()
	{
		// Requires a non-empty name and a value type that resolves in the model and is itself
		// valid.
		if(m_Name != null && m_ValueTypeId != null  && m_Name.length() != 0 && getValueType() != null && getValueType().isValid())
			return true;
		return false;
	}
	
	/**
	 * Test a property.
	 * @param name A given property name
	 * @return true if the roperty is available; otherwise false
	 */
	final public boolean hasProperty(String name)
	{
		return m_Properties.contains(name);
	}
	
	/**
	 * Says if a attribute is optional 
	 * @return true if the attribute is optional 
	 */
	final public boolean isOptional()
	{
		return hasProperty("optional");
	}
	
	/**
	 * Says if a attribute is mandatory 
	 * @return true if the attribute is mandatory
	 */
	final public boolean isMandatory()
	{
		return !isOptional();
	}
	
	/**
	 * Says if a attribute is inheritable 
	 * @return true if the attribute is inheritable 
	 */
	final public boolean isInheritable()
	{
		return hasProperty("inheritable");
	}
	
	final public boolean isExtended()
	{
		return hasProperty("extended");
	}

	/**
	 * Says if the attribute value can be changed from deriving entities  
	 * @return true if the attribute is fixed 
	 */
	final public boolean isFixed()
	{
		return hasProperty("fixed");
	}
	
	/**
	 * Says if the attribute is invisibie for deriving entities  
	 * @return true if the attribute is invisible
	 */
	final public boolean isInvisible()
	{
		return hasProperty("invisible");
	}

	/**
	 * Says if the attribute is read only  
	 * @return true if the attribute is read only
	 */
	final public boolean isReadOnly()
	{
		return hasProperty("readonly");
	}
	
	/**
	 * Test if this attribute is containing sub structures 
	 * @return return true it this is a container attribute; in
	 * that case, the type can not be instanciated.  
	 */
	final public boolean isContainer()
	{
		if(m_Container != null)
			return true;
		return false;
	}
	
	/**
	 * Get the type of the container
	 * @return the container type
	 */
	final public String getContainer()
	{
		return m_Container;
	}
	
	/**
	 * Equality depends only on name and value type id; label, default, container and properties
	 * are ignored. An attribute with a null name or type id is never equal to any TypeAttribute,
	 * including itself.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof TypeAttribute)
		{
			TypeAttribute attrib = (TypeAttribute)obj;
			if(attrib == null || m_Name == null || !m_Name.equals(attrib.m_Name) || m_ValueTypeId == null || !m_ValueTypeId.equals(attrib.m_ValueTypeId))
				return false;
			return true;
	
		}
		return super.equals(obj);
	}
	
	public int hashCode()
	{
		// Sum of both hashes, with null counting as 0. This matches equals, which also compares
		// only these two fields.
		int code = m_Name != null ? m_Name.hashCode() : 0;		
		code += m_ValueTypeId != null ? m_ValueTypeId.hashCode() : 0;
		return code;
	}

}
