/*
 * Holds one MIME-typed description (ID, optional restriction ID, MIME type, language, encoding and
 * text content) as a model item that sits under a parent container and has no children of its own.
 * Values are stored as strings and turned into ID objects only when read, so each ID getter
 * returns a new instance. The item is converted to and from XML: as a DOM element, as text in a
 * StringBuffer, or as bytes on an OutputStream. Each attribute is written only when its has-check
 * passes. fromXML and fromObject snapshot the current state through the model factory, clear it,
 * reload it, and then pass the new state and the snapshot to an Element parent so the parent can
 * update itself.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalVName;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.PooledString;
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
public class VName extends InternalVName
{
	/**
	 * Starts as the empty ID's string form, so hasID() is false until a real ID is set.
	 */
	private String m_ID = ID.EMPTY.toString();
	private String m_RestrictionID = null;
	/**
	 * The only optional text field that defaults to "" instead of null, and getMimeType returns it
	 * without substitution, so it can return null after setMimeType(null).
	 */
	private String m_MimeType = "";
	private String m_Lang = null;
	private String m_Encoding = null;
	private String m_Content = null;
	/**
	 * Kept as Object and cast on read in getParentContainer; clear() leaves it alone and only
	 * dispose() drops it.
	 */
	private Object m_Parent = null;
	/**
	 * Created lazily by getCache and discarded by clearCache, so each reset starts with an empty
	 * cache.
	 */
	private Map<Object,Object> m_Cache = null;
	
	public VName()
	{
		this(new ID());
	}
	
	/**
	 * A null or empty ID is replaced with a newly created ID, so this constructor never leaves the
	 * item without an ID.
	 */
	public VName(ID id)
	{
		if (id == null || id.equals(ID.EMPTY)) {
			setID(new ID());
		}
		else {
			setID(id);
		}
	}
	
	/**
	 * Copies values straight into the fields without pooling and without the parent or cache. A
	 * source whose getRestrictionID returns the empty ID stores that ID's string, which
	 * hasRestrictionID still treats as absent.
	 */
	public VName(IPVVName copy)
	{
		if (copy.getID() != null) {
			m_ID = copy.getID().toString();
		}
		else {
			m_ID = null;
		}
		if (copy.getRestrictionID() != null) {
			m_RestrictionID = copy.getRestrictionID().toString();
		}
		else {
			m_RestrictionID = null;
		}
		m_MimeType = copy.getMimeType();
		m_Lang = copy.getLang();
		m_Encoding = copy.getEncoding();
		m_Content = copy.getContent();
	}
	
	/**
	 * Null or empty arguments are skipped so the field defaults remain. For example, (null, null,
	 * "text/plain", "", null, "x") gets a fresh ID, MIME type "text/plain", no language and
	 * content "x".
	 */
	public VName(ID id, ID restrictionid, String mimetype, String lang, String encoding, String content)
	{
		this(id);
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY)) {
			setRestrictionID(restrictionid);
		}
		if (mimetype != null && !mimetype.equals("")) {
			setMimeType(mimetype);
		}
		if (lang != null && !lang.equals("")) {
			setLang(lang);
		}
		if (encoding != null && !encoding.equals("")) {
			setEncoding(encoding);
		}
		if (content != null && !content.equals("")) {
			setContent(content);
		}
	}
	
	/**
	 * No parent is set yet, so the parent refresh at the end of fromXML is skipped here.
	 */
	public VName(Node node)
	{
		fromXML(node);
	}
	
	/**
	 * Returns null when the stored ID string is null, for example after setID(null) or after
	 * copying from an object without an ID.
	 */
	public @jsMethod ID getID()
	{
		ID res = null;
		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}

	/**
	 * Like the other setters, returns the previous value as its getter reports it, captured before
	 * the field changes.
	 */
	public @jsMethod ID setID(ID value)
	{
		ID ret = getID();
		if (value != null) {
			m_ID = value.toString();
		}
		else {
			m_ID = null;
		}
		return ret;
	}
	
	protected boolean hasID()
	{
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}
	
	public @jsMethod ID getRestrictionID()
	{
		// A missing restriction reads as ID.EMPTY rather than null, so callers can call toString()
		// on the result without a null check.
		return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	public @jsMethod ID setRestrictionID(ID value)
	{
		ID ret = getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		}
		else {
			m_RestrictionID = null;
		}
		return ret;
	}
	
	public @jsMethod boolean hasRestrictionID()
	{
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

	public @jsMethod ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	public @jsMethod String getMimeType()
	{
		return m_MimeType;
	}

	public @jsMethod String setMimeType(String value)
	{
		String ret = getMimeType();
		if (value != null) {
			m_MimeType = PooledString.pool(value);
		}
		else {
			m_MimeType = null;
		}
		return ret;
	}
	
	protected boolean hasMimeType()
	{
		if (m_MimeType != null && !m_MimeType.equals("")) {
			return true;
		}
		return false;
	}
	
	public @jsMethod String getLang()
	{
		// Null is reported as "", so a caller cannot tell an unset language from an empty one; use
		// hasLang for that.
		return m_Lang != null ? m_Lang : "";
	}

	public @jsMethod String setLang(String value)
	{
		String ret = getLang();
		if (value != null) {
			m_Lang = PooledString.pool(value);
		}
		else {
			m_Lang = null;
		}
		return ret;
	}
	
	public @jsMethod boolean hasLang()
	{
		if (m_Lang != null && !m_Lang.equals("")) {
			return true;
		}
		return false;
	}

	public @jsMethod String unsetLang()
	{
		String ret = getLang();
		m_Lang = null;
		return ret;
	}

	public @jsMethod String getEncoding()
	{
		return m_Encoding != null ? m_Encoding : "";
	}

	public @jsMethod String setEncoding(String value)
	{
		String ret = getEncoding();
		if (value != null) {
			m_Encoding = PooledString.pool(value);
		}
		else {
			m_Encoding = null;
		}
		return ret;
	}
	
	public @jsMethod boolean hasEncoding()
	{
		if (m_Encoding != null && !m_Encoding.equals("")) {
			return true;
		}
		return false;
	}

	public @jsMethod String unsetEncoding()
	{
		String ret = getEncoding();
		m_Encoding = null;
		return ret;
	}

	public @jsMethod String getContent()
	{
		return m_Content != null ? m_Content : "";
	}

	/**
	 * Unlike the other string setters, the content is stored without pooling.
	 */
	public @jsMethod String setContent(String value)
	{
		String ret = getContent();
		if (value != null) {
			m_Content = value;
		}
		else {
			m_Content = null;
		}
		return ret;
	}
	
	public @jsMethod boolean hasContent()
	{
		if (m_Content != null && !m_Content.equals("")) {
			return true;
		}
		return false;
	}

	public @jsMethod String unsetContent()
	{
		String ret = getContent();
		m_Content = null;
		return ret;
	}

	public @jsMethod ModelFactory getFactory()
	{
		return ModelFactory.getInstance();
	}

	/**
	 * Resets every value field to the same defaults as the field initializers and empties the
	 * cache through reset(), but keeps the parent link.
	 */
	protected void clear()
	{
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_MimeType = "";
		m_Lang = null;
		m_Encoding = null;
		m_Content = null;
	}

	public void reset()
	{
		super.reset();
		clearCache();
	}
	
	public void refresh()
	{
		super.refresh();
	}
	
	public void dispose()
	{
		super.dispose();
		
		clear();
		m_Parent = null;
	}
	
	/**
	 * Synchronized on this instance, like getCache, so that dropping the map cannot interleave
	 * with its lazy creation.
	 */
	private synchronized void clearCache()
	{
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}
	
	/**
	 * The map is wrapped with Collections.synchronizedMap, so single calls on it are synchronized
	 * even outside this lock.
	 */
	public synchronized Map<Object,Object> getCache()
	{
		if (m_Cache == null) {
			m_Cache = Collections.synchronizedMap(new HashMap<Object,Object>());
		}
		return m_Cache;
	}

	/**
	 * Resolves through the parent container and returns null when the item has no parent.
	 */
	public IPVDepot getDepot()
	{
		IPVDepot depot = null;
		depot = getParentContainer() != null ? getParentContainer().getDepot() : null;
		return depot;
	}

	public @jsMethod IPVModel getModelContainer()
	{
		IPVModel model = getParentContainer() != null ? getParentContainer().getModelContainer() : null;
		return model;
	}

	public @jsMethod IPVIdentifiable getParentContainer()
	{
		IPVIdentifiable parent = null;
		parent = (IPVIdentifiable)m_Parent;
		return parent;
	}

	/**
	 * Calls refresh() after storing the parent, so the refresh runs against the new parent.
	 */
	protected void setParentContainer(IPVIdentifiable parent)
	{
		m_Parent = parent;
		refresh();
	}

	public @jsMethod List<IPVIdentifiable> getChildrenItems()
	{
		// Builds a new SingletonList on every call and adds nothing to it here.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}

	public @jsMethod List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
	{
		List<IPVIdentifiable> children = getChildrenItems();
		// Sorts the freshly built list, so the order is not kept between calls.
		Collections.sort(children, comparator);
		return children;
	}

	public @jsMethod List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
	{
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}

	public @jsMethod List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
	{
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		Collections.sort(children, comparator);
		return children;
	}

	/**
	 * When the base class has no container ID, the parent's ID is used, but only if the parent is
	 * a BaseIdentifiable; otherwise the result stays null.
	 */
	public ID getObjectContainerID()
	{
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable) {
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
			}
		}
		return ret;
	}

	public void fromObject(IPVIdentifiable object)
	{
		// The parent and a factory copy of the current state are captured before clear(), because
		// the copy is what the parent receives as the old value.
		IPVIdentifiable container = getParentContainer();
		VName old = getFactory().newVName(this);
		clear();

		if (object.getID() != null) {
			m_ID = object.getID().toString();
		}
		else {
			m_ID = null;
		}
		// Only an IPVVName source supplies the remaining fields and triggers the parent refresh.
		// Any other object leaves them at their cleared defaults and takes only its ID.
		if (object instanceof IPVVName) {
			IPVVName copy = (IPVVName)object;
			if (copy.getRestrictionID() != null) {
				m_RestrictionID = copy.getRestrictionID().toString();
			}
			else {
				m_RestrictionID = null;
			}
			m_MimeType = copy.getMimeType();
			m_Lang = copy.getLang();
			m_Encoding = copy.getEncoding();
			m_Content = copy.getContent();

			if (container != null && container instanceof Element) {
				((Element)container).refreshVName(this, old);
			}
		}
	}

	public void toXML(Node parent)
	{
		Node child = null;
		// Given a Document, a new root element is created with the model namespace. Otherwise a
		// prefixed child element is appended under the given node.
		if (parent instanceof Document) {
			child = ((Document)parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:mimedesc");
			parent.appendChild(child);
		}
		else {
			child = NodeEx.createChildNode(parent, "mimedesc", "http://www.pure-systems.com/consul/model", "cm");
		}
		// An empty ID or restriction is left out, so the output holds only values that were
		// actually set.
		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID().toString());
		}
		if (hasRestrictionID()) {
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		}
		if (hasMimeType()) {
			NodeEx.setAttribute(child, "mimetype", getMimeType().toString());
		}
		if (hasLang()) {
			NodeEx.setAttribute(child, "lang", getLang().toString());
		}
		if (hasEncoding()) {
			NodeEx.setAttribute(child, "encoding", getEncoding().toString());
		}
		if (hasContent()) {
			NodeEx.setContent(child, getContent());
		}
	}

	public void toXMLString(StringBuffer buffer)
	{
		// An empty buffer means this element is the root, so only then is the cm namespace
		// declared.
		boolean empty = buffer.length() == 0;
		buffer.append("<cm:mimedesc");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			// ID strings are appended without escaping; the text values below go through
			// XMLString.escape.
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasMimeType()) {
			buffer.append(" cm:mimetype=\"");
			XMLString.escape(getMimeType().toString(), buffer);
			buffer.append("\"");
		}
		if (hasLang()) {
			buffer.append(" cm:lang=\"");
			XMLString.escape(getLang().toString(), buffer);
			buffer.append("\"");
		}
		if (hasEncoding()) {
			buffer.append(" cm:encoding=\"");
			XMLString.escape(getEncoding().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		// Omitted content still leaves an opening and closing tag pair, for example <cm:mimedesc
		// cm:id="...">.</cm:mimedesc> without the text in between.
		if (hasContent()) {
			XMLString.escape(getContent(), buffer);
		}
		buffer.append("</cm:mimedesc>\n");
	}
	
	public void toXMLString(StringBuffer buffer, String encoding)
		throws UnsupportedEncodingException
	{
		// On an empty buffer, an XML declaration naming the given encoding is written before the
		// root element.
		boolean empty = buffer.length() == 0;
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:mimedesc");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasMimeType()) {
			buffer.append(" cm:mimetype=\"");
			// Each text value is encoded into the named charset and decoded back, so characters
			// that charset cannot map come back as its replacement. An unknown charset name throws
			// UnsupportedEncodingException.
			XMLString.escape(new String(getMimeType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasLang()) {
			buffer.append(" cm:lang=\"");
			XMLString.escape(new String(getLang().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasEncoding()) {
			buffer.append(" cm:encoding=\"");
			XMLString.escape(new String(getEncoding().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (hasContent()) {
			XMLString.escape(new String(getContent().getBytes(encoding), encoding), buffer);
		}
		buffer.append("</cm:mimedesc>\n");
	}
	
	public void toXMLStream(OutputStream stream)
		throws IOException
	{
		boolean empty = false;
		// Bytes come from String.getBytes() with no argument, so the platform default charset is
		// used.
		stream.write("<cm:mimedesc".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasMimeType()) {
			stream.write(" cm:mimetype=\"".getBytes());
			// The escaped value is built as a separate String before encoding, unlike the buffer
			// variants, which escape directly into the buffer.
			stream.write(XMLString.escape(getMimeType().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasLang()) {
			stream.write(" cm:lang=\"".getBytes());
			stream.write(XMLString.escape(getLang().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasEncoding()) {
			stream.write(" cm:encoding=\"".getBytes());
			stream.write(XMLString.escape(getEncoding().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		if (hasContent()) {
			stream.write(XMLString.escape(getContent()).getBytes());
		}
		stream.write("</cm:mimedesc>\n".getBytes());
	}
	
	public void toXMLStream(OutputStream stream, String encoding)
		throws IOException
	{
		boolean empty = false;
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		// Every fragment, markup included, is encoded with the caller's charset so the stream
		// stays in one encoding.
		stream.write("<cm:mimedesc".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasMimeType()) {
			stream.write(" cm:mimetype=\"".getBytes(encoding));
			stream.write(XMLString.escape(getMimeType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasLang()) {
			stream.write(" cm:lang=\"".getBytes(encoding));
			stream.write(XMLString.escape(getLang().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasEncoding()) {
			stream.write(" cm:encoding=\"".getBytes(encoding));
			stream.write(XMLString.escape(getEncoding().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		if (hasContent()) {
			stream.write(XMLString.escape(getContent()).getBytes(encoding));
		}
		stream.write("</cm:mimedesc>\n".getBytes(encoding));
	}
	
	public void fromXML(Node parent)
	{
		// The parent and a snapshot are taken before clear(), as in fromObject, so the parent can
		// compare the old and new state after loading.
		IPVIdentifiable container = getParentContainer();
		VName old = getFactory().newVName(this);
		clear();

		if (parent != null) {
			Node node = parent;
			// A whole Document is read from its document element.
			if (parent instanceof Document) {
				node = ((Document)parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);
			String value = parentEx.getAttribute("id");
			// Attributes that read as empty are skipped, so the cleared defaults remain, for
			// example a null language or an absent restriction.
			if (!"".equals(value)) {
				setID(new ID(value));
			}
			String restriction = parentEx.getAttribute("restriction");
			if (!"".equals(restriction)) {
				setRestrictionID(new ID(restriction));
			}
			String mimeType = parentEx.getAttribute("mimetype");
			if (!"".equals(mimeType)) {
				setMimeType(PooledString.pool(mimeType));
			}
			String lang = parentEx.getAttribute("lang");
			if (!"".equals(lang)) {
				setLang(PooledString.pool(lang));
			}
			String encoding = parentEx.getAttribute("encoding");
			if (!"".equals(encoding)) {
				setEncoding(PooledString.pool(encoding));
			}
			String content = parentEx.getContent();
			// The content is set even when it is empty.
			setContent(content);

			// A missing or empty id attribute gets a newly created ID, so parsing a non-null node
			// always yields an item with an ID. A null node leaves the item cleared with the empty
			// ID.
			if (!hasID()) {
				setID(new ID());
			}
		}
		
		if (container != null && container instanceof Element) {
			((Element)container).refreshVName(this, old);
		}
	}
}
