/*
 * Makes one IPVScript usable as an InternalScriptProxy by forwarding every IPVScript call to it.
 * The constructor stores the script through setItem, and each other method reads it via getItem
 * and forwards the call unchanged. Language, type, content, restriction ID, navigation, cache,
 * equality and XML output all come from the wrapped script; the proxy holds nothing else.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalScriptProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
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

public class ScriptProxy extends InternalScriptProxy implements IPVScript
{
	/**
	 * Null until the constructor sets it; it stays null when null is passed.
	 */
	private IPVScript m_Script = null;
	
	/**
	 * No null check: with a null script every forwarding method throws NullPointerException. A
	 * subclass's setItem override runs from here during construction.
	 */
	public ScriptProxy(IPVScript Script)
	{
		setItem(Script);
	}
	
	@Override
	public IPVScript getItem()
	{
		return m_Script;
	}

	/**
	 * All methods read the script through getItem, so a replacement here takes effect for every
	 * later call.
	 */
	protected void setItem(IPVScript Script)
	{
		m_Script = Script;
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

	public String getLanguage()
	{
		return getItem().getLanguage();
	}

	public String getType()
	{
		return getItem().getType();
	}

	public boolean hasType()
	{
		return getItem().hasType();
	}

	/**
	 * Content comes straight from the wrapped script on each call, with no caching in the proxy.
	 */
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
	 * Equality and hashCode are the wrapped script's, applied to the argument unchanged, so proxy
	 * and script share one hash code.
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
	 * XML output and its exceptions are produced entirely by the wrapped script.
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
