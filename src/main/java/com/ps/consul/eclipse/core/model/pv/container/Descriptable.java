/*
 * Wraps an existing IPVDescriptable so it can be handled as an InternalDescriptable, forwarding
 * each call to the stored instance. Queries declared on IPVDescriptable, such as the description
 * lookups, XML output and child listing, are called on it directly. Calls that change
 * descriptions, and the lifecycle calls, test the wrapped object against ConsulModel, Restriction,
 * Element, Relation, Property and Calculate in that order and cast it to the first type that
 * matches. An object of none of these types gets null, the shared factory or no action.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalDescriptable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class Descriptable extends InternalDescriptable implements IPVDescriptable {

	/**
	 * Wrapped instance, set once in the constructor; every method below reaches state only through
	 * it.
	 */
	private IPVDescriptable	m_Object	= null;

	/**
	 * The argument goes to the superclass constructor and is also stored in m_Object, which all
	 * later calls use.
	 */
	public Descriptable(IPVDescriptable copy) {
		super (copy);
		m_Object = copy;
	}

	/**
	 * Passes both descriptions unchanged to the first matching type. For an unlisted type the call
	 * is dropped without error.
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old) {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).refreshDesc(item, old);
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).refreshDesc(item, old);
		else if (m_Object instanceof Element)
			((Element) m_Object).refreshDesc(item, old);
		else if (m_Object instanceof Relation)
			((Relation) m_Object).refreshDesc(item, old);
		else if (m_Object instanceof Property)
			((Property) m_Object).refreshDesc(item, old);
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).refreshDesc(item, old);
	}
	
	/**
	 * Returns the Desc produced by the matched type, or null when the wrapped object matches none
	 * of the six types, so a null result may come from the matched type or from this fallback.
	 */
	public Desc addDesc(IPVDesc item) {
		if (m_Object instanceof ConsulModel)
			return ((ConsulModel) m_Object).addDesc(item);
		if (m_Object instanceof Restriction)
			return ((Restriction) m_Object).addDesc(item);
		if (m_Object instanceof Element)
			return ((Element) m_Object).addDesc(item);
		if (m_Object instanceof Relation)
			return ((Relation) m_Object).addDesc(item);
		if (m_Object instanceof Property)
			return ((Property) m_Object).addDesc(item);
		if (m_Object instanceof Calculate)
			return ((Calculate) m_Object).addDesc(item);
		return null;
	}

	/**
	 * Same dispatch order and null fallback as the one-argument form. prev is passed through
	 * unchanged, and the matched type alone decides what it does with it.
	 */
	public Desc addDesc(IPVDesc item, IPVDesc prev) {
		if (m_Object instanceof ConsulModel)
			return ((ConsulModel) m_Object).addDesc(item, prev);
		if (m_Object instanceof Restriction)
			return ((Restriction) m_Object).addDesc(item, prev);
		if (m_Object instanceof Element)
			return ((Element) m_Object).addDesc(item, prev);
		if (m_Object instanceof Relation)
			return ((Relation) m_Object).addDesc(item, prev);
		if (m_Object instanceof Property)
			return ((Property) m_Object).addDesc(item, prev);
		if (m_Object instanceof Calculate)
			return ((Calculate) m_Object).addDesc(item, prev);
		return null;
	}

	/**
	 * Unlike the add methods, this returns nothing, so a caller gets no sign that an unlisted type
	 * skipped the call.
	 */
	public void moveDesc(IPVDesc item, IPVDesc prev) {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).moveDesc(item, prev);
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).moveDesc(item, prev);
		else if (m_Object instanceof Element)
			((Element) m_Object).moveDesc(item, prev);
		else if (m_Object instanceof Relation)
			((Relation) m_Object).moveDesc(item, prev);
		else if (m_Object instanceof Property)
			((Property) m_Object).moveDesc(item, prev);
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).moveDesc(item, prev);
	}

	/**
	 * Only the item is passed on. The matched type alone decides what changes, and an unlisted
	 * type ignores the call.
	 */
	public void moveupDesc(IPVDesc item) {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).moveupDesc(item);
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).moveupDesc(item);
		else if (m_Object instanceof Element)
			((Element) m_Object).moveupDesc(item);
		else if (m_Object instanceof Relation)
			((Relation) m_Object).moveupDesc(item);
		else if (m_Object instanceof Property)
			((Property) m_Object).moveupDesc(item);
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).moveupDesc(item);
	}

	/**
	 * Returns the matched type's result or null for an unlisted type. As with addDesc, null alone
	 * does not tell these two cases apart.
	 */
	public Desc remDesc(IPVDesc item) {
		if (m_Object instanceof ConsulModel)
			return ((ConsulModel) m_Object).remDesc(item);
		if (m_Object instanceof Restriction)
			return ((Restriction) m_Object).remDesc(item);
		if (m_Object instanceof Element)
			return ((Element) m_Object).remDesc(item);
		if (m_Object instanceof Relation)
			return ((Relation) m_Object).remDesc(item);
		if (m_Object instanceof Property)
			return ((Property) m_Object).remDesc(item);
		if (m_Object instanceof Calculate)
			return ((Calculate) m_Object).remDesc(item);
		return null;
	}

	/**
	 * The queries from here to getFirstDesc are declared on IPVDescriptable and go straight to the
	 * wrapped object, so they work for any implementation, listed or not. They see changes made
	 * through the dispatched methods above, because both paths act on the same m_Object.
	 */
	public boolean hasDescList() {
		return m_Object.hasDescList();
	}

	public List<IPVDesc> getDescList() {
		return m_Object.getDescList();
	}

	public boolean hasDescWithID(ID value) {
		return m_Object.hasDescWithID(value);
	}

	public IPVDesc getDescWithID(ID value) {
		return m_Object.getDescWithID(value);
	}

	public IPVDesc getFirstDesc() {
		return m_Object.getFirstDesc();
	}

	/**
	 * Falls back to ModelFactory.getInstance() rather than null, so an unlisted type still yields
	 * a factory.
	 */
	public ModelFactory getFactory() {
		if (m_Object instanceof ConsulModel)
			return ((ConsulModel) m_Object).getFactory();
		if (m_Object instanceof Restriction)
			return ((Restriction) m_Object).getFactory();
		if (m_Object instanceof Element)
			return ((Element) m_Object).getFactory();
		if (m_Object instanceof Relation)
			return ((Relation) m_Object).getFactory();
		if (m_Object instanceof Property)
			return ((Property) m_Object).getFactory();
		if (m_Object instanceof Calculate)
			return ((Calculate) m_Object).getFactory();
		return ModelFactory.getInstance();
	}

	/**
	 * reset, refresh, dispose, fromObject and fromXML use the same else-if chain. Each does
	 * nothing when the wrapped object matches none of the six types.
	 */
	public void reset() {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).reset();
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).reset();
		else if (m_Object instanceof Element)
			((Element) m_Object).reset();
		else if (m_Object instanceof Relation)
			((Relation) m_Object).reset();
		else if (m_Object instanceof Property)
			((Property) m_Object).reset();
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).reset();
	}

	public void refresh() {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).refresh();
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).refresh();
		else if (m_Object instanceof Element)
			((Element) m_Object).refresh();
		else if (m_Object instanceof Relation)
			((Relation) m_Object).refresh();
		else if (m_Object instanceof Property)
			((Property) m_Object).refresh();
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).refresh();
	}

	public void dispose() {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).dispose();
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).dispose();
		else if (m_Object instanceof Element)
			((Element) m_Object).dispose();
		else if (m_Object instanceof Relation)
			((Relation) m_Object).dispose();
		else if (m_Object instanceof Property)
			((Property) m_Object).dispose();
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).dispose();
	}

	public synchronized Map<Object, Object> getCache() {
		return m_Object.getCache();
	}

	public IPVDepot getDepot() {
		return m_Object.getDepot();
	}

	public IPVModel getModelContainer() {
		return m_Object.getModelContainer();
	}

	public IPVIdentifiable getParentContainer() {
		return m_Object.getParentContainer();
	}

	/**
	 * Empty override: a parent set through the wrapper is not recorded here, and
	 * getParentContainer keeps returning the wrapped object's parent.
	 */
	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
	}

	public List<IPVIdentifiable> getChildrenItems() {
		return m_Object.getChildrenItems();
	}

	public List<IPVIdentifiable> getChildrenItems(
			Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(comparator);
	}

	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz) {
		return m_Object.getChildrenItems(clazz);
	}

	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz,
			Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(clazz, comparator);
	}

	/**
	 * Returns null when the wrapped object is none of the six types.
	 */
	public ID getObjectContainerID() {
		if (m_Object instanceof ConsulModel)
			return ((ConsulModel) m_Object).getObjectContainerID();
		if (m_Object instanceof Restriction)
			return ((Restriction) m_Object).getObjectContainerID();
		if (m_Object instanceof Element)
			return ((Element) m_Object).getObjectContainerID();
		if (m_Object instanceof Relation)
			return ((Relation) m_Object).getObjectContainerID();
		if (m_Object instanceof Property)
			return ((Property) m_Object).getObjectContainerID();
		if (m_Object instanceof Calculate)
			return ((Calculate) m_Object).getObjectContainerID();
		return null;
	}

	public void fromObject(IPVIdentifiable object) {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).fromObject(object);
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).fromObject(object);
		else if (m_Object instanceof Element)
			((Element) m_Object).fromObject(object);
		else if (m_Object instanceof Relation)
			((Relation) m_Object).fromObject(object);
		else if (m_Object instanceof Property)
			((Property) m_Object).fromObject(object);
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).fromObject(object);
	}

	/**
	 * Writing XML goes through the interface for any implementation. fromXML below needs the type
	 * dispatch, so reading into an unlisted type does nothing while writing still works.
	 */
	public void toXML(Node parent) {
		m_Object.toXML(parent);
	}

	public void toXMLString(StringBuffer buffer) {
		m_Object.toXMLString(buffer);
	}

	public void toXMLString(StringBuffer buffer, String encoding)
			throws UnsupportedEncodingException {
		m_Object.toXMLString(buffer, encoding);
	}

	public void toXMLStream(OutputStream stream) throws IOException {
		m_Object.toXMLStream(stream);
	}

	public void toXMLStream(OutputStream stream, String encoding)
			throws IOException {
		m_Object.toXMLStream(stream, encoding);
	}

	public void fromXML(Node parent) {
		if (m_Object instanceof ConsulModel)
			((ConsulModel) m_Object).fromXML(parent);
		else if (m_Object instanceof Restriction)
			((Restriction) m_Object).fromXML(parent);
		else if (m_Object instanceof Element)
			((Element) m_Object).fromXML(parent);
		else if (m_Object instanceof Relation)
			((Relation) m_Object).fromXML(parent);
		else if (m_Object instanceof Property)
			((Property) m_Object).fromXML(parent);
		else if (m_Object instanceof Calculate)
			((Calculate) m_Object).fromXML(parent);
	}

	/**
	 * getAdapter and getID are forwarded, so the wrapper reports the wrapped object's identity and
	 * adapters, not its own.
	 */
	public Object getAdapter(Class adapter) {
		return m_Object.getAdapter(adapter);
	}

	public ID getID() {
		return m_Object.getID();
	}

}
