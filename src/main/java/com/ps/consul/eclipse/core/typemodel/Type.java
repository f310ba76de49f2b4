package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a type of the consul type model. A type is read either from a class of an UML XMI
 * document or from a tm:class/tm:type element of a ps:typemodel model. Types are identified by
 * their object id; the base type and the derived types are kept as object ids and looked up in the
 * type model (and its parents).
 */
public class Type extends TypeModelObject
{
	private String									m_ObjId;
	private String									m_Namespace = "";
	private String									m_Name = null;
	private String									m_Description = "";
	private String									m_BaseTypeId = null;
	private boolean									m_TypeClass = false;
	private final LinkedHashSet<String>				m_DerivedTypeIds = new LinkedHashSet<String>();
	private final LinkedHashSet<TypeAttribute>		m_Attributes = new LinkedHashSet<TypeAttribute>();
	private final List<String>						m_Literals = new ArrayList<String>();
	private final LinkedHashSet<String>				m_Properties = new LinkedHashSet<String>();
	private final HashMap<String, HashSet<String>>	m_Relations = new HashMap<String, HashSet<String>>();
	private TypeModel								m_TypeModel;

	/**
	 * Create a new type from an element of a ps:typemodel model.
	 * @param e the tm:class or tm:type element
	 * @param ns the namespace the element is defined in
	 * @param tm the type model this type belongs to
	 */
	public Type(IPVElement e, String ns, TypeModel tm)
	{
		this(ns, tm);
		m_ObjId = e.getID().toString();
		update(e);
	}

	/**
	 * Create a new type from an UML class node.
	 * @param node the class node
	 * @param ns the namespace the class is defined in
	 * @param tm the type model this type belongs to
	 */
	public Type(NodeEx node, String ns, TypeModel tm)
	{
		this(ns, tm);
		m_ObjId = getAttribute(node, "id"); //$NON-NLS-1$
		update(node);
	}

	private Type(String ns, TypeModel tm)
	{
		m_Namespace = ns != null ? ns : "";
		m_TypeModel = tm;
	}

	/**
	 * Create a copy of this type that belongs to another type model.
	 * @param model the type model of the copy
	 * @return the copy, with the same object id
	 */
	public Type clone(TypeModel model)
	{
		return clone(model, m_ObjId);
	}

	/**
	 * Create a copy of this type that belongs to another type model and has another object id.
	 * The derived types are only copied when the object id stays the same, because they refer to
	 * this object id as their base.
	 * @param model the type model of the copy
	 * @param objid the object id of the copy
	 * @return the copy
	 */
	public Type clone(TypeModel model, String objid)
	{
		Type result = new Type(m_Namespace, model);
		result.m_ObjId = objid;
		result.m_Name = m_Name;
		result.m_Description = m_Description;
		result.m_BaseTypeId = m_BaseTypeId;
		result.m_TypeClass = m_TypeClass;
		if (objid.equals(m_ObjId))
		{
			result.m_DerivedTypeIds.addAll(m_DerivedTypeIds);
		}
		for (TypeAttribute attr : m_Attributes)
		{
			result.m_Attributes.add(attr.clone(model));
		}
		result.m_Literals.addAll(m_Literals);
		result.m_Properties.addAll(m_Properties);
		for (Map.Entry<String, HashSet<String>> entry : m_Relations.entrySet())
		{
			result.m_Relations.put(entry.getKey(), new HashSet<String>(entry.getValue()));
		}
		return result;
	}

	/**
	 * Update the type from an element of a ps:typemodel model. Name, description and base type are
	 * replaced when the element defines them; attributes (by name), literals, properties and
	 * relations are added to the existing ones.
	 * @param e the tm:class or tm:type element
	 */
	public void update(IPVElement e)
	{
		m_Name = e.getVName();
		m_TypeClass = TM_CLASS.equals(e.getType());
		if (e.hasDescList())
		{
			setDescription(e.getFirstDesc().getContent());
		}
		String base = getRelationTarget(e, "ps:dependencies", TM_GENERALIZATION); //$NON-NLS-1$
		if (base != null)
		{
			m_BaseTypeId = base;
		}
		// Boolean tm: properties set to "true" become type properties without the prefix, e.g.
		// tm:abstract gives "abstract".
		for (IPVProperty p : e.getPropertyList())
		{
			String name = p.getName();
			if (name != null && name.startsWith("tm:") && "true".equals(ModelLogic.getPropertyValue(e, name, null))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				m_Properties.add(name.substring(3));
			}
		}
		for (IPVRelation r : ModelLogic.getRelationsOfKlassWithType(e, "ps:dependencies", "*")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (!TM_GENERALIZATION.equals(r.getType()))
			{
				String key = r.hasName() ? r.getName() : r.getType();
				for (IPVTarget t : r.getTargetList())
				{
					addRelation(key, TargetResolver.getElementPart(t.getContent()));
				}
			}
		}
		for (IPVElement child : ModelLogic.getOrderedChildren(e))
		{
			if (TM_PROPERTY.equals(child.getType()))
			{
				addAttribute(new TypeAttribute(child, m_TypeModel));
			}
			else if (TM_LITERAL.equals(child.getType()))
			{
				addLiteral(child.getVName());
			}
		}
	}

	/**
	 * Update the type from an UML class node. Name, description and base type are replaced when
	 * the node defines them; attributes (by name), literals, properties and relations are added to
	 * the existing ones.
	 * @param node the class node
	 */
	public void update(NodeEx node)
	{
		if (hasAttribute(node, "name")) //$NON-NLS-1$
		{
			m_Name = getAttribute(node, "name"); //$NON-NLS-1$
		}
		if (hasAttribute(node, "isAbstract") && getAttribute(node, "isAbstract").equals("true")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			m_Properties.add("abstract"); //$NON-NLS-1$
		}
		NodeList children = node.getNode().getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			String name = NodeEx.getName(child);
			if (name.equals("generalization")) //$NON-NLS-1$
			{
				if (hasAttribute(child, "general")) //$NON-NLS-1$
				{
					m_BaseTypeId = getId(getAttribute(child, "general")); //$NON-NLS-1$
				}
				else
				{
					// <generalization><general href="file#id"/></generalization>
					Node general = NodeEx.find(child, "general"); //$NON-NLS-1$
					if (general != null && hasAttribute(general, "href")) //$NON-NLS-1$
					{
						m_BaseTypeId = getId(getAttribute(general, "href")); //$NON-NLS-1$
					}
				}
			}
			else if (name.equals("ownedAttribute")) //$NON-NLS-1$
			{
				// An association end is a relation to another type, any other owned attribute
				// is a type attribute.
				if (hasAttribute(child, "association") && hasAttribute(child, "type")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					addRelation(getAttribute(child, "name"), getId(getAttribute(child, "type"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					addAttribute(new TypeAttribute(new NodeEx(child), m_TypeModel));
				}
			}
			else if (name.equals("ownedComment")) //$NON-NLS-1$
			{
				if (hasAttribute(child, "body")) //$NON-NLS-1$
				{
					setDescription(getAttribute(child, "body")); //$NON-NLS-1$
				}
				else if (NodeEx.find(child, "body") != null) //$NON-NLS-1$
				{
					setDescription(NodeEx.getContent(NodeEx.find(child, "body"))); //$NON-NLS-1$
				}
			}
			else if (name.equals("eAnnotations") && hasAttribute(child, "source")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				m_Properties.add(getAttribute(child, "source")); //$NON-NLS-1$
			}
			else if (name.equals("ownedLiteral") && hasAttribute(child, "name")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				addLiteral(getAttribute(child, "name")); //$NON-NLS-1$
			}
		}
	}

	private void setDescription(String text)
	{
		m_Description = text != null ? text : "";
	}

	private void addAttribute(TypeAttribute attr)
	{
		Iterator<TypeAttribute> iter = m_Attributes.iterator();
		while (iter.hasNext())
		{
			String name = iter.next().getName();
			if (name != null && name.equals(attr.getName()))
			{
				iter.remove();
			}
		}
		m_Attributes.add(attr);
	}

	private void addLiteral(String literal)
	{
		if (!m_Literals.contains(literal))
		{
			m_Literals.add(literal);
		}
	}

	private void addRelation(String name, String type)
	{
		HashSet<String> types = m_Relations.get(name);
		if (types == null)
		{
			types = new HashSet<String>();
			m_Relations.put(name, types);
		}
		types.add(type);
	}

	/**
	 * @return the object id (XMI id or element id) of the type
	 */
	public String getObjId()
	{
		return m_ObjId;
	}

	/**
	 * Get the identifier the type is registered with in the type model: the name of the type class
	 * and the name of the type, separated by a dot, e.g. "ps:attribute.ps:integer". The root
	 * type is "type.type".
	 * @return the identifier
	 */
	public String getIdentifier()
	{
		return getTypeClass().getName() + '.' + getName();
	}

	/**
	 * @return the qualified name "ns:name", or only the name if the type has no namespace
	 */
	public String getName()
	{
		if (m_Namespace.length() != 0 && m_Name != null)
		{
			return m_Namespace + ':' + m_Name;
		}
		return m_Name;
	}

	/**
	 * @return the name without namespace prefix
	 */
	public String getLocalName()
	{
		String name = getName();
		if (name == null)
			return null;
		return name.substring(name.lastIndexOf(':') + 1);
	}

	/**
	 * @return the description text, an empty string if there is none
	 */
	public String getDescription()
	{
		return m_Description;
	}

	/**
	 * A type is a type class when it is defined as tm:class, when it has no base type (the root
	 * type) or when its base type is the root type.
	 */
	private boolean isTypeClass()
	{
		if (m_TypeClass)
			return true;
		Type base = getBaseType();
		return base == null || base.getBaseType() == null;
	}

	/**
	 * Get the type class of this type: the first type class found walking up the base types,
	 * starting with this type.
	 * @return the type class
	 */
	public Type getTypeClass()
	{
		Type type = this;
		while (!type.isTypeClass())
		{
			type = type.getBaseType();
		}
		return type;
	}

	/**
	 * @return the base type or null if the type has none or it is not found in the type model
	 */
	public Type getBaseType()
	{
		return m_BaseTypeId != null ? m_TypeModel.getTypeById(m_BaseTypeId) : null;
	}

	/**
	 * @return the object id of the base type, null if the type has no base type
	 */
	public String getBaseTypeId()
	{
		return m_BaseTypeId;
	}

	/**
	 * Register a type that is directly derived from this type.
	 * @param objid the object id of the derived type
	 */
	public void addDerivedType(String objid)
	{
		m_DerivedTypeIds.add(objid);
	}

	/**
	 * Get all types derived from this type, directly or indirectly, nearest first.
	 * @return a new set of the derived types
	 */
	public LinkedHashSet<Type> getDerivedTypes()
	{
		LinkedHashSet<Type> result = new LinkedHashSet<Type>();
		LinkedList<Type> queue = new LinkedList<Type>();
		queue.add(this);
		while (!queue.isEmpty())
		{
			for (Type derived : queue.removeFirst().getDirectDerivedTypes())
			{
				if (!derived.equals(this) && result.add(derived))
				{
					queue.add(derived);
				}
			}
		}
		return result;
	}

	/**
	 * @return a new set of the types directly derived from this type
	 */
	public Set<Type> getDirectDerivedTypes()
	{
		LinkedHashSet<Type> result = new LinkedHashSet<Type>();
		for (String objid : m_DerivedTypeIds)
		{
			Type type = m_TypeModel.getTypeById(objid);
			if (type != null)
			{
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * Search this type and its derived types (nearest first) for a type with the given name or
	 * identifier.
	 * @param identifier the qualified type name, e.g. "ps:integer", or the identifier
	 * @return the type or null if it was not found
	 */
	public Type findType(String identifier)
	{
		if (matches(identifier))
			return this;
		for (Type type : getDerivedTypes())
		{
			if (type.matches(identifier))
				return type;
		}
		return null;
	}

	private boolean matches(String identifier)
	{
		return identifier.equals(getName()) || identifier.equals(getIdentifier());
	}

	/**
	 * Check whether this type is the given type or derived from it.
	 * @param type the potential base type
	 * @return true if this type is an instance of type
	 */
	public boolean isInstanceOf(Type type)
	{
		Type current = this;
		while (current != null)
		{
			if (current.equals(type))
				return true;
			current = current.getBaseType();
		}
		return false;
	}

	/**
	 * @return true if the type has a name
	 */
	public boolean isValid()
	{
		return m_Name != null && m_Name.length() != 0;
	}

	/**
	 * @return true if the type is an enumeration: it has literals or the property "enumeration"
	 */
	public boolean isEnumeration()
	{
		return hasLiterals() || m_Properties.contains("enumeration"); //$NON-NLS-1$
	}

	/**
	 * @return true if the type defines literals
	 */
	public boolean hasLiterals()
	{
		return !m_Literals.isEmpty();
	}

	/**
	 * @return the literals in definition order
	 */
	public List<String> getLiterals()
	{
		return m_Literals;
	}

	/**
	 * @return the attributes defined by this type (not the inherited ones)
	 */
	public Set<TypeAttribute> getAttributes()
	{
		return m_Attributes;
	}

	/**
	 * @return the properties of the type, e.g. "abstract"
	 */
	public Set<String> getProperties()
	{
		return m_Properties;
	}

	/**
	 * @return the relations of the type: relation name to the object ids of the target types
	 */
	public Map<String, HashSet<String>> getRelations()
	{
		return m_Relations;
	}

	/**
	 * @return the qualified name
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Types are equal if they have the same object id, so the copies of a type in derived type
	 * models equal the original.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Type)
		{
			String other = ((Type) obj).m_ObjId;
			return m_ObjId == null ? other == null : m_ObjId.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return m_ObjId != null ? m_ObjId.hashCode() : 0;
	}
}
