/*
 * Wraps an IPVIdentifiable so it can be used as an InternalIdentifiable, forwarding each call to
 * the stored instance. Methods declared on IPVIdentifiable are called directly. The rest cast the
 * wrapped object to BaseIdentifiable with no type test, so there is no fallback path: every such
 * call needs that class.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalIdentifiable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class Identifiable extends InternalIdentifiable implements IPVIdentifiable {

	/**
	 * Wrapped instance, set once in the constructor from the same argument given to the
	 * superclass.
	 */
	private IPVIdentifiable	m_Object	= null;

	public Identifiable(IPVIdentifiable copy) {
		super (copy);
		m_Object = copy;
	}

	@Override
	public ID getID() {
		return m_Object.getID();
	}

	/**
	 * Precondition for this and each later BaseIdentifiable cast: the wrapped object must be a
	 * BaseIdentifiable, or the call throws ClassCastException. The ID returned is whatever the
	 * wrapped object's setID returns.
	 */
	@Override
	public ID setID(ID value) {
		return ((BaseIdentifiable) m_Object).setID(value);
	}

	@Override
	public ModelFactory getFactory() {
		return ((BaseIdentifiable) m_Object).getFactory();
	}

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
	 * synchronized locks this wrapper, not the wrapped object whose cache is returned.
	 */
	@Override
	public synchronized Map<Object, Object> getCache() {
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

	@Override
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

	@Override
	public void fromObject(IPVIdentifiable object) {
		((BaseIdentifiable) m_Object).fromObject(object);
	}

	/**
	 * Output goes through the interface, while fromXML below needs the BaseIdentifiable cast, so
	 * only reading depends on the concrete class.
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

	@Override
	public void fromXML(Node parent) {
		((BaseIdentifiable) m_Object).fromXML(parent);
	}

}
