/*
 * Holds an ordered collection of relation objects keyed by each relation's ID string, plus an ID
 * and a class string, and converts it to and from XML. The relations live in a lazily created map;
 * getRelationList hands out that map itself as a list, or an empty list if none was ever created.
 * Adding a relation makes this object its parent container and removing one clears it, while
 * setParentContainer calls refresh, which passes on to every contained BaseIdentifiable. fromXML
 * and fromObject first take a factory copy of the current state, then clear and rebuild, then pass
 * the old and new states to an owning Element through refreshRelations. A synchronized cache map
 * is created on demand and discarded on every reset.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRelations;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@jsClass
public class Relations extends InternalRelations {
	/**
	 * Kept as a string; getID builds a new ID object on each call, and null means there is no ID
	 * at all.
	 */
	private String m_ID;
	/**
	 * An empty string means no class, so the class attribute is skipped when serializing; setKlass
	 * stores pooled strings.
	 */
	private String m_Klass;
	/**
	 * Stays null until something writes to it; readers check internalHasIDRelationMap first so
	 * that a lookup never allocates the map.
	 */
	private MappedList<String, IPVRelation> m_IDRelationMap;

	private boolean internalHasIDRelationMap() {
		if (m_IDRelationMap != null)
			return true;
		return false;
	}

	/**
	 * Creates the map on first use, so only call this on paths that may add to it or that have
	 * already checked internalHasIDRelationMap.
	 */
	private MappedList<String, IPVRelation> internalGetIDRelationMap() {
		if (!internalHasIDRelationMap())
			m_IDRelationMap = new MappedList<String, IPVRelation>();

		return m_IDRelationMap;
	}

	/**
	 * Typed as Object and cast back to IPVIdentifiable in getParentContainer.
	 */
	private Object m_Parent;

	/**
	 * Created by getCache and set back to null by clearCache during reset.
	 */
	private Map<Object, Object> m_Cache;

	public Relations() {
		this(new ID());
	}

	/**
	 * A null ID or one equal to ID.EMPTY is replaced by a newly constructed ID.
	 */
	public Relations(ID id) {
		m_ID = ID.EMPTY.toString();
		m_Klass = "";
		m_IDRelationMap = null;

		m_Parent = null;

		m_Cache = null;

		if ((id == null) || (id.equals(ID.EMPTY)))
			setID(new ID());
		else
			setID(id);
	}

	/**
	 * Copies the ID and class unchanged, so m_ID is null if the source has no ID, and duplicates
	 * each relation through the factory; addRelation then makes this object the parent of every
	 * copy.
	 */
	public Relations(IPVRelations copy) {
		m_IDRelationMap = null;

		m_Parent = null;

		m_Cache = null;

		m_ID = ((copy.getID() != null) ? copy.getID().toString() : null);

		m_Klass = copy.getKlass();

		Iterator<IPVRelation> idx = copy.getRelationList().iterator();

		while (idx.hasNext()) {
			IPVRelation value = idx.next();
			Relation item = getFactory().newRelation(value);
			addRelation(item);
		}
	}

	/**
	 * A null or empty klass leaves the class at its empty default.
	 */
	public Relations(ID id, String klass) {
		this(id);
		if ((klass != null) && (!klass.equals("")))
			setKlass(klass);
	}

	/**
	 * Fields get their defaults before fromXML because fromXML reads the parent container and
	 * calls clear on this object.
	 */
	public Relations(Node node) {
		m_ID = ID.EMPTY.toString();
		m_Klass = "";
		m_IDRelationMap = null;

		m_Parent = null;
		m_Cache = null;

		fromXML(node);
	}

	@Override
	@jsMethod
	public ID getID() {
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);
		return res;
	}

	@Override
	@jsMethod
	public ID setID(ID value) {
		ID ret = getID();
		if (value != null)
			m_ID = value.toString();
		else
			m_ID = null;
		return ret;
	}

	/**
	 * Decides whether the id attribute is written during serialization.
	 */
	protected boolean hasID() {
		if ((m_ID != null) && (!m_ID.equals(ID.EMPTY.toString())))
			return true;
		return false;
	}

	@Override
	@jsMethod
	public String getKlass() {
		return m_Klass;
	}

	@Override
	@jsMethod
	public String setKlass(String value) {
		String ret = getKlass();
		if (value != null)
			m_Klass = PooledString.pool(value);
		else
			m_Klass = null;
		return ret;
	}

	protected boolean hasKlass() {
		if ((m_Klass != null) && (!m_Klass.equals("")))
			return true;
		return false;
	}

	private void internalAddRelation(IPVRelation item) {
	}

	private void internalRemRelation(IPVRelation item) {
	}

	@Override
	@jsMethod
	public void refreshRelation(IPVRelation item, IPVRelation old) {
		super.refreshRelation(item, old);
		if (item == null) {
			if (old != null) {
				remRelation(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDRelationMap().containsKey(id)) {
				if ((old != null) && old.getID() != null && !old.getID().toString().equals(id)) {
					internalGetIDRelationMap().put(old.getID().toString(), id, item);
					remRelation(old);
				} else {
					internalGetIDRelationMap().put(id, item);
				}
			}

			internalRemRelation(old);
			internalAddRelation(item);

			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	@Override
	@jsMethod
	public Relation addRelation(IPVRelation item) {
		String key = item.getID().toString();
		if (internalGetIDRelationMap().containsKey(key)) {
			internalGetIDRelationMap().removeKey(key);
		}
		internalGetIDRelationMap().put(key, item);

		((Relation) item).setParentContainer(this);

		internalAddRelation(item);

		return (Relation) item;
	}

	@Override
	@jsMethod
	public Relation addRelation(IPVRelation item, IPVRelation prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDRelationMap().containsKey(key)) {
			internalGetIDRelationMap().removeKey(key);
		}
		internalGetIDRelationMap().put(prevKey, key, item);

		((Relation) item).setParentContainer(this);

		internalAddRelation(item);

		return (Relation) item;
	}

	@Override
	@jsMethod
	public void moveRelation(IPVRelation item, IPVRelation prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();

		internalGetIDRelationMap().removeKey(key);
		internalGetIDRelationMap().put(prevKey, key, item);
	}

	@Override
	@jsMethod
	public void moveupRelation(IPVRelation item) {
		// Moves the item with a null predecessor key.
		moveRelation(item, null);
	}

	@Override
	@jsMethod
	public Relation remRelation(IPVRelation item) {
		Relation tmp = null;
		String id = item.getID().toString();
		if (internalHasIDRelationMap()) {
			tmp = (Relation) internalGetIDRelationMap().get(id);
			internalGetIDRelationMap().removeKey(id);
		}

		internalRemRelation(item);

		((Relation) item).setParentContainer(null);

		return tmp;
	}

	@Override
	@jsMethod
	public boolean hasRelationList() {
		if (getRelationList().isEmpty())
			return false;
		return true;
	}

	@Override
	@jsMethod
	public List<IPVRelation> getRelationList() {
		List<IPVRelation> res = Collections.emptyList();
		if (internalHasIDRelationMap()) {
			res = internalGetIDRelationMap();
		}

		return res;
	}

	@Override
	@jsMethod
	public boolean hasRelationWithID(ID value) {
		return ((internalHasIDRelationMap()) && (value != null)) ? internalGetIDRelationMap().containsKey(value.toString()) : false;
	}

	@Override
	@jsMethod
	public IPVRelation getRelationWithID(ID value) {
		IPVRelation ret = null;
		if (internalHasIDRelationMap() && (value != null)) {
			ret = internalGetIDRelationMap().get(value.toString());
		}
		return ret;
	}

	@Override
	@jsMethod
	public IPVRelation getFirstRelation() {
		IPVRelation item = null;
		if (hasRelationList()) {
			item = getRelationList().get(0);
		}
		return item;
	}

	@Override
	@jsMethod
	public boolean hasRelationWithName(String value) {
		// Scans the relations in map order and returns true at the first one whose name equals
		// value; a null value returns false.
		if (internalHasIDRelationMap() && (value != null)) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			IPVRelation item;
			do {
				if (!iter.hasNext())
					return false;
				item = iter.next();
			} while (!value.equals(item.getName()));
			return true;
		}
		return false;
	}

	@Override
	@jsMethod
	public IPVRelation getRelationWithName(String value) {
		IPVRelation ret = null;
		if ((internalHasIDRelationMap()) && (value != null)) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while ((ret == null) && (iter.hasNext())) {
				IPVRelation item = iter.next();
				if (value.equals(item.getName()))
					ret = item;
			}
		}
		return ret;
	}

	@Override
	@jsMethod
	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}

	@Override
	protected void clear() {
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_Klass = "";
		if (internalHasIDRelationMap())
			internalGetIDRelationMap().clear();
	}

	@Override
	public void reset() {
		super.reset();
		if (internalHasIDRelationMap()) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (item instanceof BaseIdentifiable)) {
					((BaseIdentifiable) item).reset();
				}
			}
		}

		clearCache();
	}

	@Override
	public void refresh() {
		// Passes the refresh on to contained items; addRelation triggers this for an item through
		// setParentContainer.
		super.refresh();
		if (!internalHasIDRelationMap())
			return;
		Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
		while (iter.hasNext()) {
			IPVIdentifiable item = iter.next();
			if ((item != null) && (item instanceof BaseIdentifiable)) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	@Override
	public void dispose() {
		// Clears the contents and then detaches from the parent, so getDepot and getModelContainer
		// return null afterward.
		super.dispose();
		clear();
		m_Parent = null;
	}

	/**
	 * Synchronized together with getCache so a reset cannot discard the map while another thread
	 * is creating it.
	 */
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	/**
	 * The map is wrapped as synchronized so callers can use the entries concurrently.
	 */
	public synchronized Map<Object, Object> getCache() {
		if (m_Cache == null)
			m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
		return m_Cache;
	}

	@Override
	public IPVDepot getDepot() {
		IPVDepot depot = null;

		depot = getParentContainer() != null ? getParentContainer().getDepot() : null;

		return depot;
	}

	@Override
	@jsMethod
	public IPVModel getModelContainer() {
		// Resolved through the parent; null while detached.
		IPVModel model = getParentContainer() != null ? getParentContainer().getModelContainer() : null;

		return model;
	}

	@Override
	@jsMethod
	public IPVIdentifiable getParentContainer() {
		IPVIdentifiable parent = null;

		parent = (IPVIdentifiable) m_Parent;

		return parent;
	}

	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;

		refresh();
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems() {
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		if (hasRelationList()) {
			Iterator<IPVRelation> iter = getRelationList().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item != null)
					children.add(item);
			}
		} else
			return children;
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
		// Sorts the copy from getChildrenItems, not the stored order.
		List<IPVIdentifiable> children = getChildrenItems();
		Collections.sort(children, comparator);
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		if (hasRelationList()) {
			Iterator<IPVRelation> iter = getRelationList().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (clazz.isInstance(item)))
					children.add(item);
			}
		} else
			return children;
		return children;
	}

	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		Collections.sort(children, comparator);
		return children;
	}

	@Override
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();
			if ((parent != null) && (parent instanceof BaseIdentifiable))
				ret = ((BaseIdentifiable) parent).getObjectContainerID();
		}
		return ret;
	}

	@Override
	public void fromObject(IPVIdentifiable object) {
		IPVIdentifiable container = getParentContainer();

		Relations old = getFactory().newRelations(this);

		clear();

		m_ID = ((object.getID() != null) ? object.getID().toString() : null);

		if ((object instanceof IPVRelations)) {
			IPVRelations copy = (IPVRelations) object;

			m_Klass = copy.getKlass();

			Iterator<IPVRelation> idx = copy.getRelationList().iterator();

			while (idx.hasNext()) {
				IPVRelation value = idx.next();
				Relation item = getFactory().newRelation(value);
				addRelation(item);
			}

			if ((container != null) && ((container instanceof Element))) {
				((Element) container).refreshRelations(this, old);
			}
		}
	}

	@Override
	public void toXML(Node parent) {
		Node child = null;

		if ((parent instanceof Document)) {
			child = ((Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:relations");
			parent.appendChild(child);
		} else
			child = NodeEx.createChildNode(parent, "relations", "http://www.pure-systems.com/consul/model", "cm");
		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID().toString());
		}
		if (hasKlass()) {
			NodeEx.setAttribute(child, "class", getKlass().toString());
		}
		if (!internalHasIDRelationMap())
			return;
		Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
		while (iter.hasNext()) {
			IPVRelation item = iter.next();
			item.toXML(child);
		}
	}

	@Override
	public void toXMLString(StringBuffer buffer) {
		boolean empty = buffer.length() == 0;
		buffer.append("<cm:relations");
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
		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(getKlass().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (internalHasIDRelationMap()) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while (iter.hasNext()) {
				IPVRelation item = iter.next();
				item.toXMLString(buffer);
			}
		}
		buffer.append("</cm:relations>\n");
	}

	@Override
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
		boolean empty = buffer.length() == 0;
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:relations");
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
		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(new String(getKlass().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (internalHasIDRelationMap()) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while (iter.hasNext()) {
				IPVRelation item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		}
		buffer.append("</cm:relations>\n");
	}

	@Override
	public void toXMLStream(OutputStream stream) throws IOException {
		boolean empty = false;

		stream.write("<cm:relations".getBytes());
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
		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes());
			stream.write(XMLString.escape(getKlass().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		if (internalHasIDRelationMap()) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while (iter.hasNext()) {
				IPVRelation item = iter.next();
				item.toXMLStream(stream);
			}
		}
		stream.write("</cm:relations>\n".getBytes());
	}

	@Override
	public void toXMLStream(OutputStream stream, String encoding) throws IOException {
		boolean empty = false;
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		stream.write("<cm:relations".getBytes(encoding));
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
		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes(encoding));
			stream.write(XMLString.escape(getKlass().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		if (internalHasIDRelationMap()) {
			Iterator<IPVRelation> iter = internalGetIDRelationMap().iterator();
			while (iter.hasNext()) {
				IPVRelation item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}
		stream.write("</cm:relations>\n".getBytes(encoding));
	}

	@Override
	public void fromXML(Node parent) {
		IPVIdentifiable container = getParentContainer();

		Relations old = getFactory().newRelations(this);

		clear();
		if (parent != null) {
			Node node = parent;
			if ((parent instanceof Document)) {
				node = ((Document) parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);

			String value = parentEx.getAttribute("id");
			if (!"".equals(value))
				setID(new ID(value));
			value = parentEx.getAttribute("class");
			if (!"".equals(value)) {
				setKlass(PooledString.pool(value));
			}
			Node n;
			for (n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
				String nName = NodeEx.getName(n);
				if (nName.equals("relation")) {
					Relation object = getFactory().newRelation();
					object.fromXML(n);
					addRelation(object);
				}
			}

			if (!hasID()) {
				setID(new ID());
			}
		}

		if ((container != null) && ((container instanceof Element)))
			((Element) container).refreshRelations(this, old);
	}
}
