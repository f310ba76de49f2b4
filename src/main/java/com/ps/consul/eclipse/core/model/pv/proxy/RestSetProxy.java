/*
 * Makes one IPVRestSet usable as an InternalRestSetProxy by forwarding every IPVRestSet call to
 * it. The constructor stores the set through setItem. Each other method reads it back with getItem
 * and forwards the call unchanged, including isConstraint, the restriction lookups by ID and name,
 * tree navigation, cache, equality and XML output. The proxy's only state is this reference.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalRestSetProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class RestSetProxy extends InternalRestSetProxy implements IPVRestSet
{
	/**
	 * Holds the wrapped set; it is null until the constructor assigns it, and stays null if null
	 * is passed.
	 */
	private IPVRestSet m_RestSet = null;
	
	/**
	 * The argument is not checked, so a null set makes every forwarding method throw
	 * NullPointerException. An overridden setItem in a subclass runs here, before that subclass's
	 * fields are initialized.
	 */
	public RestSetProxy(IPVRestSet RestSet)
	{
		setItem(RestSet);
	}
	
	@Override
	public IPVRestSet getItem()
	{
		return m_RestSet;
	}

	/**
	 * Each forwarding call reads the set through getItem, so replacing it here changes what all
	 * later calls report.
	 */
	protected void setItem(IPVRestSet RestSet)
	{
		m_RestSet = RestSet;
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

	/**
	 * Answers from the wrapped set at call time; the proxy stores no flag of its own.
	 */
	public boolean isConstraint()
	{
		return getItem().isConstraint();
	}

	public boolean hasRestrictionList()
	{
		return getItem().hasRestrictionList();
	}

	/**
	 * Returns the wrapped set's list directly; restrictions in it are not wrapped in
	 * RestrictionProxy.
	 */
	public List<IPVRestriction> getRestrictionList()
	{
		return getItem().getRestrictionList();
	}

	public boolean hasRestrictionWithID(ID value)
	{
		return getItem().hasRestrictionWithID(value);
	}

	public IPVRestriction getRestrictionWithID(ID value)
	{
		return getItem().getRestrictionWithID(value);
	}

	public IPVRestriction getFirstRestriction()
	{
		return getItem().getFirstRestriction();
	}

	public boolean hasRestrictionWithName(String value)
	{
		return getItem().hasRestrictionWithName(value);
	}

	public IPVRestriction getRestrictionWithName(String value)
	{
		return getItem().getRestrictionWithName(value);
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

	/**
	 * Both the cache map and the equals and hashCode results belong to the wrapped set, so the
	 * proxy and its set report the same hash code.
	 */
	public Map<Object, Object> getCache()
	{
		return getItem().getCache();
	}

	public boolean equals(Object object)
	{
		return getItem().equals(object);
	}

	public int hashCode()
	{
		return getItem().hashCode();
	}

	/**
	 * The XML written, and any exception thrown while writing it, come straight from the wrapped
	 * set.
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
