/*
 * Stands in for an IPVDesc by holding one and forwarding each interface call to it unchanged. MIME
 * type, language, encoding and content, the containment links and the XML writers all report on
 * the wrapped description. The proxy only supplies the reference, set via setItem in the
 * constructor and read via getItem() in each forwarding method.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalDescProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * PV Desc proxy
 * @see {@link IPVDesc}
 */
public class DescProxy extends InternalDescProxy implements IPVDesc
	{
	/**
	 * Only reference the proxy holds; a null here makes every forwarding method throw
	 * NullPointerException.
	 */
	private IPVDesc m_Desc = null;

	public DescProxy(IPVDesc value)
		{
		setItem(value);
		}

	/**
	 * Covariant override returning IPVDesc, letting callers unwrap the description without a cast.
	 */
	@Override
	public IPVDesc getItem()
		{
		return m_Desc;
		}

	protected void setItem(IPVDesc value)
		{
		m_Desc = value;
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

	public String getMimeType()
		{
		return getItem().getMimeType();
		}

	public String getLang()
		{
		return getItem().getLang();
		}

	public boolean hasLang()
		{
		return getItem().hasLang();
		}

	/**
	 * Reports the encoding stored on the wrapped description, which is independent of the encoding
	 * argument taken by the toXMLString and toXMLStream overloads.
	 */
	public String getEncoding()
		{
		return getItem().getEncoding();
		}

	public boolean hasEncoding()
		{
		return getItem().hasEncoding();
		}

	public String getContent()
		{
		return getItem().getContent();
		}

	/**
	 * The has-check and getContent both read the wrapped item, so each answer is current at the
	 * time of its own call.
	 */
	public boolean hasContent()
		{
		return getItem().hasContent();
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

	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
		{
		return getItem().getChildrenItems(comparator);
		}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> klass)
		{
		return getItem().getChildrenItems(klass);
		}

	/**
	 * Both the filter class and the comparator go straight to the wrapped item, which decides
	 * matching and order.
	 */
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> klass, Comparator<IPVIdentifiable> comparator)
		{
		return getItem().getChildrenItems(klass, comparator);
		}

	public Map<Object, Object> getCache()
		{
		return getItem().getCache();
		}

	/**
	 * Equality is the wrapped description's equals applied to the raw argument; a proxy passed in
	 * is not unwrapped first.
	 */
	@Override
	public boolean equals(Object value)
		{
		return getItem().equals(value);
		}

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
	 * Fills the caller's buffer through the wrapped item using the named encoding; an
	 * UnsupportedEncodingException it throws propagates unchanged.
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
