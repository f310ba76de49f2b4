/*
 * Wraps an IPVElement and passes each element query to it. These cover identity and attributes,
 * relations groups and the relations inside them, properties, vnames, descriptions, containment
 * links, cache and XML output. All forwarding methods read the target through getItem(), which the
 * constructor sets via setItem. The proxy adds no lookup, filtering or caching of its own and
 * reflects the wrapped element's current state on every call. Lookups by ID, name or klass, and
 * what they return when nothing matches, are decided by the wrapped element.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalElementProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * PV Element proxy
 * @see {@link IPVElement}
 */
public class ElementProxy extends InternalElementProxy implements IPVElement
	{
	/**
	 * Target of all delegation; a null value makes each forwarded call throw NullPointerException.
	 */
	private IPVElement m_Element = null;

	/**
	 * Does not check the argument; it is stored as given through setItem.
	 */
	public ElementProxy(IPVElement value)
		{
		setItem(value);
		}

	/**
	 * Returns the underlying element, letting callers bypass the proxy when they need the real
	 * instance.
	 */
	@Override
	public IPVElement getItem()
		{
		return m_Element;
		}

	/**
	 * Protected hook; after a call, every forwarding method answers for the new element because
	 * none keeps an earlier result.
	 */
	protected void setItem(IPVElement value)
		{
		m_Element = value;
		}

	public ID getID()
		{
		return getItem().getID();
		}

	public ID getRestrictionID()
		{
		return getItem().getRestrictionID();
		}

	public boolean hasRestrictionID()
		{
		return getItem().hasRestrictionID();
		}

	public String getName()
		{
		return getItem().getName();
		}

	public boolean hasName()
		{
		return getItem().hasName();
		}

	public String getType()
		{
		return getItem().getType();
		}

	public boolean hasType()
		{
		return getItem().hasType();
		}

	public String getKlass()
		{
		return getItem().getKlass();
		}

	public String getDefault()
		{
		return getItem().getDefault();
		}

	public boolean hasDefault()
		{
		return getItem().hasDefault();
		}

	public ID getConstraintID()
		{
		return getItem().getConstraintID();
		}

	public boolean hasConstraintID()
		{
		return getItem().hasConstraintID();
		}

	public boolean hasRelationsList()
		{
		return getItem().hasRelationsList();
		}

	public List<IPVRelations> getRelationsList()
		{
		return getItem().getRelationsList();
		}

	public boolean hasRelationsWithID(ID value)
		{
		return getItem().hasRelationsWithID(value);
		}

	public IPVRelations getRelationsWithID(ID value)
		{
		return getItem().getRelationsWithID(value);
		}

	public IPVRelations getFirstRelations()
		{
		return getItem().getFirstRelations();
		}

	/**
	 * Looks up a relations group by its klass string rather than its ID; the matching is done by
	 * the wrapped element.
	 */
	public boolean hasRelationsWithKlass(String value)
		{
		return getItem().hasRelationsWithKlass(value);
		}

	public IPVRelations getRelationsWithKlass(String value)
		{
		return getItem().getRelationsWithKlass(value);
		}

	/**
	 * These relation lookups take an ID first and, in the two-argument forms, a further ID or
	 * name; both are passed through unchanged and resolved by the wrapped element.
	 */
	public boolean hasRelationListOfID(ID id)
		{
		return getItem().hasRelationListOfID(id);
		}

	public List<IPVRelation> getRelationListOfID(ID id)
		{
		return getItem().getRelationListOfID(id);
		}

	public boolean hasRelationOfIDWithID(ID id, ID value)
		{
		return getItem().hasRelationOfIDWithID(id, value);
		}

	public IPVRelation getRelationOfIDWithID(ID id, ID value)
		{
		return getItem().getRelationOfIDWithID(id, value);
		}

	public boolean hasRelationOfIDWithName(ID id, String value)
		{
		return getItem().hasRelationOfIDWithName(id, value);
		}

	public IPVRelation getRelationOfIDWithName(ID id, String value)
		{
		return getItem().getRelationOfIDWithName(id, value);
		}

	public IPVRelation getFirstRelationOfID(ID id)
		{
		return getItem().getFirstRelationOfID(id);
		}

	public boolean hasPropertyList()
		{
		return getItem().hasPropertyList();
		}

	public List<IPVProperty> getPropertyList()
		{
		return getItem().getPropertyList();
		}

	public boolean hasPropertyWithID(ID value)
		{
		return getItem().hasPropertyWithID(value);
		}

	public IPVProperty getPropertyWithID(ID value)
		{
		return getItem().getPropertyWithID(value);
		}

	public IPVProperty getFirstProperty()
		{
		return getItem().getFirstProperty();
		}

	/**
	 * Property lookup by name is forwarded like the ID form; both are answered by the wrapped
	 * element.
	 */
	public boolean hasPropertyWithName(String value)
		{
		return getItem().hasPropertyWithName(value);
		}

	public IPVProperty getPropertyWithName(String value)
		{
		return getItem().getPropertyWithName(value);
		}

	public boolean hasVNameList()
		{
		return getItem().hasVNameList();
		}

	/**
	 * Returns the list the wrapped element hands back; the proxy neither copies it nor wraps its
	 * IPVVName entries.
	 */
	public List<IPVVName> getVNameList()
		{
		return getItem().getVNameList();
		}

	public boolean hasVNameWithID(ID value)
		{
		return getItem().hasVNameWithID(value);
		}

	public IPVVName getVNameWithID(ID value)
		{
		return getItem().getVNameWithID(value);
		}

	public IPVVName getFirstVName()
		{
		return getItem().getFirstVName();
		}

	public boolean hasDescList()
		{
		return getItem().hasDescList();
		}

	public List<IPVDesc> getDescList()
		{
		return getItem().getDescList();
		}

	public boolean hasDescWithID(ID id)
		{
		return getItem().hasDescWithID(id);
		}

	public IPVDesc getDescWithID(ID id)
		{
		return getItem().getDescWithID(id);
		}

	public IPVDesc getFirstDesc()
		{
		return getItem().getFirstDesc();
		}

	/**
	 * @return Backward reference to the containing depot.
	 * @see {@link IPVDepot}
	 */
	public IPVDepot getDepot()
		{
		return getItem().getDepot();
		}

	/**
	 * @return Backward reference to the containing model.
	 * @see {@link IPVModel}
	 */
	public IPVModel getModelContainer()
		{
		return getItem().getModelContainer();
		}

	/**
	 * @return Backward reference to the parent object.
	 * @see {@link IPVIdentifiable}
	 */
	public IPVIdentifiable getParentContainer()
		{
		return getItem().getParentContainer();
		}

	/**
	 * @return Child nodes.
	 * @see {@link IPVIdentifiable}.
	 */
	public List<IPVIdentifiable> getChildrenItems()
		{
		return getItem().getChildrenItems();
		}

	/**
	 * The comparator passes through unchanged; the children are ordered by the wrapped element.
	 */
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
		{
		return getItem().getChildrenItems(comparator);
		}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> klass)
		{
		return getItem().getChildrenItems(klass);
		}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> klass, Comparator<IPVIdentifiable> comparator)
		{
		return getItem().getChildrenItems(klass, comparator);
		}

	public Map<Object, Object> getCache()
		{
		return getItem().getCache();
		}

	/**
	 * Passes the argument to the wrapped element's equals as received, so the outcome depends on
	 * how that implementation treats this argument.
	 */
	@Override
	public boolean equals(Object value)
		{
		return getItem().equals(value);
		}

	/**
	 * Uses the wrapped element's hash, consistent with the delegated equals.
	 */
	@Override
	public int hashCode()
		{
		return getItem().hashCode();
		}

	public void toXML(Node node)
		{
		getItem().toXML(node);
		}

	public void toXMLString(StringBuffer buff)
		{
		getItem().toXMLString(buff);
		}

	public void toXMLString(StringBuffer buff, String encoding)
			throws UnsupportedEncodingException
		{
		getItem().toXMLString(buff, encoding);
		}

	public void toXMLStream(OutputStream out) throws IOException
		{
		getItem().toXMLStream(out);
		}

	/**
	 * Streams the wrapped element's XML in the given encoding; the stream is not closed here and
	 * any IOException propagates.
	 */
	public void toXMLStream(OutputStream out, String encoding) throws IOException
		{
		getItem().toXMLStream(out, encoding);
		}

	}
