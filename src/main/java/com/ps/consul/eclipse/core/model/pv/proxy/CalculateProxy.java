/*
 * Wraps an IPVCalculate and answers each IPVCalculate query by passing it, unchanged, to the
 * wrapped instance. The constructor stores that instance through setItem, and each forwarding
 * method reads it back through getItem(). A subclass that overrides getItem or calls setItem later
 * therefore redirects every call at once. The proxy keeps only this one reference and copies
 * nothing, so changes to the wrapped calculate show on the next call.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalCalculateProxy;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * PV Calculate proxy.
 * @see {@link IPVCalculate}
 */
public class CalculateProxy extends InternalCalculateProxy implements IPVCalculate
	{
	/**
	 * Target of all forwarding; if null was passed to the constructor, every forwarding method
	 * throws NullPointerException.
	 */
	private IPVCalculate m_Calculate = null;

	/**
	 * Null is accepted here without a check; the failure appears only on the first forwarded call.
	 */
	public CalculateProxy(IPVCalculate value)
		{
		setItem(value);
		}

	/**
	 * Narrows the return type to IPVCalculate, so callers reach the wrapped object without a cast.
	 */
	@Override
	public IPVCalculate getItem()
		{
		return m_Calculate;
		}

	/**
	 * Protected so subclasses can swap the target; later calls go to whichever instance was set
	 * last.
	 */
	protected void setItem(IPVCalculate value)
		{
		m_Calculate = value;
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

	public String getType()
		{
		return getItem().getType();
		}

	public boolean hasType()
		{
		return getItem().hasType();
		}

	public boolean hasScriptList()
		{
		return getItem().hasScriptList();
		}

	public List<IPVScript> getScriptList()
		{
		return getItem().getScriptList();
		}

	/**
	 * The lookup, including the result when no script has that ID, is decided entirely by the
	 * wrapped item.
	 */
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
	 * The comparator is passed through untouched; sorting happens in the wrapped item.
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
	 * Compares the argument against the wrapped calculate, not against this proxy, so the result
	 * is whatever the wrapped item's equals returns for that argument.
	 */
	@Override
	public boolean equals(Object value)
		{
		return getItem().equals(value);
		}

	/**
	 * Matches the wrapped item's hash so it stays in step with the delegated equals.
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

	/**
	 * Any UnsupportedEncodingException raised by the wrapped item propagates unchanged; the proxy
	 * adds no handling.
	 */
	public void toXMLString(StringBuffer buff, String encoding)
			throws UnsupportedEncodingException
		{
		getItem().toXMLString(buff, encoding);
		}

	public void toXMLStream(OutputStream out) throws IOException
		{
		getItem().toXMLStream(out);
		}

	public void toXMLStream(OutputStream out, String encoding) throws IOException
		{
		getItem().toXMLStream(out, encoding);
		}

	}
