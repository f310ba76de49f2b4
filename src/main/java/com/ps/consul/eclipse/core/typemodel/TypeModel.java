package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Represents the consul type model
 */
public class TypeModel extends TypeModelObject
{
	/**
	 * m_Types maps identifier to type and is rebuilt by buildInheritance. m_TypeIdMap maps object
	 * id to type, local only. m_TypeNameMap maps name to all types with that name.
	 */
	private TypeModel						m_Parent;
	private final HashMap<String, Type>		m_Types = new HashMap<String, Type>();
	private final HashMap<String, Type>		m_TypeIdMap = new HashMap<String, Type>();
	private final HashMap<String, HashSet<Type>>		m_TypeNameMap = new HashMap<String, HashSet<Type>>();
	private String							m_ErrorMsg = null;

	/**
	 * Defines the derived type model
	 * @param model the base type model this one can build on.
	 */
	public void setParentTypeModel(TypeModel model)
	{
		m_Parent = model;
	}
	
	/**
	 * Get the base type model this type model has derived from.
	 * @return the parent type model
	 */
	public TypeModel getParentTypeModel()
	{
		return m_Parent;
	}
	
	/**
	 * Check if a type model is valid. A type model is valid if it is not empty nor containing any errors
	 * @return true if the type model is valid; otherwise false
	 */
	final public boolean isValid()
	{
		if(m_ErrorMsg == null && !m_Types.isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Get the error message thrown when loading the type model
	 * @return the error message, or an empty string if the type model is valid
	 */
	final public String getErrorMsg()
	{
		// Empty string when valid; otherwise the recorded message.
		return isValid() ? "" : m_ErrorMsg; 
	}

	/**
	 * Get all types contained in the model.
	 * @return a collection of types 
	 */
	final public Collection<Type> getTypes()
	{
		// Only local types, which after copyParent include the clones of the parent's types.
		return m_TypeIdMap.values();
	}
	
	final public Collection<Type> getTypes(String name)
	{
		// Null when no type has this name.
		return m_TypeNameMap.get(name);
	}

	public Type getTypeById(String objid)
	{
		Type res = m_TypeIdMap.get(objid);
		if(res == null && m_Parent != null)
		{
			res = m_Parent.getTypeById(objid);
		}
		return res;
	}
	
	public boolean hasTypeById(String objid)
	{
		if(!m_TypeIdMap.containsKey(objid) && (m_Parent == null || !m_Parent.hasTypeById(objid)))
			return false;
		return true;
	}
	
	/**
	 * A type found only in the parent chain is cloned into this model and registered here, so
	 * later updates do not touch the parent. A type that is already local is returned as is.
	 */
	public Type getClonedTypeById(String objid)
	{
		Type res = getTypeById(objid); 
		if(res != null && !m_TypeIdMap.containsKey(objid))
		{
			res = res.clone(this);
			addType(res);
		}
		return res;
	}

	/**
	 * Looks the type up by identifier. If objid is not yet local, the found type's id entry is
	 * removed and a clone registered under objid takes its place.
	 */
	public Type getClonedType(String name, String objid)
	{
		Type res = getType(name); 
		if(res != null && !m_TypeIdMap.containsKey(objid))
		{
			Type old = m_TypeIdMap.remove(res.getObjId());	
			if(old != null && m_TypeNameMap.containsKey(old.getName()))
				m_TypeNameMap.get(old.getName()).remove(old);
			res = res.clone(this, objid);
			addType(res);
		}
		return res;
	}
	
	/**
	 * Get a type by its name. Does not search in the inheritance structure.
	 * @param name name of the type
	 * @return the type object if the requested type was found
	 */
	final public Type getType(String name)
	{
		return getType(name, "");
	}

	/**
	 * Get a type by its name. Does not search the inheritance structure.
	 * @param name name of the type
	 * @param tclass name of the type class
	 * @return the type object if the requested type was found
	 */
	final public Type getType(String name, String tclass)
	{
		Type type = null;
		if(name == null || name.length() == 0)
			return type;

		String key = name; 
		if(tclass != null && tclass.length() != 0)
			key = tclass + '.' + key;
		type = m_Types.get(key);
		if(type == null && m_Parent != null)
		{
			// The parent is asked with the already combined key and no class, so "cls.name" is
			// matched by the same key there.
			type = m_Parent.getType(key);
		}
		return type;
	}

	/**
	 * Get the type class with the given name. Does not search in the inheritance structure.
	 * @param name name of the type class
	 * @return the type class or null if it was not found
	 */
	final public Type getTypeClass(String name)
	{
		// A type class is stored under "name.name", e.g. "type.type".
		return getType(name, name);
	}

	/**
	 * Get the type class with the given name together with all types derived from it.
	 * @param name name of the type class
	 * @return the derived types and the type class; an empty set if the type class was not found
	 */
	final public LinkedHashSet<Type> getTypesOfClass(String name)
	{
		Type tc = getTypeClass(name);
		LinkedHashSet<Type> result = null;

		if(tc != null)
		{
			result = tc.getDerivedTypes();
			result.add(tc);
		}
		else
		{
			result = new LinkedHashSet<Type>();
		}
		return result;
	}
	
	/**
	 * Search for a type with an identifier that is fully qualified with a prefix 
	 * @param identifier Identifier of the type to search for. The identifier must only contain the type name
	 * @return The requested type or null if the type can not be found 
	 */
	final public Type findType(String identifier)
	{
		return findType(identifier, "");
	}
	
	/**
	 * Search for a type with an identifier that is fully qualified with a prefix 
	 * @param identifier Identifier of the type to search for. The identifier must only contain the type name
	 * @param prefix Prefix the type must have in order to get a valid result
	 * @return The requested type or null if the type can not be found 
	 */
	final public Type findType(String identifier, String prefix)
	{
		Type root = null;
		
		if(prefix != null && prefix.length() != 0)
			root = getTypeClass(prefix); 
		else
			root = getType("type", "type");
		
		return root != null ? root.findType(identifier) : null; 
	}

	/**
	 * Load the type model into this type model loader.
	 * @param typeModel a string containing the type model in XML notation 
	 */
	final public void load(String typeModel)
	{
		loadSource(new InputSource(new StringReader(typeModel)));
	}

	/**
	 * Load the type model into this type model loader from an input stream.
	 * @param typemodelStream the input stream 
	 */
	final public void load(InputStream typemodelStream)
	{
		loadSource(new InputSource(typemodelStream));
	}

	private void loadSource(InputSource source)
	{
		try
		{
			m_ErrorMsg = null;
			DocumentEx doc = null;
			doc = new DocumentEx(source);

			if(doc == null || !doc.isValid())
			{
				throwException(Messages.TypeModel_6);
			}
			// The current types are cleared only after the document was parsed and validated. Any
			// exception is stored in m_ErrorMsg instead of being thrown.
			discard();
			analyseModel(doc);
		}
		catch (Exception e)
		{
			m_ErrorMsg = e.getMessage();
		}
	}

	/**
	 * Load the type model into this type model loader from a pv model.
	 * @param model the pv model 
	 */
	public void load(IPVModel model)
	{
		// Parent types are cloned in first and their ids remembered, so buildInheritance can
		// prefer locally defined types when identifiers clash.
		copyParent();
		Set<String> parentset = new HashSet<String>(m_TypeIdMap.keySet());
		IPVElement e = model.getElementWithID(model.getElementsRootID());
		analyze(e, "");
		buildInheritance(parentset);
	}
	
	protected void analyze(IPVElement e, String ns)
	{
		// The namespace applies to this element's subtree; siblings keep the outer value because
		// ns is a local copy.
		if(e.getType().equals(TypeModelObject.TM_NAMESPACE))
		{
			ns = e.getVName();
		}
		else
			if(e.getType().equals(TypeModelObject.TM_CLASS) || e.getType().equals(TypeModelObject.TM_TYPE))
		{
			String objid = e.getID().toString();
			// For a known id the existing type, possibly a parent clone, is updated. For a new id
			// whose identifier already exists, the new definition replaces that type under the new
			// id.
			if(hasTypeById(objid))
			{
				Type type = getClonedTypeById(objid);
				type.update(e);
			}
			else
			{
				Type type = new Type(e, ns, this);
				if(getType(type.getIdentifier()) != null)
				{
					type = getClonedType(type.getIdentifier(), objid);
					type.update(e);
				}
				else
					addType(type);
			}
			
		}
		
		List<IPVElement> elems = ModelLogic.getOrderedChildren(e);
		// Children are analyzed base-first so a derived type finds its base already present.
		if(elems.size() > 0) for(IPVElement element : sortByBase(elems, ns))
			analyze(element, ns);
	}

	/**
	 * Orders elements so that each comes after a base that is in the same list. Each pass moves
	 * out every element whose base id is not among the remaining ones; a base outside the list, or
	 * none, counts as satisfied. Example: A derives from B, and B has no base; B goes out first,
	 * and A goes out in the same pass or the next. A pass that removes nothing means the rest form
	 * or depend on a cycle. They are logged and dropped, so neither they nor their children get
	 * analyzed.
	 */
	protected List<IPVElement> sortByBase(List<IPVElement> elems, String ns) 
	{
		List<IPVElement> sorted = new ArrayList<IPVElement>();
		Map<String, IPVElement> avail = new HashMap<String, IPVElement>();
		
		for(IPVElement e : elems)
		{
			avail.put(e.getID().toString(), e);
		}
		while(avail.size() > 0)
		{
			int size = avail.size();
			Iterator<Map.Entry<String, IPVElement>> idx = avail.entrySet().iterator();
            while(idx.hasNext())
            {
                Map.Entry<String, IPVElement> current = idx.next();
                String baseid = getRelationTarget(current.getValue(), "ps:dependencies", TM_GENERALIZATION);
                if(!avail.containsKey(baseid))
                {
                    idx.remove();
                    sorted.add(current.getValue());
                }
            }
			if(avail.size() == size)
			{
				StringBuilder list = new StringBuilder();
				for(IPVElement e : avail.values())
				{
					if(list.length() > 0)
						list.append(" ");
					list.append(ns).append(".").append(e.getVName());
				}
				String msg = MessageFormat.format("Cycle found in Typemodel. The following types will be ignored: {0}", list.toString());
				Logger.log(msg);
				return sorted;
			}
		}
		return sorted;
	}
	
	/**
	 * Clear the type model. All analyzed type model data will be removed.
	 */
	final public void discard()
	{
		m_Types.clear();
		m_TypeIdMap.clear();
		m_TypeNameMap.clear();
	}
	
	final private void analyseModel(DocumentEx doc) throws CoreException
	{
		copyParent();
		Set<String> parentset = new HashSet<String>(m_TypeIdMap.keySet());
		analyseNode(doc.getRootNode(), "");
		buildInheritance(parentset);
	}
	
	private void copyParent()
	{
		if(m_Parent != null)
		{
			Iterator<Type> iter = m_Parent.getTypes().iterator();
			while(iter.hasNext())
			{
				Type type = iter.next();
				Type inheritedType = getClonedTypeById(type.getObjId());
				addType(inheritedType);
			}
		}
	}
	
	private void buildInheritance(Set<String> parentset)
	{
	    /* Build Inheritance */
		for(Type type : m_TypeIdMap.values().toArray(new Type[m_TypeIdMap.size()])) 
		{
			String bid = type.getBaseTypeId();
			if(hasTypeById(bid))
			{
				// The base is cloned into this model before the derivation is recorded, so a
				// parent's base type stays unchanged.
				Type base = getClonedTypeById(bid);
				base.addDerivedType(type.getObjId());
			}
		}

		m_Types.clear();
		for(Type type : m_TypeIdMap.values())
		{
			String ident = type.getIdentifier();
			// Duplicate identifier: logged. A type defined here replaces one copied from the
			// parent; a parent copy never replaces an existing entry. Between two local types,
			// HashMap iteration order decides.
			if(m_Types.containsKey(ident))
			{
				Logger.log(MessageFormat.format(Messages.TypeModel_5, ident));
				if(!parentset.contains(type.getObjId()))
					m_Types.put(ident, type);
			}
			else
				m_Types.put(ident, type);
		}
	}
	
	final private void analyseNode(Node node, String ns) throws CoreException
	{
		String name = NodeEx.getName(node);
		String type = hasAttribute(node, "type") ? getAttribute(node,"type") : "";

		if     (   (name.equals("ownedMember") || name.equals("packagedElement"))
				&& type.equals("uml:Package"))
		{
			analysePackage(node, ns);
		}
		else if((name.equals("ownedMember") || name.equals("packagedElement")) && type.equals("uml:Class"))
		{
			analyseClass(node, ns);
		}
		else if(name.equals("nestedClassifier") && type.equals("uml:Class"))
		{
			analyseClass(node, ns);
		}
		else 
		{
			NodeList children = node.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				analyseNode(children.item(i), ns);
			}
		}
	}
	
	final private void analysePackage(Node node, String ns) throws CoreException 
	{
		String new_ns = ns;
		NodeList children = node.getChildNodes();

		for(int i = 0; i < children.getLength(); i++)
		{
			NodeEx child = new NodeEx(children.item(i));
			// A "namespace" stereotype makes the package name the namespace of its content;
			// "ignore" skips the whole package.
			if(	(child.getName().equals("ownedMember") || child.getName().equals("packagedElement")) 
				&&	hasAttribute(child,"name") 
				&&	hasAttribute(child,"type") 
				&&	getAttribute(child,"type").equals("uml:Stereotype"))
			{
				String name = getAttribute(child,"name");

				if(name.equals("namespace"))
				{
					if(hasAttribute(node, "name"))
						new_ns = getAttribute(node, "name"); 
				}
				else if(name.equals("ignore"))
				{
					return;
				}
			}
		}
		for(int i = 0; i < children.getLength(); i++)
		{
			analyseNode(children.item(i), new_ns);
		}
	}

	final private void analyseClass(Node node, String ns) throws CoreException
	{
		if(!hasAttribute(node, "id"))
		{
			// A class without an id aborts the whole load; load stores the message.
			throwException(MessageFormat.format(Messages.TypeModel_31, node.getNodeName()));
		}
		NodeEx nx = new NodeEx(node);
		String objid = getAttribute(node, "id");
		if(hasTypeById(objid))
		{
			Type type = getClonedTypeById(objid);
			type.update(nx);
		}
		else
		{
			Type type = new Type(nx, ns, this);
			if(getType(type.getIdentifier()) != null)
			{
				type = getClonedType(type.getIdentifier(), objid);
				type.update(nx);
			}
			else
				addType(type);
		}

		// scan all child nodes
		NodeList children = node.getChildNodes();
		// Nested classes keep the enclosing namespace.
		for(int i = 0; i < children.getLength(); i++)
		{
			analyseNode(children.item(i), ns);
		}
	}
	
	/**
	 * Does not update m_Types; the identifier index is only rebuilt by buildInheritance.
	 */
	protected void addType(Type type)
	{
		m_TypeIdMap.put(type.getObjId(), type);
		HashSet<Type> types = m_TypeNameMap.get(type.getName());
		if(types == null)
		{
			types = new HashSet<Type>();
			m_TypeNameMap.put(type.getName(), types);
		}
		types.add(type);
	}

	/**
	 * Removes the type from all three indexes and returns the instance removed from the id map, or
	 * null if it was not there.
	 */
	protected Type remType(Type type)
	{
		m_Types.remove(type.getIdentifier());
		HashSet<Type> types = m_TypeNameMap.get(type.getName());
		if(types !=  null)
		{
			types.remove(type);
		}
		type = m_TypeIdMap.remove(type.getObjId());
		return type;
	}
	
}
