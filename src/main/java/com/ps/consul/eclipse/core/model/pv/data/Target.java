/*
 * Represents a model node that holds an identifier, an optional restriction identifier and text
 * content. The identifiers are stored as strings and rebuilt as ID objects on every read. It reads
 * and writes a cm:target XML element through DOM nodes, string buffers and byte streams, and can
 * copy its state from another identifiable. fromXML and fromObject both snapshot the current state
 * through the factory, wipe it with clear, load the new values and then, when the parent is a
 * Relation, pass the new and old targets to refreshTarget. The parent link and a lazily built
 * cache are held here, and dispose clears both.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalTarget;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@jsClass
public class Target extends InternalTarget
{
	
	/**
	 * Holds the ID's string form; the empty-ID string means "no id" to hasID, while null makes
	 * getID return null.
	 */
	private String m_ID = ID.EMPTY.toString();
	/**
	 * A null restriction reads back as ID.EMPTY from getRestrictionID, never as null.
	 */
	private String m_RestrictionID = null;
	private String m_Content = "";
	
	
	/**
	 * Stored as Object and cast on read in getParentContainer; it is assigned only by
	 * setParentContainer and dispose.
	 */
	private Object m_Parent = null;
	/**
	 * Built on the first getCache call and dropped by reset, so entries last only until the next
	 * reset, clear or dispose.
	 */
	private Map<Object, Object> m_Cache = null;
	
	
	
	
	/**
	 * Delegates with a freshly made ID, which the next constructor keeps unless it equals
	 * ID.EMPTY.
	 */
	public Target() {
		this(new ID());
	}
	
	/**
	 * A null or empty id is replaced by a new ID, so this path never leaves m_ID null.
	 */
	public Target(ID id) {
		super();
		if (id != null && !id.equals(ID.EMPTY)) {
			setID(id);
		} else {
			setID(new ID());
		}
	}
	
	/**
	 * Assigns fields directly rather than through the ID constructor, so a null id on the copy
	 * stays null here instead of being regenerated.
	 */
	public Target(IPVTarget copy) {
		super();
		if (copy.getID() != null) {
			m_ID = copy.getID().toString();
		} else {
			m_ID = null;
		}
		if (copy.getRestrictionID() != null) {
			m_RestrictionID = copy.getRestrictionID().toString();
		} else {
			m_RestrictionID = null;
		}
		m_Content = copy.getContent();
	}
	
	/**
	 * The restriction and content are applied only when non-empty, so passing ID.EMPTY or ""
	 * leaves the defaults of a null restriction and "" content.
	 */
	public Target(ID id, ID restrictionID, String content) {
		this(id);
		if (restrictionID != null && !restrictionID.equals(ID.EMPTY)) {
			setRestrictionID(restrictionID);
		}
		if (content != null && !content.equals("")) {
			setContent(content);
		}
	}
	
	/**
	 * No parent is set yet, so the refreshTarget step at the end of fromXML does not run for this
	 * constructor.
	 */
	public Target(Node node) {
		super();
		fromXML(node);
	}
	
	
	
	@Override
	@jsMethod
	public ID getID() {
		// Each call builds a new ID object, so callers cannot change the stored value through the
		// result.
		ID res = null;
		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}
	
	@Override
	@jsMethod
	public ID setID(ID value) {
		// Like the other setters, this returns the previous value so the caller can restore or
		// compare it.
		ID ret = getID();
		if (value != null) {
			m_ID = value.toString();
		} else {
			m_ID = null;
		}
		return ret;
	}
	/**
	 * Returns false for both null and the empty-ID string; the XML writers then omit the id
	 * attribute, and fromXML assigns a fresh ID.
	 */
	protected boolean hasID() {
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}
	
	@Override
	@jsMethod
	public ID getRestrictionID() {
		return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
	}
	
	@Override
	@jsMethod
	public ID setRestrictionID(ID value) {
		// Because getRestrictionID never returns null, a previously unset restriction is reported
		// as ID.EMPTY.
		ID ret = getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		} else {
			m_RestrictionID = null;
		}
		return ret;
	}
	
	@Override
	@jsMethod
	public boolean hasRestrictionID() {
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}
	
	@Override
	@jsMethod
	public ID unsetRestrictionID() {
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}
	
	@Override
	@jsMethod
	public String getContent() {
		return m_Content;
	}
	
	@Override
	@jsMethod
	public String setContent(String value) {
		String ret = getContent();
		if (value != null) {
			m_Content = value;
		} else {
			m_Content = null;
		}
		return ret;
	}
	/**
	 * Returns false for null or ""; the XML writers then emit no text between the tags.
	 */
	protected boolean hasContent() {
		if (m_Content != null && !m_Content.equals("")) {
			return true;
		}
		return false;
	}
	
	
	
	@Override
	@jsMethod
	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}
	
	/**
	 * reset drops the cache first, then the fields return to their constructor defaults; the
	 * parent link is left in place.
	 */
	@Override
	protected void clear() {
		super.clear();
		reset();
		
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Content = "";
	}
	
	@Override
	public void reset() {
		super.reset();
		clearCache();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
	}
	
	/**
	 * clear already runs reset, so the parent is the only extra state dropped here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		clear();
		m_Parent = null;
	}
	
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}
	
	/**
	 * Synchronized on the instance so that concurrent first calls share one map, and the map
	 * itself is wrapped for synchronized access.
	 */
	public synchronized Map<Object, Object> getCache() {
		if (m_Cache == null) {
			m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
		}
		return m_Cache;
	}
	
	
	/**
	 * The depot and the model both come from the parent, so both are null until a parent is set.
	 */
	@Override
	public IPVDepot getDepot() {
		IPVDepot depot = null;
		depot = (getParentContainer() != null) ? getParentContainer().getDepot() : null;
		return depot;
	}
	
	@Override
	@jsMethod
	public IPVModel getModelContainer() {
		IPVModel model = (getParentContainer() != null) ? getParentContainer().getModelContainer() : null;
		return model;
	}
	
	@Override
	@jsMethod
	public IPVIdentifiable getParentContainer() {
		IPVIdentifiable parent = null;
		parent = (IPVIdentifiable) m_Parent;
		return parent;
	}
	
	/**
	 * Setting the parent triggers refresh, which here only runs the superclass refresh.
	 */
	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;
		refresh();
	}
	
	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems() {
		// Each call builds a new list, so sorting it in the comparator overloads does not affect
		// later calls.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}
	
	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems();
		Collections.sort(children, comparator);
		return children;
	}
	
	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}
	
	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		Collections.sort(children, comparator);
		return children;
	}
	
	/**
	 * When the superclass has no container ID, this asks the parent, but only if the parent is a
	 * BaseIdentifiable; the lookup can climb several levels this way.
	 */
	@Override
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable) {
				ret = ((BaseIdentifiable) parent).getObjectContainerID();
			}
		}
		return ret;
	} 
	/**
	 * The id is copied from any identifiable, but the restriction and content come only from an
	 * IPVTarget; otherwise they stay at the cleared defaults, and the Relation is not notified.
	 */
	@Override
	public void fromObject(IPVIdentifiable object)
	{
		IPVIdentifiable container = getParentContainer();
		// The snapshot must be taken before clear, so that refreshTarget receives the prior
		// values.
		Target old = getFactory().newTarget(this);
		clear();
		
		if (object.getID() != null) {
			m_ID = object.getID().toString();
		} else {
			m_ID = null;
		}
		
		if (object instanceof IPVTarget) {
			IPVTarget copy = (IPVTarget) object;
			if (copy.getRestrictionID() != null) {
				m_RestrictionID = copy.getRestrictionID().toString();
			} else {
				m_RestrictionID = null;
			}
			m_Content = copy.getContent();
			
			if (container != null && container instanceof Relation) {
				((Relation) container).refreshTarget(this, old);
			}
		}
	}
	
	@Override
	public void toXML(Node parent)
	{
		Node child = null;
		// A Document gets cm:target as its namespaced root; any other node gets a child created by
		// NodeEx with the same namespace and the cm prefix.
		if (parent instanceof Document) {
			child = ((Document) parent).createElementNS(
					ModelConstants.MODEL_NAMESPACE, 
					"cm:target");
			parent.appendChild(child);
		} else {
			child = NodeEx.createChildNode(parent, "target", ModelConstants.MODEL_NAMESPACE, "cm");
		}
		
		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID().toString());
		}
		
		if (hasRestrictionID()) {
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		}
		if (hasContent()) {
			NodeEx.setContent(child, getContent());
		}
	}
	/**
	 * The namespace declaration is added only when the buffer starts empty, that is, when this
	 * element is the first output. Appended to existing text, the element relies on an enclosing
	 * declaration of cm.
	 */
	@Override
	public void toXMLString(StringBuffer buffer)
	{
		boolean empty = (buffer.length() == 0);
		buffer.append("<cm:target");
		if (empty) {
			buffer.append(" xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\"");
			empty = false;
		}
		
		if (hasID()) {
			buffer.append(" cm:id=\"" + getID().toString() + "\"");
		}
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"" + getRestrictionID().toString() + "\"");
		}
		
		buffer.append(">");
		if (hasContent()) {
			// The content is escaped into the buffer so that markup characters cannot break the
			// element.
			XMLString.escape(getContent(), buffer);
		}
		buffer.append("</cm:target>\n");
	}
	/**
	 * When the buffer starts empty, it also receives an XML declaration naming the given encoding.
	 * An unknown encoding name throws UnsupportedEncodingException.
	 */
	@Override
	public void toXMLString(StringBuffer buffer, String encoding)
		throws UnsupportedEncodingException
	{
		boolean empty = (buffer.length() == 0);
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		}
		
		buffer.append("<cm:target");
		if (empty) {
			buffer.append(" xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\"");
			empty = false;
		}
		
		if (hasID()) {
			buffer.append(" cm:id=\"" + getID().toString() + "\"");
		}
		
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"" + getRestrictionID().toString() + "\"");
		}
		
		buffer.append(">");
		if (hasContent()) {
			// The content is encoded to bytes in the given encoding and decoded back before it is
			// escaped.
			XMLString.escape(new String(getContent().getBytes(encoding), encoding), buffer);
		}
		buffer.append("</cm:target>\n");
	}
	/**
	 * Writes no namespace declaration or XML header, and converts each piece with the platform
	 * default charset.
	 */
	@Override
	public void toXMLStream(OutputStream stream) throws IOException
	{
		boolean empty = false;
		stream.write(("<cm:target").getBytes());
		if (empty) {
			stream.write((" xmlns:cm=\"").getBytes());
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		
		if (hasID()) {
			stream.write((" cm:id=\"").getBytes());
			stream.write((getID().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		
		if (hasRestrictionID()) {
			stream.write((" cm:restriction=\"").getBytes());
			stream.write((getRestrictionID().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		
		stream.write((">").getBytes());
		
		if (hasContent()) {
			stream.write(XMLString.escape(getContent()).getBytes());
		}
		stream.write(("</cm:target>\n").getBytes());
		
	}
	/**
	 * Same output as the stream writer above, but every piece is converted with the named
	 * encoding.
	 */
	@Override
	public void toXMLStream(OutputStream stream, String encoding)
		throws IOException
	{
		boolean empty = false;
		if (empty) {
			stream.write(("<?xml version=\"1.0\" encoding=\"").getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		
		stream.write(("<cm:target").getBytes(encoding));
		if (empty) {
			stream.write((" xmlns:cm=\"").getBytes(encoding));
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		
		if (hasID()) {
			stream.write((" cm:id=\"").getBytes(encoding));
			stream.write((getID().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		
		if (hasRestrictionID()) {
			stream.write((" cm:restriction=\"").getBytes(encoding));
			stream.write((getRestrictionID().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		
		stream.write((">").getBytes(encoding));
		
		if (hasContent()) {
			stream.write(XMLString.escape(getContent()).getBytes(encoding));
		}
		stream.write(("</cm:target>\n").getBytes(encoding));
		
	}
	
	/**
	 * The parent is captured before clear, and the old state is snapshotted, so the owning
	 * Relation can be refreshed with both targets.
	 */
	@Override
	public void fromXML(Node parent)
	{
		IPVIdentifiable container = getParentContainer();
		Target old = getFactory().newTarget(this);
		clear();
		
		if (parent != null) {
			Node node = parent;
			if (parent instanceof Document) {
				// For a whole Document, the attributes and content are read from its root element.
				node = ((Document) parent).getDocumentElement();
			}
			
			NodeEx parentEx = new NodeEx(node);
            String idValue = parentEx.getAttribute("id");
            // An empty attribute value is treated as absent, so the cleared defaults remain in
            // place.
            if (!"".equals(idValue)) {
                setID(new ID(idValue));
            }
            String restrictionValue = parentEx.getAttribute("restriction");
            if (!"".equals(restrictionValue)) {
                setRestrictionID(new ID(restrictionValue));
            }
			String content = parentEx.getContent();
			// The content is set even when it is empty, which replaces the "" default with
			// whatever NodeEx returns.
			setContent(content);
			
			// A node with no usable id still ends up with a fresh ID. With a null node, however,
			// the cleared empty-ID string remains.
			if (!hasID()) {
				setID(new ID());
			}
		}
		
		// This notification runs even when the node was null, passing the cleared target and its
		// prior snapshot.
		if (container != null && container instanceof Relation) {
			((Relation) container).refreshTarget(this, old);
		}
	}
	
	
	
}
