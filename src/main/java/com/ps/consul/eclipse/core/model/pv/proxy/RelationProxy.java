/*
 * Makes one IPVRelation usable as an InternalRelationProxy by forwarding every IPVRelation call to
 * the relation it wraps. The constructor stores that relation through setItem. Every other method
 * reads it back through getItem and passes its arguments on untouched, returning the result as is.
 * The proxy's only state is that one reference. Lookups, navigation, cache access, equality and
 * XML output therefore show the wrapped relation as it is at the moment of each call.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalRelationProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class RelationProxy extends InternalRelationProxy implements IPVRelation
{
	/**
	 * Wrapped relation. It starts null and is set by the constructor, so it is non-null afterwards
	 * only when a non-null relation was passed in.
	 */
	private IPVRelation m_Relation = null;
	
	/**
	 * No null check is made. A null relation is accepted here, and each forwarding method then
	 * throws NullPointerException when it calls through getItem(). Because setItem is protected
	 * and not final, a subclass override of it runs during this constructor, before the subclass's
	 * own field initializers.
	 */
	public RelationProxy(IPVRelation Relation)
	{
		setItem(Relation);
	}
	
	@Override
	public IPVRelation getItem()
	{
		return m_Relation;
	}

	/**
	 * Replaces the wrapped relation. Every forwarding method goes through getItem, so all later
	 * calls reach the new relation.
	 */
	protected void setItem(IPVRelation Relation)
	{
		m_Relation = Relation;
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

	public String getRange()
	{
		return getItem().getRange();
	}

	public boolean hasRange()
	{
		return getItem().hasRange();
	}

	public boolean hasTargetList()
	{
		return getItem().hasTargetList();
	}

	/**
	 * Hands back whatever list the wrapped relation returns. The proxy neither copies it nor wraps
	 * its elements.
	 */
	public List<IPVTarget> getTargetList()
	{
		return getItem().getTargetList();
	}

	public boolean hasTargetWithID(ID value)
	{
		return getItem().hasTargetWithID(value);
	}

	public IPVTarget getTargetWithID(ID value)
	{
		return getItem().getTargetWithID(value);
	}

	public IPVTarget getFirstTarget()
	{
		return getItem().getFirstTarget();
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

	public boolean hasPropertyWithName(String value)
	{
		return getItem().hasPropertyWithName(value);
	}

	public IPVProperty getPropertyWithName(String value)
	{
		return getItem().getPropertyWithName(value);
	}

	public boolean hasDescList()
	{
		return getItem().hasDescList();
	}

	public List<IPVDesc> getDescList()
	{
		return getItem().getDescList();
	}

	public boolean hasDescWithID(ID value)
	{
		return getItem().hasDescWithID(value);
	}

	public IPVDesc getDescWithID(ID value)
	{
		return getItem().getDescWithID(value);
	}

	public IPVDesc getFirstDesc()
	{
		return getItem().getFirstDesc();
	}

	public IPVDepot getDepot()
	{
		return getItem().getDepot();
	}

	public IPVModel getModelContainer()
	{
		return getItem().getModelContainer();
	}

	/**
	 * Parent and children come straight from the wrapped relation, so navigating from here yields
	 * the objects that relation returns, not new proxies.
	 */
	public IPVIdentifiable getParentContainer()
	{
		return getItem().getParentContainer();
	}

	public List<IPVIdentifiable> getChildrenItems()
	{
		return getItem().getChildrenItems();
	}

	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
	{
		return getItem().getChildrenItems(comparator);
	}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
	{
		return getItem().getChildrenItems(clazz);
	}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
	{
		return getItem().getChildrenItems(clazz, comparator);
	}

	/**
	 * The proxy keeps no cache of its own; callers work with the wrapped relation's map.
	 */
	public Map<Object, Object> getCache()
	{
		return getItem().getCache();
	}

	/**
	 * Equality is the wrapped relation's equals applied to the argument exactly as given; an
	 * argument that is itself a proxy is not unwrapped first.
	 */
	public boolean equals(Object object)
	{
		return getItem().equals(object);
	}

	/**
	 * Returns the wrapped relation's hash, so the proxy and the relation it holds report the same
	 * hash code.
	 */
	public int hashCode()
	{
		return getItem().hashCode();
	}

	/**
	 * All XML output, including any exception from the encoding and stream overloads, comes
	 * unchanged from the wrapped relation.
	 */
	public void toXML(Node parent)
	{
		getItem().toXML(parent);
	}

	public void toXMLString(StringBuffer buffer)
	{
		getItem().toXMLString(buffer);
	}

	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
	{
		getItem().toXMLString(buffer, encoding);
	}

	public void toXMLStream(OutputStream stream) throws IOException
	{
		getItem().toXMLStream(stream);
	}

	public void toXMLStream(OutputStream stream, String encoding) throws IOException
	{
		getItem().toXMLStream(stream, encoding);
	}

}
