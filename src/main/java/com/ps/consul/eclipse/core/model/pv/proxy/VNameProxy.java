/*
 * Wraps an IPVVName and forwards every interface call to it, so the proxy reads, navigates and
 * serializes exactly as the wrapped item does. All forwarding goes through getItem rather than the
 * field, so a subclass that overrides getItem, or a later setItem call, redirects every method at
 * once. With no item set, each forwarding method fails with a NullPointerException on its first
 * use.
 */
package com.ps.consul.eclipse.core.model.pv.proxy;

import com.ps.consul.eclipse.core.internal.model.compatibility.proxy.InternalVNameProxy;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class VNameProxy extends InternalVNameProxy implements IPVVName {

	/**
	 * Forwarding target; it holds null only if null was passed to the constructor or to setItem.
	 */
	private IPVVName m_VName = null;
	
	/**
	 * The given item becomes the target immediately; null is accepted here and only fails on the
	 * first forwarded call.
	 */
	public VNameProxy(IPVVName VName) {
		super();
		setItem(VName);
	}
	
	/**
	 * Every forwarding method below reads the target through this getter, so an override here
	 * changes where all of them delegate.
	 */
	@Override
	public IPVVName getItem() {
		return m_VName;
	}

	/**
	 * Protected, so only this class, its subclasses and its package can retarget the proxy;
	 * nothing here checks for null.
	 */
	protected void setItem(IPVVName VName) {
		m_VName = VName;
	}
	
	@Override
	public ID getID() {
		return getItem().getID();
	}

	@Override
	public ID getRestrictionID() {
		return getItem().getRestrictionID();
	}

	@Override
	public boolean hasRestrictionID() {
		return getItem().hasRestrictionID();
	}

	@Override
	public String getMimeType() {
		return getItem().getMimeType();
	}

	@Override
	public String getLang() {
		return getItem().getLang();
	}

	@Override
	public boolean hasLang() {
		return getItem().hasLang();
	}

	@Override
	public String getEncoding() {
		return getItem().getEncoding();
	}

	@Override
	public boolean hasEncoding() {
		return getItem().hasEncoding();
	}

	@Override
	public String getContent() {
		return getItem().getContent();
	}

	@Override
	public boolean hasContent() {
		return getItem().hasContent();
	}

	@Override
	public IPVDepot getDepot() {
		return getItem().getDepot();
	}

	@Override
	public IPVModel getModelContainer() {
		return getItem().getModelContainer();
	}

	@Override
	public IPVIdentifiable getParentContainer() {
		return getItem().getParentContainer();
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems() {
		return getItem().getChildrenItems();
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Comparator<IPVIdentifiable> comparator) {
		return getItem().getChildrenItems(comparator);
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz) {
		return getItem().getChildrenItems(clazz);
	}

	@Override
	public List<IPVIdentifiable> getChildrenItems(
			Class<? extends IPVIdentifiable> clazz,
			Comparator<IPVIdentifiable> comparator) {
		return getItem().getChildrenItems(clazz, comparator);
	}

	@Override
	public Map<Object, Object> getCache() {
		return getItem().getCache();
	}

	/**
	 * Equality and hashing come from the wrapped item: proxy.equals(x) answers whatever the item's
	 * equals says for x, and hashCode matches the item's, so a proxy and its item fall into the
	 * same hash bucket.
	 */
	@Override
	public boolean equals(Object object) {
		return getItem().equals(object);
	}

	@Override
	public int hashCode() {
		return getItem().hashCode();
	}

	/**
	 * Each serialization variant writes the wrapped item's XML with nothing added by the proxy,
	 * and exceptions from the encoding and stream variants pass straight through.
	 */
	@Override
	public void toXML(Node parent) {
		getItem().toXML(parent);
	}

	@Override
	public void toXMLString(StringBuffer buffer) {
		getItem().toXMLString(buffer);
	}

	@Override
	public void toXMLString(StringBuffer buffer, String encoding)
			throws UnsupportedEncodingException {
		getItem().toXMLString(buffer, encoding);
	}

	@Override
	public void toXMLStream(OutputStream stream) throws IOException {
		getItem().toXMLStream(stream);
	}

	@Override
	public void toXMLStream(OutputStream stream, String encoding)
			throws IOException {
		getItem().toXMLStream(stream, encoding);
	}
	
}
