/*
 * Wraps an existing script container so that it can be used through the InternalScriptContainer
 * base while calls go to the wrapped object. Script editing, lifecycle calls, fromObject, fromXML,
 * getFactory and getObjectContainerID act only when the wrapped object is a Restriction or a
 * Calculate. For any other type they do nothing, return null, or return ModelFactory.getInstance()
 * in the case of getFactory. Queries, cache, children, identity and XML output are forwarded with
 * no type check.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalScriptContainer;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ScriptContainer extends InternalScriptContainer implements IPVScriptContainer
{
	/**
	 * Set once in the constructor. The directly forwarded methods call it unconditionally, so it
	 * must be non-null.
	 */
	private IPVScriptContainer m_Object = null;
	
	/*--------------------------------------------------------------------------------
	 *                                                       Construction/Destruction 
	 *--------------------------------------------------------------------------------*/
	public ScriptContainer(IPVScriptContainer copy) {
		super(copy);
		
		// Holds the caller's instance itself rather than a copy, so edits made through this
		// wrapper change that instance.
		m_Object = copy;
	}
	
	/**
	 * Is silently ignored when the wrapped object is neither a Restriction nor a Calculate. Most
	 * mutating methods below use this same two-branch dispatch.
	 */
	public void 			refreshScript(IPVScript item, IPVScript old) {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).refreshScript(item, old);
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).refreshScript(item, old);
		}
		else return;
	}
	/**
	 * Returns whatever the wrapped container returns. It returns null without adding anything for
	 * an unsupported wrapped type, so callers must handle a null result.
	 */
	public Script			addScript(IPVScript item) {
		if( m_Object instanceof Restriction ) {
			return ((Restriction) m_Object).addScript(item);
		}
		else if( m_Object instanceof Calculate ) {
			return ((Calculate) m_Object).addScript(item);
		}
		else return null;
	}
	/**
	 * Passes prev through unchanged, so its meaning is whatever the wrapped container gives it.
	 * Returns null for unsupported wrapped types.
	 */
	public Script			addScript(IPVScript item, IPVScript prev) {
		if( m_Object instanceof Restriction ) {
			return ((Restriction) m_Object).addScript(item, prev);
		}
		else if( m_Object instanceof Calculate ) {
			return ((Calculate) m_Object).addScript(item, prev);
		}
		else return null;
	}
	public void 			moveScript(IPVScript item, IPVScript prev) {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).moveScript(item, prev);
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).moveScript(item, prev);
		}
		else return;
	}
	public void 			moveupScript(IPVScript item) {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).moveupScript(item);
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).moveupScript(item);
		}
		else return;
	}
	/**
	 * Returns null for unsupported wrapped types, so a null result does not always mean the item
	 * was absent.
	 */
	public Script			remScript(IPVScript item) {
		if( m_Object instanceof Restriction ) {
			return ((Restriction) m_Object).remScript(item);
		}
		else if( m_Object instanceof Calculate ) {
			return ((Calculate) m_Object).remScript(item);
		}
		else return null;
	}
	/**
	 * Unlike the editing methods above, script queries skip the Restriction/Calculate check and
	 * work for any wrapped IPVScriptContainer.
	 */
	public boolean  		hasScriptList() {
		return m_Object.hasScriptList();
	}
	public List<IPVScript> 	getScriptList() {
		return m_Object.getScriptList();
	}
	public boolean 			hasScriptWithID(ID value) {
		return m_Object.hasScriptWithID(value);
	}
	public IPVScript 		getScriptWithID(ID value) {
		return m_Object.getScriptWithID(value);
	}
	public IPVScript 		getFirstScript() {
		return m_Object.getFirstScript();
	}

	/**
	 * Falls back to the shared factory instance instead of null when the wrapped type is
	 * unsupported.
	 */
	public ModelFactory getFactory() {
		if( m_Object instanceof Restriction ) {
			return ((Restriction) m_Object).getFactory();
		}
		else if( m_Object instanceof Calculate ) {
			return ((Calculate) m_Object).getFactory();
		}
		else return ModelFactory.getInstance();
	}
		
	/*--------------------------------------------------------------------------------
	 *                                                                 Implementation 
	 *--------------------------------------------------------------------------------*/
	public void 		reset() {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).reset();
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).reset();
		}
		else return;
	}
	public void 		refresh() {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).refresh();
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).refresh();
		}
		else return;
	}
	public void 		dispose() {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).dispose();
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).dispose();
		}
		else return;
	}

	/**
	 * The lock is held on this wrapper, not on the wrapped object. The returned map is the wrapped
	 * object's own cache, so entries are shared with it.
	 */
	public synchronized Map<Object, Object> 	getCache() {
		return m_Object.getCache();
	}	
	public IPVDepot 			getDepot() {
		return m_Object.getDepot();
	}
	public IPVModel 			getModelContainer() {
		return m_Object.getModelContainer();
	}
	public IPVIdentifiable 		getParentContainer() {
		return m_Object.getParentContainer();
	}
	/**
	 * Does nothing. The parent is read from the wrapped object, so it cannot be changed through
	 * this wrapper.
	 */
	protected void 				setParentContainer(IPVIdentifiable parent) {
	}

	public List<IPVIdentifiable> getChildrenItems() {
		return m_Object.getChildrenItems();
	}
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(comparator);
	}

	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
		return m_Object.getChildrenItems(clazz);
	}	
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
		return m_Object.getChildrenItems(clazz, comparator);
	}
	
	/**
	 * Returns null for wrapped types other than Restriction and Calculate.
	 */
	public ID 					getObjectContainerID() {
		if( m_Object instanceof Restriction ) {
			return ((Restriction) m_Object).getObjectContainerID();
		}
		else if( m_Object instanceof Calculate ) {
			return ((Calculate) m_Object).getObjectContainerID();
		}
		else return null;
	}

	public void 		fromObject(IPVIdentifiable object) {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).fromObject(object);
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).fromObject(object);
		}
		else return;
	}
	/**
	 * Serialization is forwarded directly, so the XML produced is exactly that of the wrapped
	 * object.
	 */
	public void			toXML(Node parent) {
		m_Object.toXML(parent);
	}
	public void			toXMLString(StringBuffer buffer) {
		m_Object.toXMLString(buffer);
	}
	public void			toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
		m_Object.toXMLString(buffer, encoding);
	}
	public void			toXMLStream(OutputStream stream) throws IOException {
		m_Object.toXMLStream(stream);
	}
	public void			toXMLStream(OutputStream stream, String encoding) throws IOException {
		m_Object.toXMLStream(stream, encoding);
	}
	/**
	 * Unlike the toXML family, parsing goes through the type dispatch. An unsupported wrapped type
	 * can therefore be written out but not read back through this wrapper.
	 */
	public void 		fromXML(Node parent) {
		if( m_Object instanceof Restriction ) {
			((Restriction) m_Object).fromXML(parent);
		}
		else if( m_Object instanceof Calculate ) {
			((Calculate) m_Object).fromXML(parent);
		}
		else return;
	}
	
	@SuppressWarnings("rawtypes")
	public Object		getAdapter(Class adapter) {
		return m_Object.getAdapter(adapter);
	}
	
	/**
	 * The wrapper reports the same identity as the object it wraps.
	 */
	public ID			getID() {
		return m_Object.getID();
	}
}
