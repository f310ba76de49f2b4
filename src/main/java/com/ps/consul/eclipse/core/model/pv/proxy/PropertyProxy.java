/*
 * Wraps an IPVProperty and forwards each call to it. These cover identity, type, the invisible,
 * inheritable, fixed and readonly flags, container, name and range, plus the value, constant,
 * calculate and description children. The constructor stores the wrapped property via setItem, and
 * each forwarding method fetches it through getItem(). The proxy holds no state beyond that
 * reference, so each answer reflects the wrapped property at call time. Where a list, a lookup by
 * ID and a first-item getter exist for the same kind of child, all three go to the same wrapped
 * instance.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalPropertyProxy;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * PV Property proxy.
 * @see {@link IPVProperty}
 */
public class PropertyProxy extends InternalPropertyProxy implements IPVProperty
	{
	/**
	 * Single reference to the wrapped property; when null, every forwarded call throws
	 * NullPointerException.
	 */
	private IPVProperty m_Property = null;

	/**
	 * Stores the argument as given, without a null check.
	 */
	public PropertyProxy(IPVProperty value)
		{
		setItem(value);
		}

	@Override
	public IPVProperty getItem()
		{
		return m_Property;
		}

	/**
	 * Lets a subclass retarget the proxy; calls made afterwards answer for the new property.
	 */
	protected void setItem(IPVProperty value)
		{
		m_Property = value;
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

	/**
	 * The four flags have no has-companions; each is read from the wrapped property on every call.
	 */
	public boolean isInvisible()
		{
		return getItem().isInvisible();
		}

	public boolean isInheritable()
		{
		return getItem().isInheritable();
		}

	public boolean isFixed()
		{
		return getItem().isFixed();
		}

	public boolean isReadonly()
		{
		return getItem().isReadonly();
		}

	public String getContainer()
		{
		return getItem().getContainer();
		}

	public boolean hasContainer()
		{
		return getItem().hasContainer();
		}

	public String getName()
		{
		return getItem().getName();
		}

	public boolean hasName()
		{
		return getItem().hasName();
		}

	/**
	 * The range string is returned as the wrapped property reports it; the proxy does not parse or
	 * check it.
	 */
	public String getRange()
		{
		return getItem().getRange();
		}

	public boolean hasRange()
		{
		return getItem().hasRange();
		}

	public boolean hasValueList()
		{
		return getItem().hasValueList();
		}

	public List<IPVValue> getValueList()
		{
		return getItem().getValueList();
		}

	public boolean hasValueWithID(ID value)
		{
		return getItem().hasValueWithID(value);
		}

	public IPVValue getValueWithID(ID value)
		{
		return getItem().getValueWithID(value);
		}

	public IPVValue getFirstValue()
		{
		return getItem().getFirstValue();
		}

	public boolean hasConstantList()
		{
		return getItem().hasConstantList();
		}

	@Override
	public List<IPVConstant> getConstantList()
		{
		return getItem().getConstantList();
		}

	@Override
	public boolean hasConstantWithID(ID value)
		{
		return getItem().hasConstantWithID(value);
		}

	@Override
	public IPVConstant getConstantWithID(ID value)
		{
		return getItem().getConstantWithID(value);
		}

	/**
	 * Which constant counts as first, and the result for an empty list, are up to the wrapped
	 * property.
	 */
	public IPVConstant getFirstConstant()
		{
		return getItem().getFirstConstant();
		}

	public boolean hasCalculateList()
		{
		return getItem().hasCalculateList();
		}

	@Override
	public List<IPVCalculate> getCalculateList()
		{
		return getItem().getCalculateList();
		}

	/**
	 * The lookup by ID is delegated, so repeated or missing IDs are handled by the wrapped
	 * property, not here.
	 */
	@Override
	public boolean hasCalculateWithID(ID value)
		{
		return getItem().hasCalculateWithID(value);
		}

	@Override
	public IPVCalculate getCalculateWithID(ID value)
		{
		return getItem().getCalculateWithID(value);
		}

	public IPVCalculate getFirstCalculate()
		{
		return getItem().getFirstCalculate();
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

	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
		{
		return getItem().getChildrenItems(comparator);
		}

	/**
	 * The class filter goes through unchanged; matching children are selected in the wrapped
	 * property.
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
	 * Delegates equality with the raw argument, so the wrapped property's equals decides the
	 * result.
	 */
	@Override
	public boolean equals(Object value)
		{
		return getItem().equals(value);
		}

	/**
	 * Mirrors the wrapped property's hash code to stay in line with the delegated equals.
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
	 * Writes through the wrapped property using the named encoding; the stream is not closed here
	 * and an IOException passes straight up.
	 */
	public void toXMLStream(OutputStream out, String encoding) throws IOException
		{
		getItem().toXMLStream(out, encoding);
		}
	}
