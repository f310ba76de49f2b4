/*
 * Every method shown forwards to m_Object, the object given to the constructor. Reads go through
 * the IPVRestrictable interface, while writes, lifecycle calls, the container ID, fromObject and
 * fromXML go through a cast. So every change made through the wrapper lands on the wrapped object.
 * The wrapper's own inherited state is bypassed by all of these overrides, and setParentContainer
 * does nothing.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalRestrictable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Wraps an IPVRestrictable so its restriction ID can be changed whatever its concrete type. Like
 * Identifiable, methods outside the interface cast the wrapped object to BaseIdentifiable or
 * BaseRestrictable, so wrapping another implementation makes them throw ClassCastException.
 */
public class Restrictable extends InternalRestrictable implements IPVRestrictable {

	/**
	 * The target of every forwarded call. It is assigned only in the constructor, so one wrapper
	 * always stands for one object.
	 */
	private IPVRestrictable	m_Object	= null;

	/**
	 * The same object is passed to the superclass constructor and kept as the forwarding target.
	 */
	public Restrictable(IPVRestrictable copy) {
		super (copy);
		m_Object = copy;
	}

	@Override
	public ID getID() {
		return m_Object.getID();
	}

	@Override
	public ID setID(ID value) {
		// The new ID is set on the wrapped object itself, and the return value is whatever that
		// object's setter returns.
		return ((BaseIdentifiable) m_Object).setID(value);
	}

	@Override
	public boolean hasRestrictionID() {
		return m_Object.hasRestrictionID();
	}

	@Override
	public ID getRestrictionID() {
		return m_Object.getRestrictionID();
	}

	@Override
	public ID setRestrictionID(ID value) {
		// Lets a caller change the restriction ID of any Base-derived object without knowing its
		// concrete type, such as an element, relation or property.
		return ((BaseRestrictable) m_Object).setRestrictionID(value);
	}

	@Override
	public ID unsetRestrictionID() {
		// Removing the restriction also acts on the wrapped object, so hasRestrictionID then
		// reports the wrapped object's new state.
		return ((BaseRestrictable) m_Object).unsetRestrictionID();
	}

	@Override
	public ModelFactory getFactory() {
		// The factory belongs to the wrapped object, not to this wrapper's class.
		return ((BaseIdentifiable) m_Object).getFactory();
	}

	/**
	 * Reset, refresh and dispose all act on the wrapped object, so disposing the wrapper disposes
	 * that object.
	 */
	@Override
	public void reset() {
		((BaseIdentifiable) m_Object).reset();
	}

	@Override
	public void refresh() {
		((BaseIdentifiable) m_Object).refresh();
	}

	@Override
	public void dispose() {
		((BaseIdentifiable) m_Object).dispose();
	}

	/**
	 * Returns the wrapped object's cache, so entries stored through the wrapper are shared with
	 * it.
	 */
	@Override
	public Map<Object, Object> getCache() {
		return m_Object.getCache();
	}

	@Override
	public IPVDepot getDepot() {
		return m_Object.getDepot();
	}

	@Override
	public IPVModel getModelContainer() {
		return m_Object.getModelContainer();
	}

	/**
	 * The parent is read from the wrapped object, which is why the setter below can stay empty.
	 */
	@Override
	public IPVIdentifiable getParentContainer() {
		return m_Object.getParentContainer();
	}

	/**
	 * Empty because the parent is read only from the wrapped object.
	 */
	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
	}

	/**
	 * The child lists, including the sorted and class-filtered variants, are the ones the wrapped
	 * object builds.
	 */
	@Override
	public List<IPVIdentifiable> getChildrenItems() {
		return m_Object.getChildrenItems();
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(comparator);
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz) {
		return m_Object.getChildrenItems(clazz);
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz,
			Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(clazz, comparator);
	}

	@Override
	public ID getObjectContainerID() {
		return ((BaseIdentifiable) m_Object).getObjectContainerID();
	}

	/**
	 * Copies the given object's data into the wrapped object, not into the wrapper.
	 */
	@Override
	public void fromObject(IPVIdentifiable object) {
		((BaseIdentifiable) m_Object).fromObject(object);
	}

	/**
	 * Serialization writes the wrapped object, so the XML equals what serializing it directly
	 * would give.
	 */
	@Override
	public void toXML(Node parent) {
		m_Object.toXML(parent);
	}

	@Override
	public void toXMLString(StringBuffer buffer) {
		m_Object.toXMLString(buffer);
	}

	@Override
	public void toXMLString(StringBuffer buffer, String encoding)
			throws UnsupportedEncodingException {
		m_Object.toXMLString(buffer, encoding);
	}

	@Override
	public void toXMLStream(OutputStream stream) throws IOException {
		m_Object.toXMLStream(stream);
	}

	@Override
	public void toXMLStream(OutputStream stream, String encoding)
			throws IOException {
		m_Object.toXMLStream(stream, encoding);
	}

	/**
	 * Parsed data goes into the wrapped object.
	 */
	@Override
	public void fromXML(Node parent) {
		((BaseIdentifiable) m_Object).fromXML(parent);
	}

}
