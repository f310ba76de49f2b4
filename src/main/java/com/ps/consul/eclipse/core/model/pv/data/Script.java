/*
 * Holds one script of the model: an ID, an optional restriction ID, a language, a type and text
 * content, with both IDs stored as strings and rebuilt into ID objects on each read. A script can
 * be built empty, copied from another IPVScript, filled from separate values or parsed from an XML
 * node. fromXML and fromObject both take a factory snapshot of the current state, clear it, reload
 * it, then pass the new and old copies to a parent Restriction or Calculate through refreshScript.
 * Content is pooled per model container, so it is pooled again when a parent is attached (refresh)
 * or on reset. Serialization writes a cm:script element whose attributes appear only for non-empty
 * fields, into a DOM node, a StringBuffer or a stream.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalScript;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.PooledModelString;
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
public class Script extends InternalScript
{
	/**
	 * ID kept in string form; it starts as the empty ID's string, which hasID treats as absent.
	 */
	private String m_ID = ID.EMPTY.toString();
	/**
	 * Null means no restriction; getRestrictionID then returns ID.EMPTY rather than null.
	 */
	private String m_RestrictionID = null;
	private String m_Language = "";
	/**
	 * A null type reads back as an empty string through getType.
	 */
	private String m_Type = null;
	private String m_Content = "";
	/**
	 * Stored untyped and cast to IPVIdentifiable in getParentContainer; it decides which model
	 * container is used to pool the content.
	 */
	private Object m_Parent = null;
	/**
	 * Created lazily by getCache and dropped by reset.
	 */
	private Map<Object, Object> m_Cache = null;

	public Script()
	{
		this(new ID());
	}

	/**
	 * A null or empty ID is replaced by a freshly generated one.
	 */
	public Script(ID id)
	{
		super();
		if (id != null && !id.equals(ID.EMPTY))
			setID(id);
		else
			setID(new ID());
	}

	/**
	 * Copies the source's field values but not its parent; content is assigned directly without
	 * pooling. A null source ID leaves m_ID null, which getID then returns as null.
	 */
	public Script(IPVScript copy)
	{
		super();
		if (copy.getID() != null)
			m_ID = copy.getID().toString();
		else
			m_ID = null;
		if (copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString();
		else
			m_RestrictionID = null;
		m_Language = copy.getLanguage();
		m_Type = copy.getType();
		m_Content = copy.getContent();
	}

	/**
	 * Each argument is applied only when it is non-null and non-empty, so passing null or "" keeps
	 * the defaults: no restriction, empty language, no type, empty content.
	 */
	public Script(ID id, ID restrictionid, String language, String type, String content)
	{
		this(id);
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
			setRestrictionID(restrictionid);
		if (language != null && !language.equals(""))
			setLanguage(language);
		if (type != null && !type.equals(""))
			setType(type);
		if (content != null && !content.equals(""))
			setContent(content);
	}

	/**
	 * No parent is set yet, so fromXML notifies no container here.
	 */
	public Script(Node node)
	{
		super();
		fromXML(node);
	}

	@Override
	@jsMethod
	public ID getID()
	{
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);
		return res;
	}

	@Override
	@jsMethod
	public ID setID(ID value)
	{
		ID ret = getID();
		if (value != null)
			m_ID = value.toString();
		else
			m_ID = null;
		return ret;
	}

	/**
	 * An ID equal to the empty ID's string counts as absent, so it is not serialized and fromXML
	 * replaces it with a generated one.
	 */
	protected boolean hasID()
	{
		boolean res = false;
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
			res = true;
		return res;
	}

	@Override
	@jsMethod
	public ID getRestrictionID()
	{
		return (m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY);
	}

	@Override
	@jsMethod
	public ID setRestrictionID(ID value)
	{
		ID ret = getRestrictionID();
		if (value != null)
			m_RestrictionID = value.toString();
		else
			m_RestrictionID = null;
		return ret;
	}

	@Override
	@jsMethod
	public boolean hasRestrictionID()
	{
		boolean res = false;
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
			res = true;
		return res;
	}

	@Override
	@jsMethod
	public ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	@Override
	@jsMethod
	public String getLanguage()
	{
		return m_Language;
	}

	@Override
	@jsMethod
	public String setLanguage(String value)
	{
		String ret = getLanguage();
		if (value != null)
			m_Language = PooledString.pool(value);
		else
			m_Language = null;
		return ret;
	}

	protected boolean hasLanguage()
	{
		boolean res = false;
		if (m_Language != null && !m_Language.equals(""))
			res = true;
		return res;
	}

	@Override
	@jsMethod
	public String getType()
	{
		return (m_Type != null ? m_Type : "");
	}

	@Override
	@jsMethod
	public String setType(String value)
	{
		String ret = getType();
		if (value != null)
			m_Type = PooledString.pool(value);
		else
			m_Type = null;
		return ret;
	}

	@Override
	@jsMethod
	public boolean hasType()
	{
		boolean res = false;
		if (m_Type != null && !m_Type.equals(""))
			res = true;
		return res;
	}

	@Override
	@jsMethod
	public String unsetType()
	{
		String ret = getType();
		m_Type = null;
		return ret;
	}

	@Override
	@jsMethod
	public String getContent()
	{
		return m_Content;
	}

	@Override
	@jsMethod
	public String setContent(String value)
	{
		String ret = getContent();
		if (value != null)
			m_Content = PooledModelString.pool(getModelContainer(), value);
		else
			m_Content = null;
		return ret;
	}

	protected boolean hasContent()
	{
		boolean res = false;
		if (m_Content != null && !m_Content.equals(""))
			res = true;
		return res;
	}

	@Override
	@jsMethod
	public ModelFactory getFactory()
	{
		return ModelFactory.getInstance();
	}

	@Override
	protected void clear()
	{
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Language = "";
		m_Type = null;
		m_Content = "";
	}

	@Override
	public void reset()
	{
		super.reset();
		m_Content = PooledModelString.pool(getModelContainer(), m_Content);
		clearCache();
	}

	@Override
	public void refresh()
	{
		super.refresh();
		m_Content = PooledModelString.pool(getModelContainer(), m_Content);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		clear();
		m_Parent = null;
	}

	/**
	 * Synchronized on the same lock as getCache, so the map cannot be discarded while it is being
	 * created.
	 */
	private synchronized void clearCache()
	{
		if (m_Cache != null)
		{
			m_Cache.clear();
			m_Cache = null;
		}
	}

	/**
	 * Created on first use as a synchronized HashMap; after reset discards it, the next call
	 * returns a fresh empty map.
	 */
	public synchronized Map<Object, Object> getCache()
	{
		if (m_Cache == null)
			m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
		return m_Cache;
	}

	@Override
	public IPVDepot getDepot()
	{
		IPVDepot depot = null;
		depot = (getParentContainer() != null ? getParentContainer().getDepot() : null);
		return depot;
	}

	@Override
	@jsMethod
	public IPVModel getModelContainer()
	{
		IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer() : null);
		return model;
	}

	@Override
	@jsMethod
	public IPVIdentifiable getParentContainer()
	{
		IPVIdentifiable parent = null;
		parent = (IPVIdentifiable) m_Parent;
		return parent;
	}

	@Override
	protected void setParentContainer(IPVIdentifiable parent)
	{
		m_Parent = parent;
		refresh();
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems()
	{
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
	{
		List<IPVIdentifiable> children = getChildrenItems();
		Collections.sort(children, comparator);
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
	{
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
	{
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		Collections.sort(children, comparator);
		return children;
	}

	@Override
	public ID getObjectContainerID()
	{
		ID ret = super.getObjectContainerID();
		if (ret == null)
		{
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable)
				ret = ((BaseIdentifiable) parent).getObjectContainerID();
		}
		return ret;
	}

	@Override
	public void fromObject(IPVIdentifiable object)
	{
		IPVIdentifiable container = getParentContainer();
		Script old = getFactory().newScript(this);

		clear();

		if (object.getID() != null)
			m_ID = object.getID().toString();
		else
			m_ID = null;

		if (object instanceof IPVScript)
		{
			IPVScript copy = (IPVScript) object;
			if (copy.getRestrictionID() != null)
				m_RestrictionID = copy.getRestrictionID().toString();
			else
				m_RestrictionID = null;
			m_Language = copy.getLanguage();
			m_Type = copy.getType();
			// Copied without pooling, as in the copy constructor.
			m_Content = copy.getContent();

			if (container != null)
			{
				if (container instanceof Restriction)
					((Restriction) container).refreshScript(this, old);
				else if (container instanceof Calculate)
					((Calculate) container).refreshScript(this, old);
			}
		}
	}

	@Override
	public void toXML(Node parent)
	{
		Node child = null;
		if (parent instanceof Document)
		{
			child = ((Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:script");
			parent.appendChild(child);
		}
		else
		{
			child = NodeEx.createChildNode(parent, "script", "http://www.pure-systems.com/consul/model", "cm");
		}

		if (hasID())
			NodeEx.setAttribute(child, "id", getID().toString());
		if (hasRestrictionID())
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		if (hasLanguage())
			NodeEx.setAttribute(child, "language", getLanguage().toString());
		if (hasType())
			NodeEx.setAttribute(child, "type", getType().toString());
		if (hasContent())
			NodeEx.setContent(child, getContent().toString());
	}

	@Override
	public void toXMLString(StringBuffer buffer)
	{
		boolean empty = (buffer.length() == 0);

		buffer.append("<cm:script");
		if (empty)
		{
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}

		if (hasID())
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID())
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasLanguage())
		{
			buffer.append(" cm:language=\"");
			XMLString.escape(getLanguage().toString(), buffer);
			buffer.append("\"");
		}
		if (hasType())
		{
			buffer.append(" cm:type=\"");
			XMLString.escape(getType().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (hasContent())
			XMLString.escape(getContent().toString(), buffer);

		buffer.append("</cm:script>\n");
	}

	@Override
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
	{
		boolean empty = (buffer.length() == 0);

		if (empty)
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}

		buffer.append("<cm:script");
		if (empty)
		{
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}

		if (hasID())
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID())
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasLanguage())
		{
			buffer.append(" cm:language=\"");
			XMLString.escape(new String(getLanguage().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasType())
		{
			buffer.append(" cm:type=\"");
			XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (hasContent())
			XMLString.escape(new String(getContent().toString().getBytes(encoding), encoding), buffer);

		buffer.append("</cm:script>\n");
	}

	@Override
	public void toXMLStream(OutputStream stream) throws IOException
	{
		boolean empty = false;

		stream.write("<cm:script".getBytes());
		if (empty)
		{
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}

		if (hasID())
		{
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasLanguage())
		{
			stream.write(" cm:language=\"".getBytes());
			stream.write(XMLString.escape(getLanguage().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasType())
		{
			stream.write(" cm:type=\"".getBytes());
			stream.write(XMLString.escape(getType().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		if (hasContent())
			stream.write(XMLString.escape(getContent().toString()).getBytes());

		stream.write("</cm:script>\n".getBytes());
	}

	@Override
	public void toXMLStream(OutputStream stream, String encoding) throws IOException
	{
		boolean empty = false;

		if (empty)
		{
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}

		stream.write("<cm:script".getBytes(encoding));
		if (empty)
		{
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}

		if (hasID())
		{
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasLanguage())
		{
			stream.write(" cm:language=\"".getBytes(encoding));
			stream.write(XMLString.escape(getLanguage().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasType())
		{
			stream.write(" cm:type=\"".getBytes(encoding));
			stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		if (hasContent())
			stream.write(XMLString.escape(getContent().toString()).getBytes(encoding));

		stream.write("</cm:script>\n".getBytes(encoding));
	}

	@Override
	public void fromXML(Node parent)
	{
		IPVIdentifiable container = getParentContainer();
		Script old = getFactory().newScript(this);

		clear();

		if (parent != null)
		{
			// Prepare node
			Node node = parent;
			if (parent instanceof Document)
				node = ((Document) parent).getDocumentElement();
			NodeEx parentEx = new NodeEx(node);
			String idValue = parentEx.getAttribute("id");
			if (!"".equals(idValue))
				setID(new ID(idValue));
			String restrictionValue = parentEx.getAttribute("restriction");
			if (!"".equals(restrictionValue))
				setRestrictionID(new ID(restrictionValue));
			String languageValue = parentEx.getAttribute("language");
			if (!"".equals(languageValue))
				setLanguage(PooledString.pool(languageValue));
			String typeValue = parentEx.getAttribute("type");
			if (!"".equals(typeValue))
				setType(PooledString.pool(typeValue));
			String contentValue = parentEx.getContent();
			setContent(PooledModelString.pool(getModelContainer(), contentValue));
			// Covers both a missing id attribute and one that holds the empty ID's string.
			if (!hasID())
				setID(new ID());
		}

		// Lets a Restriction or Calculate parent update its state from the old and new versions of
		// this script.
		if (container != null)
		{
			if (container instanceof Restriction)
				((Restriction) container).refreshScript(this, old);
			else if (container instanceof Calculate)
				((Calculate) container).refreshScript(this, old);
		}
	}
}
