package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRestSet;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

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

/**
 * This class implements ModelNodes of type RestSet, which hold a list
 * of Restriction elements.
 */
@jsClass
public class RestSet extends InternalRestSet {
	/**
	 * Starts as the ID.EMPTY string, which hasID treats as no ID.
	 */
	private String m_ID = ID.EMPTY.toString();
	private String m_RestrictionID = null;
	private boolean m_Constraint = false;
	/**
	 * Created lazily. Null means no restriction has been added since construction.
	 */
	private MappedList<String,IPVRestriction> m_IDRestrictionMap = null;
	private boolean internalHasIDRestrictionMap() {
		if (m_IDRestrictionMap != null)
			return true;
		return false;
	}
	private MappedList<String,IPVRestriction> internalGetIDRestrictionMap() {
		if (!internalHasIDRestrictionMap())
			m_IDRestrictionMap = new MappedList<String, IPVRestriction>();
		
		return m_IDRestrictionMap;
	}
	
	private Object m_Parent = null;
	/**
	 * Created lazily by getCache and discarded by reset.
	 */
	private Map<Object,Object> m_Cache = null;
	
	
	/**
	 * Creates a new RestSet node object.
	 */
	public RestSet() {
		this(new ID());
	}

	/**
	 * Creates a new RestSet node object.
	 * @param id The ID property value
	 */
	public RestSet(ID id) {
		// A null or ID.EMPTY argument is replaced by new ID(), so a set built this way never
		// starts without an ID.
		if (id != null && !id.equals(ID.EMPTY))
			setID(id);
		else
			setID(new ID());
	}

	/*
	 * Creates a new RestSet node object.
	 * @param copy Another node object to retrieve attribute values from.
	 */
	@SuppressWarnings("unchecked")
	public RestSet(IPVRestSet copy) {
		// Unlike RestSet(ID), a null source ID stays null here.
		if (copy.getID() != null) 
			m_ID = copy.getID().toString();
		else m_ID = null;
			
		// For a RestSet source, an unset value arrives as ID.EMPTY. Its string is stored, and
		// hasRestrictionID still treats it as unset.
		if (copy.getRestrictionID() != null) 
			m_RestrictionID = copy.getRestrictionID().toString();
		else m_RestrictionID = null;
			
		m_Constraint = copy.isConstraint();
		
		
		Iterator<IPVRestriction> idx = copy.getRestrictionList().iterator();
		while(idx.hasNext()) {
			IPVRestriction value = idx.next();
			// Each source restriction goes through the factory, and addRestriction makes this set
			// its parent.
			Restriction item = getFactory().newRestriction(value);		
			addRestriction(item);
		} 
	}

	/**
	 * Creates a new RestSet node object.
	 * @param id The ID property value
	 * @param restrictionid The RestrictionID property value
	 * @param constraint The Constraint property value
	 */
	public RestSet(ID id, ID restrictionid, boolean constraint) {
		this(id);
		
		// Only non-default values are applied, because the fields already hold the defaults.
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
			setRestrictionID(restrictionid);
		
		if (constraint)
			setConstraint(constraint);
	}
	
	/**
	 * Creates a new RestSet node object.
	 * @param node xml node to initialize the values
	 */
	public RestSet(Node node) {
		fromXML(node);
	}

	/**
	 * This method gets the value of the ID property of the RestSet object.
	 * @return The ID property value
	 */
	@Override
	@jsMethod
	public ID getID() {
		// Null when no ID is stored. Otherwise a new ID is built from the stored string on each
		// call.
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);
		
		return res;
	}

	/**
	 * This method set the ID property value of the RestSet object.
	 * @param value The ID property value
	 * @return The previous ID property value
	 */
	@Override
	@jsMethod
	public ID setID(ID value) {
		// The previous value is read before overwriting, so it can be returned.
		ID ret = this.getID();
		if (value != null)
			m_ID = value.toString();
		else
			m_ID = null;
		
		return ret;
	} 
	
	protected boolean hasID() {
		// Same rule as hasRestrictionID: null or the ID.EMPTY string means no ID, so no id
		// attribute is written.
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}

	/**
	 * This method gets the value of the RestrictionID property of the RestSet object.
	 * @return The RestrictionID property value
	 */
	@Override
	@jsMethod
	public ID getRestrictionID() {
		// Never null: an unset value comes back as ID.EMPTY.
		return (m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY);
	}

	/**
	 * This method set the RestrictionID property value of the RestSet object.
	 * @param value The RestrictionID property value
	 * @return The previous RestrictionID property value
	 */
	@Override
	@jsMethod
	public ID setRestrictionID(ID value) {
		ID ret = this.getRestrictionID();
		if (value != null)
			m_RestrictionID = value.toString();
		else
			m_RestrictionID = null;
		
		return ret;
	} 
	
	/**
	 * This method checks if the RestrictionID property of the RestSet object is set.
	 * @return true if the property is set, otherwise false
	 */
	@Override
	@jsMethod
	public boolean hasRestrictionID() {
		// Null and the ID.EMPTY string both count as unset.
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}

	/**
	 * This method unsets the RestrictionID property of the RestSet object.
	 * @return The previous RestrictionID property value
	 */
	@Override
	@jsMethod
	public ID unsetRestrictionID() {
		ID ret = this.getRestrictionID();
		m_RestrictionID = null;
		
		return ret;
	}
	
	/**
	 * This method gets the value of the Constraint property of the RestSet object.
	 * @return The Constraint property value
	 */
	@Override
	@jsMethod
	public boolean isConstraint() {
		return m_Constraint;
	}

	/**
	 * This method set the Constraint property value of the RestSet object.
	 * @param value The Constraint property value
	 * @return The previous Constraint property value
	 */
	@Override
	@jsMethod
	public boolean setConstraint(boolean value) {
		boolean ret = m_Constraint;
		m_Constraint = value;
		
		return ret;
	}
	
	private void internalAddRestriction(IPVRestriction item) {

	}
	private void internalRemRestriction(IPVRestriction item) {

	}
		
	/**
	 * This method is supposed to be called after a new item has replaced the old one. It is also safe
	 * to call it if the old one does not have a parent container. It updates the list of this
	 * container with the new item; a new item with a different ID is placed at the position of
	 * the old item, which is then removed. A null item just removes the old one.
	 * @param item The new item
	 * @param old The replaced item
	 */
	@Override
	@jsMethod
	public void refreshRestriction(IPVRestriction item, IPVRestriction old) {
		// The superclass is updated before this list changes.
		super.refreshRestriction(item, old);
		
		// A null item only detaches the old one, and only if the old one is given.
		if (item == null) {
			if (old != null)
				remRestriction(old);
		}
		else {
			String id = item.getID().toString();
			// If the new ID is already listed, the list stays as it is and only the refresh below
			// runs.
			if (!internalGetIDRestrictionMap().containsKey(id)) {
				if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
					// Insert the new item just before the old one, then remove the old one, so the
					// replacement takes the old item's position. The insert has to come first,
					// because the old ID is its anchor.
					internalGetIDRestrictionMap().put(old.getID().toString(), id, item);
					remRestriction(old);
				}
				else 
					internalGetIDRestrictionMap().put(id, item);
			}
			
			internalRemRestriction(old);
			internalAddRestriction(item);
			
			// Only BaseIdentifiable items are refreshed.
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).refresh();
		}
	}
	
	/**
	 * This method is supposed to append the item to the list of the elements.
	 * @param item
	 * @return The added object
	 */	
	@Override
	@jsMethod
	public Restriction addRestriction(IPVRestriction item) {
		// Any entry with the same ID is dropped first, so the list holds at most one restriction
		// per ID.
		String key = item.getID().toString();
		if (internalGetIDRestrictionMap().containsKey(key)) 
			internalGetIDRestrictionMap().removeKey(key);
		
		internalGetIDRestrictionMap().put(key, item);
		((Restriction)item).setParentContainer(this);

		internalAddRestriction(item);
		
		return (Restriction)item;
	} 

	/**
	 * This method is supposed to insert the item before the specified ID into the list of the elements.
	 * @param item The item
	 * @param prev The previous item or null if it should be placed at first position in the list.
	 * @return The added item
	 */
	@Override
	@jsMethod
	public Restriction addRestriction(IPVRestriction item, IPVRestriction prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		if (internalGetIDRestrictionMap().containsKey(key)) 
			internalGetIDRestrictionMap().removeKey(key);

		// A null prevKey places the item at the first position. Otherwise the item goes before the
		// entry with that ID.
		internalGetIDRestrictionMap().put(prevKey, key, item);
		((Restriction)item).setParentContainer(this);
		
		internalAddRestriction(item);
		
		return (Restriction)item;
	} 
	

	/**
	 * This method is supposed to move the item in the list of the elements.
	 * @param item The item
	 * @param prev The previous item or null if it should be placed at first position in the list.
	 */
	@Override
	@jsMethod
	public void moveRestriction(IPVRestriction item, IPVRestriction prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();

		// Remove the item before re-inserting it, so it is not listed twice.
		internalGetIDRestrictionMap().removeKey(key);
		internalGetIDRestrictionMap().put(prevKey, key, item);
	} 
	/**
	 * This method is supposed to move the item to the previous index in the list of elements.
	 * @param item
	 */
	@Override
	@jsMethod
	public void moveupRestriction(IPVRestriction item) {
		moveRestriction(item, null);
	}

	/**
	 * This method is supposed to remove the item from the Restriction list.
	 * @param item
	 * @return The removed object
	 */
	@Override
	@jsMethod
	public Restriction remRestriction(IPVRestriction item) {
		Restriction tmp = null;
		String id = item.getID().toString();

		// With no list yet the result is null, but the item is still detached below.
		if (internalHasIDRestrictionMap()) {
			tmp = (Restriction) internalGetIDRestrictionMap().get(id);
			internalGetIDRestrictionMap().removeKey(id);
		}

		internalRemRestriction(item);
		((Restriction)item).setParentContainer(null);

		return tmp;
	} 
	
	@Override
	@jsMethod
	public boolean hasRestrictionList() {
		if (this.getRestrictionList().isEmpty()) 
			return false;
		
		return true;
	}	

	/**
	 * This method gets the list of the enclosed Restriction elements.
	 * @return The list of the contained Restriction elements
	 */
	@Override
	@jsMethod
	public List<IPVRestriction> getRestrictionList() {
		// When the list exists, the internal list itself is returned, not a copy, so changes made
		// through it change this set. Without a list, the result is an immutable empty list.
		List<IPVRestriction> res = Collections.emptyList();
		
		if (internalHasIDRestrictionMap())
			res = internalGetIDRestrictionMap();
		
		return res;
	} 
	
	@Override
	@jsMethod
	public boolean hasRestrictionWithID(ID value) {
		// Both the list and a non-null value are required. Otherwise the result is false.
		return (internalHasIDRestrictionMap() && value != null ? internalGetIDRestrictionMap().containsKey(value.toString()) : false);
	}
	
	@Override
	@jsMethod
	public IPVRestriction getRestrictionWithID(ID value) {
		IPVRestriction ret = null;

		if (internalHasIDRestrictionMap() && value != null) 
			ret = internalGetIDRestrictionMap().get(value.toString());
		
		return ret; 
    }

	@Override
	@jsMethod
	public IPVRestriction getFirstRestriction() {
		IPVRestriction item = null;
		if (hasRestrictionList()) 
			item = getRestrictionList().get(0);
		return item;
	}	
	
	@Override
	@jsMethod
	public boolean hasRestrictionWithName(String value) {
		if (internalHasIDRestrictionMap() && value != null) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) {
				IPVRestriction item = iter.next();
				if (value.equals(item.getName()))
					return true;
			}
		}
		return false;
	}
	
	@Override
	@jsMethod
	public IPVRestriction getRestrictionWithName(String value) {
		IPVRestriction ret = null;

		if (internalHasIDRestrictionMap() && value != null) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			// Linear scan in list order. The first restriction with that name wins.
			while(ret == null && iter.hasNext()) {
				IPVRestriction item = iter.next();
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
	
	/**
	 * This method clears the attributes values of the node object and all contained nodes.
	 */
	@Override
	protected void clear() {
		super.clear();
		
		// reset() runs before the list is emptied, so contained restrictions are still reset and
		// the cache is dropped.
		reset();
		
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Constraint = false;
		if (internalHasIDRestrictionMap()) 
			internalGetIDRestrictionMap().clear();
	}
	
	@Override
	public void reset() {
		super.reset();
		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = (IPVIdentifiable)iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable)item).reset();
			}
		}
		clearCache();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = (IPVIdentifiable)iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable)item).refresh();
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	
		// clear() also resets the children and the cache. The parent or depot link is released
		// last.
		this.clear();
		m_Parent = null;
	}
	
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
		
	}
	
	/**
	 * A synchronized map, created on first use. After reset a new, empty one is created.
	 */
	public synchronized Map<Object,Object> getCache() {
		if (m_Cache == null) 
			m_Cache = Collections.synchronizedMap(new HashMap<Object,Object>());
		
		return m_Cache;
	}
	
	public void setDepot(IPVDepot depot) {
		m_Parent = depot;
	}

	@Override
	public IPVDepot getDepot() {
		IPVDepot depot = null;
		// A depot stored directly wins. Otherwise the depot is taken from the parent container, or
		// null if there is none.
		depot = (m_Parent instanceof IPVDepot ? (IPVDepot)m_Parent : (getParentContainer() != null ? getParentContainer().getDepot() : null));
		return depot;
	}
	
	@Override
	@jsMethod
	public IPVModel getModelContainer() {
		IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer() : null);
		return model;
	}
	
	@Override
	@jsMethod
	public IPVIdentifiable getParentContainer() {
		IPVIdentifiable parent = null;
		// m_Parent holds either a depot set by setDepot or a parent container. A depot that is not
		// also a model counts as no parent.
		parent = (m_Parent instanceof IPVDepot && !(m_Parent instanceof IPVModel) ? null : (IPVIdentifiable)m_Parent);
		return parent;
	}	
	
	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
		// This shares the field used by setDepot, so it replaces any depot set there. It then
		// refreshes the contained restrictions.
		m_Parent = parent;
		refresh();
	}
	
	@Override
	@jsMethod
	public List<IPVIdentifiable> getChildrenItems() {
		// A new list is built on each call, so sorting it never reorders the set's own list.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		
		if (hasRestrictionList()) {
			Iterator<IPVRestriction> iter = getRestrictionList().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = (IPVIdentifiable)iter.next();
				if (item != null)
					children.add(item);	
			}
		}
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
		
		if (hasRestrictionList()) {
			Iterator<IPVRestriction> iter = getRestrictionList().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item != null && clazz.isInstance(item))
					children.add(item);	
			}
		}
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
		// Falls back to this set's own ID when the superclass gives none.
		ID ret = super.getObjectContainerID();
		if (ret == null)
			ret = getID();
		
		return ret;
	}
	
	/**
	 * This method initializes the values of the object node and its children from an 
	 * other object node.
	 * @param object The object which contains the values to copy
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void fromObject(IPVIdentifiable object) {
		// Capture the container and a factory-made snapshot before clear() wipes the values. Both
		// are passed to the model's refreshRestSet at the end.
		IPVIdentifiable container = this.getParentContainer();
		RestSet old = getFactory().newRestSet(this);
		
		clear();
		
		if (object.getID() != null) 
			m_ID = object.getID().toString();
		else m_ID = null;
			
		// A source that is not a RestSet supplies only its ID. All other values stay cleared, and
		// the container is not refreshed.
		if (!(object instanceof IPVRestSet))
			return;
		
		IPVRestSet copy = (IPVRestSet)object;
			
		if (copy.getRestrictionID() != null) 
			m_RestrictionID = copy.getRestrictionID().toString();
		else m_RestrictionID = null;
			
		m_Constraint = copy.isConstraint();
		
		
		Iterator<IPVRestriction> idx = copy.getRestrictionList().iterator();
		while(idx.hasNext()) {
			IPVRestriction value = idx.next();
			Restriction item = getFactory().newRestriction(value);		
			addRestriction(item);
		} 
		
		if (container != null && container instanceof ConsulModel) 
			((ConsulModel)container).refreshRestSet(this, old);
	}
	
	/**
	 * This method builds an XML tree from the RestSet object, adding 
	 * a <restset /> child to the given parent node. It also initializes 
	 * the attributes and child elements of the <restset /> node.
	 * @param parent Parent node for the newly created <restset /> node.
 	*/	
	@Override
	public void toXML(Node parent) {
		Node child = null;
		// For a Document, the prefixed element is created and appended as the root. For any other
		// node, NodeEx creates the child.
		if (parent instanceof Document) {
			child = ((Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:restset");
			parent.appendChild(child);
		}
		else
			child = NodeEx.createChildNode(parent, "restset", "http://www.pure-systems.com/consul/model", "cm");

		// Attributes are written only when set. Constraint appears only when true, so a missing
		// attribute reads back as false.
		if (hasID())
			NodeEx.setAttribute(child, "id", getID().toString()); 
		
		if (hasRestrictionID())
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString()); 
		
		if (isConstraint())
			NodeEx.setAttribute(child, "constraint", Boolean.toString(isConstraint())); 

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) { 
				IPVRestriction item = iter.next();
				item.toXML(child);
			}
		}
	}
	
	/**
	 * This method builds an XML representation of the RestSet object in a StringBuffer.
	 * @param buffer Initialized StringBuffer to which the XML is appended.
	 */
	@Override
	public void toXMLString(StringBuffer buffer) {
		// The namespace declaration is written only when this element starts the buffer. Children
		// write into the now non-empty buffer and so omit it.
		boolean empty = (buffer.length() == 0); 

		buffer.append("<cm:restset");

		if (empty) {
			buffer.append(" xmlns:cm=\""); buffer.append("http://www.pure-systems.com/consul/model"); buffer.append("\""); empty = false;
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
		
		if (isConstraint()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(Boolean.toString(isConstraint()));
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) { 
				IPVRestriction item = iter.next();
				item.toXMLString(buffer);
			}
		}
		
		buffer.append("</cm:restset>\n");
	}
	
	/**
	 * This method builds an XML representation of the RestSet object in a StringBuffer.
	 * @param buffer Initialized StringBuffer to which the XML is appended.
	 * @param encoding Encoding named in the XML declaration
	 */
	@Override
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
		// The XML declaration, like the namespace, is written only when the buffer starts empty.
		boolean empty = (buffer.length() == 0); 
		
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\""); buffer.append(encoding); buffer.append("\"?>\n");
		}

		buffer.append("<cm:restset");

		if (empty) {
			buffer.append(" xmlns:cm=\""); buffer.append("http://www.pure-systems.com/consul/model"); buffer.append("\""); empty = false;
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
		
		if (isConstraint()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(Boolean.toString(isConstraint()));
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) { 
				IPVRestriction item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		}
		
		buffer.append("</cm:restset>\n");
	}
	
	/**
	 * This method writes a XML representation of the RestSet object to an OutputStream.
	 * @param stream OutputStream to which the representation is written.
	 */
	@Override
	public void toXMLStream(OutputStream stream) throws IOException {
		boolean empty = false; 

		stream.write("<cm:restset".getBytes());
		
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes()); stream.write("http://www.pure-systems.com/consul/model".getBytes()); stream.write("\"".getBytes()); empty = false;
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
		
		if (isConstraint()) {
			stream.write(" cm:constraint=\"".getBytes());
			stream.write(Boolean.toString(isConstraint()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) { 
				IPVRestriction item = iter.next();
				item.toXMLStream(stream);
			}
		}
		
		stream.write("</cm:restset>\n".getBytes());
	}
	
	/**
	 * This method writes a XML representation of the RestSet object to an OutputStream.
	 * @param stream OutputStream to which the representation is written.
	 * @param encoding Encoding used for the written bytes
	 */
	@Override
	public void toXMLStream(OutputStream stream, String encoding) throws IOException {
		boolean empty = false; 
		
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding)); stream.write(encoding.getBytes(encoding)); stream.write("\"?>\n".getBytes(encoding));
		}

		stream.write("<cm:restset".getBytes(encoding));

		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding)); stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding)); stream.write("\"".getBytes(encoding)); empty = false;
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
		
		if (isConstraint()) {
			stream.write(" cm:constraint=\"".getBytes(encoding));
			stream.write(Boolean.toString(isConstraint()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap().iterator();
			while(iter.hasNext()) { 
				IPVRestriction item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}
		
		stream.write("</cm:restset>\n".getBytes(encoding));
	}


	/**
	 * This method initializes the attributes and child elements values of the RestSet 
	 * node object with the values from the specified <restset /> node element.
	 * @param parent The <restset /> node element used to retrieve values.
	 */
	@Override
	public void fromXML(Node parent) {
		// Same snapshot-then-clear order as fromObject. During construction there is no parent
		// yet, so no container refresh happens.
		IPVIdentifiable container = this.getParentContainer();
		RestSet old = getFactory().newRestSet(this);
		
		clear();
		
		if (parent != null) {
			Node node = parent;
			if (parent instanceof Document)
				node = ((Document)parent).getDocumentElement();
			NodeEx parentEx = new NodeEx(node);

			// An empty attribute value leaves the default from clear() in place.
			String value = parentEx.getAttribute("id");
			if (!"".equals(value))
				this.setID(new ID(value));
			value = parentEx.getAttribute("restriction");
			if (!"".equals(value))
				this.setRestrictionID(new ID(value));
			value = parentEx.getAttribute("constraint");
			// Boolean.valueOf yields true only for "true", ignoring case. Any other value means
			// false.
			if (!"".equals(value))
				this.setConstraint(Boolean.valueOf(value));
			

			Node n = parentEx.getNode().getFirstChild();
			while (n != null) {
				String nName = NodeEx.getName(n);
				// Only "restriction" children are read. Other elements and text nodes are skipped.
				if (nName.equals("restriction")) {
					Restriction object = getFactory().newRestriction();
					object.fromXML(n);
					addRestriction(object);
				}				
		
				n = n.getNextSibling();
			}
			
			// An element without an id gets a fresh ID, but only when a node was given. With a
			// null node the ID stays ID.EMPTY.
			if (!hasID())
				this.setID(new ID());
		}
		
		if (container != null && container instanceof ConsulModel) 
			((ConsulModel)container).refreshRestSet(this, old);
	}
}
