/*
 * Wraps an existing IPVContentObject so it can be handled as an InternalContentObject, while every
 * call still acts on the wrapped instance. Calls declared on IPVContentObject go straight to the
 * stored reference. The other calls, from setContent to fromXML, test the wrapped object against
 * VName, Target, Constant, Script and Desc in that order and cast it to the first type that
 * matches. An object of none of these types gets a fallback value or no action.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalContentObject;
import com.ps.consul.eclipse.core.model.IPVContentObject;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ContentObject extends InternalContentObject implements IPVContentObject {

	/**
	 * Wrapped instance, set once in the constructor; every method below reads or changes state
	 * through it.
	 */
	private IPVContentObject	m_Object	= null;

	/**
	 * The argument goes to the superclass constructor and is also stored in m_Object, which all
	 * later calls use.
	 */
	public ContentObject(IPVContentObject copy) {
		super (copy);
		m_Object = copy;
	}

	@Override
	public String getContent() {
		return m_Object.getContent();
	}

	/**
	 * Returns whatever the matched type's setContent returns. If the wrapped object is none of the
	 * five listed types, nothing is set and null comes back, so a null result may come from the
	 * matched type or from this fallback.
	 */
	public String setContent(String value) {
		if (m_Object instanceof VName)
			return ((VName) m_Object).setContent(value);
		if (m_Object instanceof Target)
			return ((Target) m_Object).setContent(value);
		if (m_Object instanceof Constant)
			return ((Constant) m_Object).setContent(value);
		if (m_Object instanceof Script)
			return ((Script) m_Object).setContent(value);
		if (m_Object instanceof Desc)
			return ((Desc) m_Object).setContent(value);
		return null;
	}

	/**
	 * The fallback is the shared ModelFactory.getInstance() rather than null, so an unlisted type
	 * still yields a factory.
	 */
	public ModelFactory getFactory() {
		if (m_Object instanceof VName)
			return ((VName) m_Object).getFactory();
		if (m_Object instanceof Target)
			return ((Target) m_Object).getFactory();
		if (m_Object instanceof Constant)
			return ((Constant) m_Object).getFactory();
		if (m_Object instanceof Script)
			return ((Script) m_Object).getFactory();
		if (m_Object instanceof Desc)
			return ((Desc) m_Object).getFactory();
		return ModelFactory.getInstance();
	}

	/**
	 * reset, refresh, dispose, fromObject and fromXML share one pattern: an else-if chain runs the
	 * first matching type's method and does nothing, with no error, when the wrapped object
	 * matches none of them.
	 */
	public void reset() {
		if (m_Object instanceof VName)
			((VName) m_Object).reset();
		else if (m_Object instanceof Target)
			((Target) m_Object).reset();
		else if (m_Object instanceof Constant)
			((Constant) m_Object).reset();
		else if (m_Object instanceof Script)
			((Script) m_Object).reset();
		else if (m_Object instanceof Desc)
			((Desc) m_Object).reset();
	}

	public void refresh() {
		if (m_Object instanceof VName)
			((VName) m_Object).refresh();
		else if (m_Object instanceof Target)
			((Target) m_Object).refresh();
		else if (m_Object instanceof Constant)
			((Constant) m_Object).refresh();
		else if (m_Object instanceof Script)
			((Script) m_Object).refresh();
		else if (m_Object instanceof Desc)
			((Desc) m_Object).refresh();
	}

	public void dispose() {
		if (m_Object instanceof VName)
			((VName) m_Object).dispose();
		else if (m_Object instanceof Target)
			((Target) m_Object).dispose();
		else if (m_Object instanceof Constant)
			((Constant) m_Object).dispose();
		else if (m_Object instanceof Script)
			((Script) m_Object).dispose();
		else if (m_Object instanceof Desc)
			((Desc) m_Object).dispose();
	}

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

	/**
	 * Returns null when the wrapped object is none of the five types, the same fallback as
	 * setContent.
	 */
	public ID getObjectContainerID() {
		if (m_Object instanceof VName)
			return ((VName) m_Object).getObjectContainerID();
		if (m_Object instanceof Target)
			return ((Target) m_Object).getObjectContainerID();
		if (m_Object instanceof Constant)
			return ((Constant) m_Object).getObjectContainerID();
		if (m_Object instanceof Script)
			return ((Script) m_Object).getObjectContainerID();
		if (m_Object instanceof Desc)
			return ((Desc) m_Object).getObjectContainerID();
		return null;
	}

	public void fromObject(IPVIdentifiable object) {
		if (m_Object instanceof VName)
			((VName) m_Object).fromObject(object);
		else if (m_Object instanceof Target)
			((Target) m_Object).fromObject(object);
		else if (m_Object instanceof Constant)
			((Constant) m_Object).fromObject(object);
		else if (m_Object instanceof Script)
			((Script) m_Object).fromObject(object);
		else if (m_Object instanceof Desc)
			((Desc) m_Object).fromObject(object);
	}

	/**
	 * Writing XML goes through the interface for any implementation. fromXML below needs the type
	 * dispatch, so reading XML into an unlisted type does nothing even though writing it works.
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
		if (m_Object instanceof VName)
			((VName) m_Object).fromXML(parent);
		else if (m_Object instanceof Target)
			((Target) m_Object).fromXML(parent);
		else if (m_Object instanceof Constant)
			((Constant) m_Object).fromXML(parent);
		else if (m_Object instanceof Script)
			((Script) m_Object).fromXML(parent);
		else if (m_Object instanceof Desc)
			((Desc) m_Object).fromXML(parent);
	}

	@Override
	public Object getAdapter(Class adapter) {
		return m_Object.getAdapter(adapter);
	}

	@Override
	public ID getID() {
		return m_Object.getID();
	}

}
