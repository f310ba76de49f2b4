/*
 * Makes one IPVRestriction usable as an InternalRestrictionProxy by forwarding every
 * IPVRestriction call to it. The constructor stores the restriction via setItem, and every other
 * method obtains it through getItem and forwards the call with its arguments untouched. This
 * covers name and restriction ID, script, property and description lookups, model navigation,
 * cache, equality and XML output. The proxy keeps no other state, so each answer reflects the
 * wrapped restriction at the moment of the call.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalRestrictionProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class RestrictionProxy extends InternalRestrictionProxy implements IPVRestriction
{
	/**
	 * Wrapped restriction. It is null until the constructor runs and remains null if null is
	 * passed.
	 */
	private IPVRestriction m_Restriction = null;
	
	/**
	 * Accepts null without a check; forwarding methods then fail with NullPointerException on
	 * first use. A subclass override of setItem runs during this constructor call.
	 */
	public RestrictionProxy(IPVRestriction Restriction)
	{
		setItem(Restriction);
	}
	
	@Override
	public IPVRestriction getItem()
	{
		return m_Restriction;
	}

	/**
	 * Because every method goes through getItem, replacing the restriction here redirects all
	 * later calls to the new one.
	 */
	protected void setItem(IPVRestriction Restriction)
	{
		m_Restriction = Restriction;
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

	public boolean hasScriptList()
	{
		return getItem().hasScriptList();
	}

	/**
	 * Returns whatever list the wrapped restriction gives; scripts are not wrapped in ScriptProxy
	 * and the list is not copied here.
	 */
	public List<IPVScript> getScriptList()
	{
		return getItem().getScriptList();
	}

	public boolean hasScriptWithID(ID value)
	{
		return getItem().hasScriptWithID(value);
	}

	public IPVScript getScriptWithID(ID value)
	{
		return getItem().getScriptWithID(value);
	}

	public IPVScript getFirstScript()
	{
		return getItem().getFirstScript();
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

	/**
	 * Name lookup is done entirely by the wrapped restriction, including how a missing or
	 * duplicate name is handled.
	 */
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
	 * Navigation leaves the proxy behind: parent and children are the objects the wrapped
	 * restriction returns.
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

	public Map<Object, Object> getCache()
	{
		return getItem().getCache();
	}

	/**
	 * Delegates to the wrapped restriction's equals with the argument as given; a proxy passed as
	 * the argument is not unwrapped.
	 */
	public boolean equals(Object object)
	{
		return getItem().equals(object);
	}

	/**
	 * The proxy and its restriction report the same hash code.
	 */
	public int hashCode()
	{
		return getItem().hashCode();
	}

	/**
	 * XML content and any exceptions from the overloads below come from the wrapped restriction.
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
