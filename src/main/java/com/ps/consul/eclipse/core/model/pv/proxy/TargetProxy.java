/*
 * Makes one IPVTarget usable as an InternalTargetProxy by forwarding every IPVTarget call to it.
 * The constructor stores the target through setItem, and every other method fetches it with
 * getItem and forwards the call with unchanged arguments. Content, restriction ID, navigation,
 * cache, equality and XML output all come from the wrapped target.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalTargetProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class TargetProxy extends InternalTargetProxy implements IPVTarget
{
	/**
	 * Null until the constructor assigns it; it stays null if null is passed.
	 */
	private IPVTarget m_Target = null;
	
	/**
	 * Null is stored without a check, and every forwarding method then throws
	 * NullPointerException. A subclass override of setItem runs during this constructor.
	 */
	public TargetProxy(IPVTarget Target)
	{
		setItem(Target);
	}
	
	@Override
	public IPVTarget getItem()
	{
		return m_Target;
	}

	/**
	 * Later calls all go through getItem, so they reach whichever target was set last.
	 */
	protected void setItem(IPVTarget Target)
	{
		m_Target = Target;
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

	public String getContent()
	{
		return getItem().getContent();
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
	 * Parent and children are the wrapped target's, not new proxies.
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
	 * Delegates equality to the wrapped target with the argument unchanged; hashCode below does
	 * the same, so proxy and target share one hash code.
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
	 * XML output and any exceptions come unchanged from the wrapped target.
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
