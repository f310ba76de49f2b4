/*
 * Makes one IPVRelations collection usable as an InternalRelationsProxy by forwarding every call
 * to it. The constructor stores the collection via setItem, and each other method fetches it
 * through getItem and forwards the call with its arguments unchanged. Relation lookups by ID or
 * name, navigation, cache, equality and XML output all answer from the wrapped object; the proxy
 * adds no state or logic of its own.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalRelationsProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class RelationsProxy extends InternalRelationsProxy implements IPVRelations
{
	/**
	 * Starts null and is filled by the constructor; it stays null if null is passed in.
	 */
	private IPVRelations m_Relations = null;
	
	/**
	 * A null argument is stored as is, and each later forwarding call then throws
	 * NullPointerException. A subclass override of setItem runs during this constructor.
	 */
	public RelationsProxy(IPVRelations Relations)
	{
		setItem(Relations);
	}
	
	@Override
	public IPVRelations getItem()
	{
		return m_Relations;
	}

	/**
	 * Swapping the wrapped collection redirects every later call, because each method reads it
	 * through getItem.
	 */
	protected void setItem(IPVRelations Relations)
	{
		m_Relations = Relations;
	}

	public ID getID()
	{
		return getItem().getID();
	}

	public String getKlass()
	{
		return getItem().getKlass();
	}

	public boolean hasRelationList()
	{
		return getItem().hasRelationList();
	}

	/**
	 * The list and the relations in it are exactly what the wrapped collection returns; none of
	 * them is wrapped in RelationProxy here.
	 */
	public List<IPVRelation> getRelationList()
	{
		return getItem().getRelationList();
	}

	public boolean hasRelationWithID(ID value)
	{
		return getItem().hasRelationWithID(value);
	}

	public IPVRelation getRelationWithID(ID value)
	{
		return getItem().getRelationWithID(value);
	}

	public IPVRelation getFirstRelation()
	{
		return getItem().getFirstRelation();
	}

	public boolean hasRelationWithName(String value)
	{
		return getItem().hasRelationWithName(value);
	}

	public IPVRelation getRelationWithName(String value)
	{
		return getItem().getRelationWithName(value);
	}

	public IPVDepot getDepot()
	{
		return getItem().getDepot();
	}

	public IPVModel getModelContainer()
	{
		return getItem().getModelContainer();
	}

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

	public Map<Object, Object> getCache()
	{
		return getItem().getCache();
	}

	/**
	 * Compares by delegating to the wrapped collection's equals with the unmodified argument;
	 * hashCode below delegates the same way, so proxy and collection share one hash code.
	 */
	public boolean equals(Object object)
	{
		return getItem().equals(object);
	}

	public int hashCode()
	{
		return getItem().hashCode();
	}

	/**
	 * Serialization is fully delegated, so the output and any IOException or
	 * UnsupportedEncodingException come from the wrapped collection.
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
