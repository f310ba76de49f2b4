/*
 * Forwards each IPVConstant call to a wrapped IPVConstant held in one field; the proxy itself
 * computes nothing. The target arrives in the constructor through setItem, and each forwarding
 * method reads it back through getItem(). All results, including content, parent links and XML
 * output, come from the wrapped constant at the time of the call.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalConstantProxy;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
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
 * PV Constant proxy.
 * @see {@link IPVConstant}
 */
public class ConstantProxy extends InternalConstantProxy implements IPVConstant
	{
	/**
	 * Set by the constructor; if it is null, any forwarded call fails with NullPointerException.
	 */
	private IPVConstant m_Constant = null;

	public ConstantProxy(IPVConstant value)
		{
		setItem(value);
		}

	@Override
	public IPVConstant getItem()
		{
		return m_Constant;
		}

	/**
	 * Replacing the target here changes what all later forwarded calls return, since none of them
	 * keeps an earlier result.
	 */
	protected void setItem(IPVConstant value)
		{
		m_Constant = value;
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

	/**
	 * Returns the wrapped constant's content string as it is; nothing is trimmed or converted
	 * here.
	 */
	public String getContent()
		{
		return getItem().getContent();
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

	/**
	 * The class filter is handed over unchanged, so which children match is decided by the wrapped
	 * constant.
	 */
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
	 * Delegates with the original argument, so equality is the wrapped constant's judgement of
	 * that argument rather than a comparison of two proxies.
	 */
	@Override
	public boolean equals(Object value)
		{
		return getItem().equals(value);
		}

	/**
	 * Taken from the wrapped item, keeping it consistent with the delegated equals.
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

	/**
	 * Writes the wrapped constant's XML to the given stream; the stream is neither flushed nor
	 * closed here, and an IOException passes straight through.
	 */
	public void toXMLStream(OutputStream out) throws IOException
		{
		getItem().toXMLStream(out);
		}

	public void toXMLStream(OutputStream out, String encoding) throws IOException
		{
		getItem().toXMLStream(out, encoding);
		}

	}
