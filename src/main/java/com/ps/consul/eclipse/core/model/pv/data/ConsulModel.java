/*
 * Holds one model as an ID, a version and a type, plus four ordered collections: properties,
 * descriptions, restriction sets and elements. Each collection is kept in a lazily created
 * MappedList keyed by the child's ID string, and elements are also indexed by name. Children are
 * built through the singleton ModelFactory when copying from another model or reading XML, and the
 * add methods make this model their parent container. Reading goes through fromXML, which clears
 * all state first; toXML and four text or stream writers emit the same element layout. The clear,
 * reset and refresh passes walk every child, and reset also drops the shared cache map.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.object.StringPool;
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

/**
 * A class that models a consul model.
 */
@jsClass
public class ConsulModel extends InternalConsulModel {

	
    
    /**
     * Initializes a new instance of the {@link ConsulModel} class.
     */
    public ConsulModel() {
	// Delegates to the ID constructor with a freshly generated ID, so a model built this way
	// always has an ID that hasID reports as present.
	this(new ID());
    }
    /**
     * Initializes a new instance of the {@link ConsulModel} class.
     */
    public ConsulModel(ID id) {
	// A null or empty ID is replaced by a fresh one, so this constructor never leaves the model
	// with an ID that hasID rejects.
	if (id == null || id.equals(ID.EMPTY)) {
	    setID(new ID());
	} else {
	    setID(id);
	}
    }
    /**
     * Initializes a new instance of the {@link ConsulModel} class.
     */
    public ConsulModel(IPVModel copy) {
	// Base
	if (copy.getID() != null) {
	    // Only the ID's string form is stored, so this model keeps no reference to the source's ID
	    // object. A null source ID leaves this model's ID null, which getID then returns as null
	    // and hasID treats as absent.
	    m_ID                           = copy.getID().toString();
	} else {
	    m_ID                           = null;
	}
	// Version and type are taken as they are, without the empty-string check the (ID, String,
	// String) constructor applies, so a null or empty value is copied too and is not pooled.
	m_Version                      = copy.getVersion();
	m_Type                         = copy.getType();
	// Properties
	for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator() ; idx.hasNext() ; ) {
	    IPVProperty value = idx.next();
	    // Each child is rebuilt through the factory from the source's child rather than shared,
	    // and addProperty then makes this model its parent; children are added in the source
	    // list's iteration order.
	    Property item = getFactory().newProperty(value);
	    addProperty(item);
	}
	// Descs
	for (Iterator<IPVDesc> idx = copy.getDescList().iterator() ; idx.hasNext() ; ) {
	    IPVDesc value = idx.next();
	    Desc item = getFactory().newDesc(value);
	    addDesc(item);
	}
	// Restrictions
	for (Iterator<IPVRestSet> idx = copy.getRestSetList().iterator() ; idx.hasNext() ; ) {
	    IPVRestSet value = idx.next();
	    RestSet item = getFactory().newRestSet(value);
	    addRestSet(item);
	}
	// RootID
	if (copy.getElementsRootID() != null) {
	    // When the source is a ConsulModel, its getElementsRootID never returns null but returns
	    // ID.EMPTY instead, so the root ID string becomes the empty ID's text and
	    // hasElementsRootID still reports it as absent.
	    m_RootIDOfElements = copy.getElementsRootID().toString();
	} else {
	    m_RootIDOfElements = null;
	}
	// Elements
	for (Iterator<IPVElement> idx = copy.getElementList().iterator() ; idx.hasNext() ; ) {
	    IPVElement value = idx.next();
	    Element item = null;
	    // Elements whose class is "ps:reference" are built as element references. If the factory
	    // returns null for that, or the class is anything else, a plain element is built instead,
	    // and that element is what addElement receives.
	    if ("ps:reference".equals(value.getKlass())) {
		item = getFactory().newElementReference(value);
	    }
	    if (item == null) {
		item = getFactory().newElement(value);
	    }
	    addElement(item);
	}
	// StringPool
	if (copy instanceof ConsulModel) {
	    // A ConsulModel source shares its string pool object with this copy instead of giving it a
	    // new one, so disposing either model frees that one pool. Other IPVModel sources leave the
	    // pool null until getStringPool creates it.
	    m_StringPool=((ConsulModel)copy).m_StringPool;
	}
    }
    /**
     * Initializes a new instance of the {@link ConsulModel} class.
     */
    public ConsulModel(ID id, String version, String type) {
	// The ID goes through the one-argument constructor first, so a null or empty ID still becomes
	// a fresh one. A null or empty version or type is skipped, and the field keeps its
	// empty-string default.
	this(id);
	if (version != null  && !version.equals("")) {
	    setVersion(version);
	}
	if (type != null  && !type.equals("")) {
	    setType(type);
	}
    }
    public ConsulModel(Node node) {
	// Field initializers have already run, so fromXML starts from the default empty ID, version
	// and type. It clears, repopulates from the node and generates an ID when the node carries
	// none.
	fromXML(node);
	}

	// ID
	private String m_ID               = ID.EMPTY.toString();
	/**
	 * Builds a new ID object from the stored string on every call, so changing the returned ID
	 * does not change the model. Returns null only when the string is null, e.g. after setID(null)
	 * or after copying from a source without an ID.
	 */
	@jsMethod
    public ID getID() {
	    ID res = null;
	    if (m_ID != null) {
	        res = new ID(m_ID);
	    }
	    return res;
	}
	@jsMethod
    public ID setID(ID value) {
	    // Returns the previous ID as getID reports it, which may be null; only the new ID's string
	    // form is kept.
	    ID ret = getID();
	    if (value != null) {
	        m_ID               = value.toString();
	    } else {
	        m_ID               = null;
	    }
	    return ret;
	}

	/**
	 * An ID counts as present only when the string is neither null nor the text of ID.EMPTY. The
	 * writers skip the id attribute otherwise, and fromXML generates a new ID when this is false.
	 */
	protected boolean hasID           () {
	    if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {
	        return true;
	    } else {
	        return false;
	    }
	}
	// Version
	private String m_Version          = "";
	/**
	 * The version starts as an empty string and can become null through setVersion(null) or a
	 * copy, so callers of getVersion must allow for both.
	 */
	@jsMethod
    public String getVersion() {
	    return m_Version;
	}
	@jsMethod
    public String setVersion(String value) {
	    // New values are interned through PooledString.pool, so equal version strings from many
	    // models can share one instance. The previous value is returned.
	    String ret = getVersion();
	    if (value != null) {
	        m_Version          = PooledString.pool(value);
	    } else {
	        m_Version          = null;
	    }
	    return ret;
	}

	/**
	 * Both null and the empty string count as no version. The writers omit the version attribute
	 * in that case, which is why they can call toString on getVersion without a null check.
	 */
	protected boolean hasVersion      () {
	    if (m_Version != null && !m_Version.equals("")) {
	        return true;
	    } else {
	        return false;
	    }
	}
	// Type
	private String m_Type             = "";
	/**
	 * Type follows the same rules as version: it defaults to an empty string, may be set to null,
	 * and is pooled when set through setType.
	 */
	@jsMethod
    public String getType() {
	    return m_Type;
	}
	@jsMethod
    public String setType(String value) {
	    String ret = getType();
	    if (value != null) {
	        m_Type             = PooledString.pool(value);
	    } else {
	        m_Type             = null;
	    }
	    return ret;
	}

	/**
	 * Null or empty type means absent, and every writer then leaves the type attribute out.
	 */
	protected boolean hasType         () {
	    if (m_Type != null && !m_Type.equals("")) {
	        return true;
	    } else {
	        return false;
	    }
	}

	       // Property
		   private MappedList<String, IPVProperty> m_IDPropertyMap = null;
		   /**
		    * The property map is created on first write access only. This has-check lets read
		    * paths such as getPropertyList and the lookups answer empty without creating an empty
		    * map.
		    */
		   private boolean internalHasIDPropertyMap() {
			     if ( m_IDPropertyMap != null ) {
			    	 return true;
			     } else {
			    	 return false;
			     }
		   }
		   /**
		    * Creates the map on demand, so after any call of this getter the map exists, including
		    * calls made only for a containsKey check in add and refresh.
		    */
		   private MappedList<String, IPVProperty> internalGetIDPropertyMap() {
			if (!internalHasIDPropertyMap()) {
			    m_IDPropertyMap = new com.ps.object.MappedList<>();
			}
			return m_IDPropertyMap;
		   } 

		   /**
		    * These hooks run on every add, refresh and remove. For properties, descriptions and
		    * restriction sets they do nothing, while the element versions maintain the name index.
		    */
		   private void internalAddProperty(IPVProperty item) {}
		   private void internalRemProperty(IPVProperty item) {}

		/**
		 * Brings the map in line after an item's identity changed. A null item with a non-null old
		 * removes old. Otherwise, when the item's ID is not yet a key and old has a different ID,
		 * the item is put with old's key as the previous key, and old is removed afterwards.
		 * Example: old "A", item "B" gives put("A","B",item), then remProperty(old) drops "A" and
		 * clears old's parent. If the item's ID is already a key, the map is left unchanged.
		 * Finally the item is refreshed when it is a BaseIdentifiable.
		 */
		@jsMethod
        public void refreshProperty(IPVProperty item, IPVProperty old) {
		    super.refreshProperty(item, old);
		    if (item == null) {
				if (old != null) {
				    remProperty(old);
				}
	   	    } else {
				String id = item.getID().toString();		
				if (!internalGetIDPropertyMap().containsKey(id)) {				   
					 // The put receives old's key while it is still in the map; the remProperty
					 // that follows casts old, so old must be a Property here.
					 if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
						 internalGetIDPropertyMap().put(old.getID().toString(), id, item);
						 remProperty(old);
					 } else {
						 internalGetIDPropertyMap().put(id, item);
					 }
			     }
				 internalRemProperty(old);
	    		 internalAddProperty(item);
				 if (item instanceof BaseIdentifiable) {((BaseIdentifiable)item).refresh();}
   	    }

		}
		/**
		 * Adds the item under its ID, or replaces the entry already held there. The existing key
		 * is removed before the put, so the map never holds two entries for one ID. The item must
		 * have a non-null ID and must be a Property: the cast comes after the put, so any other
		 * IPVProperty throws ClassCastException at that point.
		 */
		@jsMethod
        public Property addProperty(IPVProperty item) {
				String key = item.getID().toString();
				if (internalGetIDPropertyMap().containsKey(key)) {
					internalGetIDPropertyMap().removeKey(key);
				}
				internalGetIDPropertyMap().put(key, item);
				((Property)item).setParentContainer(this);
				internalAddProperty(item);
	    	 		 return ((Property)item);
		}
		@jsMethod
        public Property addProperty(IPVProperty item, IPVProperty prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			if (internalGetIDPropertyMap().containsKey(key)) {
				internalGetIDPropertyMap().removeKey(key);
			}
			internalGetIDPropertyMap().put(prevKey, key, item);
			((Property)item).setParentContainer(this);
			internalAddProperty(item);
			return ((Property)item);
		}
		/**
		 * Repositions an item by removing its key and putting it again with prev's key. Unlike
		 * add, it neither sets the parent nor runs the hooks, and it creates the map when none
		 * exists.
		 */
		@jsMethod

		
		public void moveProperty(IPVProperty item, IPVProperty prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			internalGetIDPropertyMap().removeKey(key);
			internalGetIDPropertyMap().put(prevKey, key, item);
		}
		@jsMethod
        public void moveupProperty(IPVProperty item) {
		    // Passes a null previous key, so the placement is whatever MappedList's three-argument
		    // put does without an anchor.
		    moveProperty(item, null);
		}
		/**
		 * Removes the entry stored under the item's ID and returns it. That entry may be a
		 * different object with the same ID, or null when the ID is absent or the map was never
		 * created. The passed item's parent is cleared in every case, so the item must be a
		 * Property.
		 */
		@jsMethod
        public Property remProperty(IPVProperty item) {
				Property tmp = null;
	    	    String id = item.getID().toString();
	    		 if (internalHasIDPropertyMap()) {
	  	 	    	 tmp = (Property)internalGetIDPropertyMap().get(id);
	  	 	    	 internalGetIDPropertyMap().removeKey(id);
	  	    	 }
	  	    	 internalRemProperty(item);
	  	    	 ((Property)item).setParentContainer(null);
	    		 return tmp;
		}

		@jsMethod
        public boolean hasPropertyList() {
	    	// Goes through getPropertyList, so a model that never had a property reports false
	    	// without creating the map.
	    	if (getPropertyList().isEmpty()) {
	    		return false;
	    	} else {
	    		return true;
	    	}
		}
		@jsMethod
        public List<IPVProperty> getPropertyList() {
	    	// Returns the MappedList itself, not a copy, so changes made through the list bypass
	    	// add and remove and their parent handling. With no map it returns the immutable
	    	// shared empty list, on which add throws UnsupportedOperationException.
	    	List<IPVProperty> res = java.util.Collections.emptyList();
	    	if (internalHasIDPropertyMap()) {
	        	res = internalGetIDPropertyMap();
	    	}
	    	return res;
		}
		@jsMethod
        public boolean hasPropertyWithID(ID value) {
				// Looks up by the ID's string form, the same key that add uses. A null ID or a map
				// that was never created gives false.
				return (internalHasIDPropertyMap() && value != null) ? internalGetIDPropertyMap().containsKey(value.toString()) : false;
		}
		@jsMethod
        public IPVProperty getPropertyWithID(ID value) {
	    	IPVProperty ret = null;
	    	if (internalHasIDPropertyMap() && value != null) {
	    	  ret = internalGetIDPropertyMap().get(value.toString());
			}
	   		return ret;
		}
		@jsMethod
        public IPVProperty getFirstProperty() {
		  IPVProperty item = null;
	      if (hasPropertyList()) {
	          // get(0) is reached only for a non-empty list, so a model without properties yields
	          // null rather than an exception.
	          item = getPropertyList().get(0);
	      }
	      return item;
		}
		@jsMethod
        public boolean hasPropertyWithName(String value) {
		    if (internalHasIDPropertyMap() && value != null) {
		    	// Property names are not indexed, so this scans the whole list in order with one
		    	// comparison per property. A null property name never matches.
		    	for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
		    		IPVProperty item = iter.next();
		    		if (value.equals(item.getName())) {
		    			return true;
		    		}
		    	}
		    }
		    return false;
		}
		@jsMethod
        public IPVProperty getPropertyWithName(String value) {
		    IPVProperty ret = null;
		    if (internalHasIDPropertyMap() && value != null) {
		    	Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
		    	// Stops at the first property whose name equals the value, so with duplicate names
		    	// the earliest in list order is returned.
		    	while (ret == null && iter.hasNext()) {
		    		IPVProperty item = iter.next();
		    		if (value.equals(item.getName())) {
		    			ret = item;
		    		}
		    	}
		    }
		    return ret;
		}

		       // Desc
		   private MappedList<String, IPVDesc> m_IDDescMap = null;
		   /**
		    * Descriptions keep the same lazily created ID-keyed map and the same add, move, remove
		    * and lookup rules as properties, but have no name lookup.
		    */
		   private boolean internalHasIDDescMap() {
			     if ( m_IDDescMap != null ) {
			    	 return true;
			     } else {
			    	 return false;
			     }
		   }
		   private MappedList<String, IPVDesc> internalGetIDDescMap() {
			if (!internalHasIDDescMap()) {
			    m_IDDescMap = new com.ps.object.MappedList<>();
			}
			return m_IDDescMap;
		   } 

		   private void internalAddDesc(IPVDesc item) {}
		   private void internalRemDesc(IPVDesc item) {}

		/**
		 * Same steps as refreshProperty. A null item removes old; a new ID is put with old's
		 * differing key as the previous key before old is removed; the item is refreshed
		 * afterwards. Here old must be a Desc whenever it is removed.
		 */
		@jsMethod
        public void refreshDesc(IPVDesc item, IPVDesc old) {
		    super.refreshDesc(item, old);
		    if (item == null) {
				if (old != null) {
				    remDesc(old);
				}
	   	    } else {
				String id = item.getID().toString();		
				if (!internalGetIDDescMap().containsKey(id)) {				   
					 if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
						 internalGetIDDescMap().put(old.getID().toString(), id, item);
						 remDesc(old);
					 } else {
						 internalGetIDDescMap().put(id, item);
					 }
			     }
				 internalRemDesc(old);
	    		 internalAddDesc(item);
				 if (item instanceof BaseIdentifiable) {((BaseIdentifiable)item).refresh();}
   	    }

		}
		/**
		 * Replaces any entry with the same ID and makes this model the item's parent. The item
		 * must be a Desc with a non-null ID.
		 */
		@jsMethod
        public Desc addDesc(IPVDesc item) {
				String key = item.getID().toString();
				if (internalGetIDDescMap().containsKey(key)) {
					internalGetIDDescMap().removeKey(key);
				}
				internalGetIDDescMap().put(key, item);
				((Desc)item).setParentContainer(this);
				internalAddDesc(item);
	    	 		 return ((Desc)item);
		}
		/**
		 * Removes any existing entry with the item's ID, then places the item relative to prev's
		 * key, or to null.
		 */
		@jsMethod
        public Desc addDesc(IPVDesc item, IPVDesc prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			if (internalGetIDDescMap().containsKey(key)) {
				internalGetIDDescMap().removeKey(key);
			}
			internalGetIDDescMap().put(prevKey, key, item);
			((Desc)item).setParentContainer(this);
			internalAddDesc(item);
			return ((Desc)item);
		}
		/**
		 * Only the map position changes; the parent and the hooks are untouched.
		 */
		@jsMethod

		
		public void moveDesc(IPVDesc item, IPVDesc prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			internalGetIDDescMap().removeKey(key);
			internalGetIDDescMap().put(prevKey, key, item);
		}
		@jsMethod
        public void moveupDesc(IPVDesc item) {
		    moveDesc(item, null);
		}
		/**
		 * Returns the entry that was under the item's ID, possibly null, and always detaches the
		 * passed item, which must be a Desc.
		 */
		@jsMethod
        public Desc remDesc(IPVDesc item) {
				Desc tmp = null;
	    	    String id = item.getID().toString();
	    		 if (internalHasIDDescMap()) {
	  	 	    	 tmp = (Desc)internalGetIDDescMap().get(id);
	  	 	    	 internalGetIDDescMap().removeKey(id);
	  	    	 }
	  	    	 internalRemDesc(item);
	  	    	 ((Desc)item).setParentContainer(null);
	    		 return tmp;
		}

		@jsMethod
        public boolean hasDescList() {
	    	if (getDescList().isEmpty()) {
	    		return false;
	    	} else {
	    		return true;
	    	}
		}
		/**
		 * Returns the live map, or the immutable empty list when no description was ever added, as
		 * for properties.
		 */
		@jsMethod
        public List<IPVDesc> getDescList() {
	    	List<IPVDesc> res = java.util.Collections.emptyList();
	    	if (internalHasIDDescMap()) {
	        	res = internalGetIDDescMap();
	    	}
	    	return res;
		}
		@jsMethod
        public boolean hasDescWithID(ID value) {
				return (internalHasIDDescMap() && value != null) ? internalGetIDDescMap().containsKey(value.toString()) : false;
		}
		@jsMethod
        public IPVDesc getDescWithID(ID value) {
	    	IPVDesc ret = null;
	    	if (internalHasIDDescMap() && value != null) {
	    	  ret = internalGetIDDescMap().get(value.toString());
			}
	   		return ret;
		}
		/**
		 * Null when there are no descriptions.
		 */
		@jsMethod
        public IPVDesc getFirstDesc() {
		  IPVDesc item = null;
	      if (hasDescList()) {
	          item = getDescList().get(0);
	      }
	      return item;
		}

		       // RestSet
		   private MappedList<String, IPVRestSet> m_IDRestSetMap = null;
		   /**
		    * Restriction sets follow the same map rules as properties and descriptions, without a
		    * name lookup.
		    */
		   private boolean internalHasIDRestSetMap() {
			     if ( m_IDRestSetMap != null ) {
			    	 return true;
			     } else {
			    	 return false;
			     }
		   }
		   private MappedList<String, IPVRestSet> internalGetIDRestSetMap() {
			if (!internalHasIDRestSetMap()) {
			    m_IDRestSetMap = new com.ps.object.MappedList<>();
			}
			return m_IDRestSetMap;
		   } 

		   private void internalAddRestSet(IPVRestSet item) {}
		   private void internalRemRestSet(IPVRestSet item) {}

		/**
		 * Identity changes are applied in the same order as for properties: first the put with the
		 * old key, then the removal of old, then the item's own refresh.
		 */
		@jsMethod
        public void refreshRestSet(IPVRestSet item, IPVRestSet old) {
		    super.refreshRestSet(item, old);
		    if (item == null) {
				if (old != null) {
				    remRestSet(old);
				}
	   	    } else {
				String id = item.getID().toString();		
				if (!internalGetIDRestSetMap().containsKey(id)) {				   
					 if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
						 internalGetIDRestSetMap().put(old.getID().toString(), id, item);
						 remRestSet(old);
					 } else {
						 internalGetIDRestSetMap().put(id, item);
					 }
			     }
				 internalRemRestSet(old);
	    		 internalAddRestSet(item);
				 if (item instanceof BaseIdentifiable) {((BaseIdentifiable)item).refresh();}
   	    }

		}
		/**
		 * Replaces an entry with the same ID. The item must be a RestSet and gets this model as
		 * parent.
		 */
		@jsMethod
        public RestSet addRestSet(IPVRestSet item) {
				String key = item.getID().toString();
				if (internalGetIDRestSetMap().containsKey(key)) {
					internalGetIDRestSetMap().removeKey(key);
				}
				internalGetIDRestSetMap().put(key, item);
				((RestSet)item).setParentContainer(this);
				internalAddRestSet(item);
	    	 		 return ((RestSet)item);
		}
		/**
		 * Clears a previous entry with the same ID, then places the item relative to prev's key.
		 */
		@jsMethod
        public RestSet addRestSet(IPVRestSet item, IPVRestSet prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			if (internalGetIDRestSetMap().containsKey(key)) {
				internalGetIDRestSetMap().removeKey(key);
			}
			internalGetIDRestSetMap().put(prevKey, key, item);
			((RestSet)item).setParentContainer(this);
			internalAddRestSet(item);
			return ((RestSet)item);
		}
		/**
		 * Repositions without touching the parent or the hooks.
		 */
		@jsMethod

		
		public void moveRestSet(IPVRestSet item, IPVRestSet prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			internalGetIDRestSetMap().removeKey(key);
			internalGetIDRestSetMap().put(prevKey, key, item);
		}
		@jsMethod
        public void moveupRestSet(IPVRestSet item) {
		    moveRestSet(item, null);
		}
		/**
		 * Returns the removed entry or null, and always clears the passed item's parent, which
		 * requires a RestSet.
		 */
		@jsMethod
        public RestSet remRestSet(IPVRestSet item) {
				RestSet tmp = null;
	    	    String id = item.getID().toString();
	    		 if (internalHasIDRestSetMap()) {
	  	 	    	 tmp = (RestSet)internalGetIDRestSetMap().get(id);
	  	 	    	 internalGetIDRestSetMap().removeKey(id);
	  	    	 }
	  	    	 internalRemRestSet(item);
	  	    	 ((RestSet)item).setParentContainer(null);
	    		 return tmp;
		}

		@jsMethod
        public boolean hasRestSetList() {
	    	if (getRestSetList().isEmpty()) {
	    		return false;
	    	} else {
	    		return true;
	    	}
		}
		/**
		 * Live map, or the immutable empty list when none was ever added.
		 */
		@jsMethod
        public List<IPVRestSet> getRestSetList() {
	    	List<IPVRestSet> res = java.util.Collections.emptyList();
	    	if (internalHasIDRestSetMap()) {
	        	res = internalGetIDRestSetMap();
	    	}
	    	return res;
		}
		@jsMethod
        public boolean hasRestSetWithID(ID value) {
				return (internalHasIDRestSetMap() && value != null) ? internalGetIDRestSetMap().containsKey(value.toString()) : false;
		}
		@jsMethod
        public IPVRestSet getRestSetWithID(ID value) {
	    	IPVRestSet ret = null;
	    	if (internalHasIDRestSetMap() && value != null) {
	    	  ret = internalGetIDRestSetMap().get(value.toString());
			}
	   		return ret;
		}
		@jsMethod
        public IPVRestSet getFirstRestSet() {
		  IPVRestSet item = null;
	      if (hasRestSetList()) {
	          item = getRestSetList().get(0);
	      }
	      return item;
		}

	
    // Root
       private String m_RootIDOfElements = null;

       /**
        * Never returns null: a null stored root is reported as ID.EMPTY. Callers therefore cannot
        * tell an unset root from one set to the empty ID, and hasElementsRootID treats both as
        * absent.
        */
       @jsMethod
       public ID getElementsRootID() {
           return (m_RootIDOfElements != null) ? new ID(m_RootIDOfElements) : ID.EMPTY;
       }
       @jsMethod
       public ID setElementsRootID(ID value) {
           // Returns the previous root as getElementsRootID reports it, so ID.EMPTY rather than
           // null when none was set.
           ID ret = getElementsRootID();
           if (value != null) {
        	   m_RootIDOfElements = value.toString();
	        } else {
	        	m_RootIDOfElements = null;
	        }
			return ret;
	    }

	    @jsMethod
        public boolean hasElementsRootID() {
	        // A root ID counts as present only when it is stored and is not the empty ID's text.
	        // The writers add the rootid attribute only then, and only inside an elements
	        // container, so a root ID on a model without elements is not written.
	        if (m_RootIDOfElements != null && !m_RootIDOfElements.equals(ID.EMPTY.toString())) {
	            return true; 
	        } else {
	        	return false;
	        }
	    }

	    /**
	     * Clears the root and returns the previous one, which is ID.EMPTY when there was none.
	     */
	    @jsMethod
        public ID unsetElementsRootID() {
	        ID ret = getElementsRootID();
    	    m_RootIDOfElements = null;
	        return ret;
	    }


       // Element 
		   
		private MappedList<String, IPVElement> m_IDElementMap = null;
		/**
		 * Elements use the same ID-keyed MappedList as the other children, plus a separate
		 * name-to-ID map so that name lookups avoid a scan.
		 */
		private boolean internalHasIDElementMap() {
			     if ( m_IDElementMap != null ) {
			    	 return true;
			     } else {
			    	 return false;
			     }
		}
		private MappedList<String, IPVElement> internalGetIDElementMap() {
			if (!internalHasIDElementMap()) {
			    m_IDElementMap = new com.ps.object.MappedList<>();
			}
			return m_IDElementMap;
		}
		/**
		 * Maps an element name to the ID string of the element last indexed under that name. It is
		 * created lazily as a SingletonMap and written only by the element hooks.
		 */
		private Map<String, String> m_NameIDMap = null;
		private boolean internalHasNameIDMap() {
		     if ( m_NameIDMap != null ) {
		    	 return true;
		     } else {
		    	 return false;
		     }
		}
		private Map<String, String> internalGetNameIDMap() {
	    	 if (!internalHasNameIDMap()) {
	        	 m_NameIDMap = new com.ps.object.SingletonMap<>();
	    	 }
	    	 return m_NameIDMap;
		} 


		/**
		 * Indexes the element by name when it has one. With duplicate names the later element
		 * overwrites the earlier entry, so a name lookup then finds only the later element.
		 */
		private void internalAddElement(IPVElement item) {
			if (item.hasName()) {
				internalGetNameIDMap().put(item.getName(), item.getID().toString());
			}
		}

		/**
		 * The entry is removed by name alone, whatever ID it maps to. A null item is ignored, and
		 * nothing is created when the index does not exist yet.
		 */
		private void internalRemElement(IPVElement item) {
			 if (item != null && item.hasName()) {
	    		 String key = item.getName();
		    	  if (internalHasNameIDMap()) {
		    		internalGetNameIDMap().remove(key);
		    	  }
			 }
		 }


		/**
		 * Besides the ID map steps shared with properties, the hooks update the name index: old's
		 * name is removed and the item's name is added. When old and item are distinct objects
		 * with the same ID, e.g. old named "x" and item named "y", afterwards "y" points at that
		 * ID and "x" is gone.
		 */
		@jsMethod
        public void refreshElement(IPVElement item, IPVElement old) {
		    super.refreshElement(item, old);
		    if (item == null) {
				if (old != null) {
				    remElement(old);
				}
	   	     } else {
				String id = item.getID().toString();		
				if (!internalGetIDElementMap().containsKey(id)) {				   
					 // When the ID changed, old's key is the previous key for the put.
					 // remElement(old) then removes old's entry and its name, so the later
					 // internalRemElement(old) finds that name already gone.
					 if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
						 internalGetIDElementMap().put(old.getID().toString(), id, item);
						 remElement(old);
					 } else {
						 internalGetIDElementMap().put(id, item);
					 }
			     }
				 // Old's name is removed before the item's name is added, so a replacement with
				 // the same name keeps its index entry.
				 internalRemElement(old);
	    		 internalAddElement(item);
			 if (item instanceof BaseIdentifiable) {((BaseIdentifiable)item).refresh();}
		     }
		}


		/**
		 * Replaces any entry under the same ID, sets this model as parent, then indexes the
		 * element's name. The item must be an Element.
		 */
		@jsMethod
        public Element addElement(IPVElement item) {
				String key = item.getID().toString();
				if (internalGetIDElementMap().containsKey(key)) {
					internalGetIDElementMap().removeKey(key);
				}
				internalGetIDElementMap().put(key, item);
				((Element)item).setParentContainer(this);
	    		internalAddElement(item);
	    	 		 return ((Element)item);
		}
		/**
		 * Positioned by prev's key; as in the one-argument form, the name is indexed after the
		 * put.
		 */
		@jsMethod
        public Element addElement(IPVElement item, IPVElement prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			if (internalGetIDElementMap().containsKey(key)) {
				internalGetIDElementMap().removeKey(key);
			}
			internalGetIDElementMap().put(prevKey, key, item);
			((Element)item).setParentContainer(this);
			internalAddElement(item);
			return ((Element)item);
		}
		/**
		 * Moves only the ID entry. The name index is keyed by name and maps to the ID, so it needs
		 * no change.
		 */
		@jsMethod
        public void moveElement(IPVElement item, IPVElement prev) {
		    String prevKey = (prev != null) ? prev.getID().toString() : null;
			String key = item.getID().toString();
			internalGetIDElementMap().removeKey(key);
			internalGetIDElementMap().put(prevKey, key, item);
		}
		@jsMethod
        public void moveupElement(IPVElement item) {
		    moveElement(item, null);
		}
		/**
		 * Removes the entry under the item's ID and the item's name from the index, clears the
		 * passed item's parent, and returns the removed entry or null.
		 */
		@jsMethod
        public Element remElement(IPVElement item) {
				Element tmp = null;
	    	    String id = item.getID().toString();
	    		 if (internalHasIDElementMap()) {
	  	 	    	 tmp = (Element)internalGetIDElementMap().get(id);
	  	 	    	 internalGetIDElementMap().removeKey(id);
	  	    	 }
	  	    	 internalRemElement(item);
	  	    	 ((Element)item).setParentContainer(null);
	    		 return tmp;
		}

		@jsMethod
        public boolean hasElementList() {
	    	if (getElementList().isEmpty()) {
	    		return false;
	    	} else {
	    		return true;
	    	}
		}
		/**
		 * Live map, or the immutable empty list when no element was ever added.
		 */
		@jsMethod
        public List<IPVElement> getElementList() {
	    	List<IPVElement> res = java.util.Collections.emptyList();
	    	if (internalHasIDElementMap()) {
	        	res = internalGetIDElementMap();
	    	}
	    	return res;
		}
		@jsMethod
        public boolean hasElementWithID(ID value) {
				return (internalHasIDElementMap() && value != null) ? internalGetIDElementMap().containsKey(value.toString()) : false;
		}
		@jsMethod
        public IPVElement getElementWithID(ID value) {
	    	IPVElement ret = null;
	    	if (internalHasIDElementMap() && value != null) {
	    	  ret = internalGetIDElementMap().get(value.toString());
			}
	   		return ret;
		}
		@jsMethod
        public IPVElement getFirstElement() {
		  IPVElement item = null;
	      if (hasElementList()) {
	          item = getElementList().get(0);
	      }
	      return item;
		}

		// Name
		@jsMethod
        public boolean hasElementWithName(String value) {
			// True only when the name is indexed and the ID it maps to is still a key of the
			// element map, so a name whose element is no longer in the element map does not count.
			boolean ret = false; 
		    if (  internalHasIDElementMap() &&
		    	  internalHasNameIDMap() &&
		    	  value != null &&
		    	  internalGetNameIDMap().containsKey(value)) {
			String key = internalGetNameIDMap().get(value);
			if ( internalGetIDElementMap().containsKey(key) ) {
				ret = true;
			}
			}
			return ret;
		}

		@jsMethod
        public IPVElement getElementWithName(String value) {
			// Resolves the name to an ID string, then the element by that ID. Unlike
			// hasElementWithName, it does not first check that the name is indexed, so an unknown
			// name passes a null key to the element map's get.
			IPVElement ret = null;
		    if ( internalHasNameIDMap() &&
		    	 internalHasIDElementMap() &&
		    	 value != null) {
			String key = internalGetNameIDMap().get(value);
			ret = internalGetIDElementMap().get(key);
			}
			return ret;
		}


    
    /**
     * {@inheritDoc}
     */
    @jsMethod
    public ModelFactory getFactory() {
	// Every model uses the one factory instance, so copying and parsing build children of whatever
	// types that factory produces.
	return ModelFactory.getInstance();
    }
    
    @Override
    protected void clear() {
        // Order matters here. super.clear and reset run while the child maps still hold their
        // items, so reset can reach each child and drop the cache before the maps are emptied. The
        // map objects are kept and only emptied, and the fields return to the defaults the field
        // initializers give.
        super.clear();
        reset();
        // Base
        m_ID               = ID.EMPTY.toString();
        m_Version          = "";
        m_Type             = "";
        // Property
        if (internalHasIDPropertyMap()) {
			// Reset ID -> Property relation map
			internalGetIDPropertyMap().clear();
		}
        // Desc
        if (internalHasIDDescMap()) {
			// Reset ID -> Desc relation map
			internalGetIDDescMap().clear();
		}
        // RestSet
        if (internalHasIDRestSetMap()) {
			// Reset ID -> RestSet relation map
			internalGetIDRestSetMap().clear();
		}
        // Element
		m_RootIDOfElements = null;
 		// The name index is emptied only when the element map exists. That covers every case,
 		// because the hooks that write the index run only after add or refresh has created the
 		// element map.
 		if (internalHasIDElementMap()) {
			// Reset ID -> Element relation map
			internalGetIDElementMap().clear();
			// Reset Name -> ID relation map
			if (internalHasNameIDMap()) {
				internalGetNameIDMap().clear();
			}
		}
	}
    @Override
    public void reset() {
        // Resets the model's own base state, then each child that is a BaseIdentifiable, in
        // property, description, restriction set and element order. Finally it discards the cache,
        // so the next getCache starts with an empty map.
        super.reset();
        // Property
		if (internalHasIDPropertyMap()) {
	    	for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).reset();
	    	    }
	    	}
		}
        // Desc
		if (internalHasIDDescMap()) {
	    	for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).reset();
	    	    }
	    	}
		}
        // RestSet
		if (internalHasIDRestSetMap()) {
	    	for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).reset();
	    	    }
	    	}
		}
        // Element
		if (internalHasIDElementMap()) {
	    	for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    	    IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).reset();
	    	    }
	    	}
		}
        clearCache();
	}

	@Override
    public void refresh() {
        // Refreshes the base state, then every child that is a BaseIdentifiable in the same order
        // as reset. Unlike reset, it keeps the cache.
        super.refresh();
        // Property
		if (internalHasIDPropertyMap()) {
	    	for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).refresh();
	    	    }
	    	}
		}
        // Desc
		if (internalHasIDDescMap()) {
	    	for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).refresh();
	    	    }
	    	}
		}
        // RestSet
		if (internalHasIDRestSetMap()) {
	    	for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
    		IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).refresh();
	    	    }
	    	}
		}
        // Element
		if (internalHasIDElementMap()) {
	    	for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    	    IPVIdentifiable item = iter.next();
	    	    if (item != null && item instanceof BaseIdentifiable) {
	    	        ((BaseIdentifiable)item).refresh();
	    	    }
	    	}
		}
    }

    @Override
    public void dispose() {
        // Clears all children and fields, detaches the model from its parent and frees the string
        // pool. Because the copy constructor can share one pool between models, disposing one
        // model frees the pool that the others still reference.
        super.dispose();
        clear();
        m_Parent           = null;
        if (m_StringPool!=null) { m_StringPool.free(); }
        m_StringPool       = null;
    }
    
    /**
     * The parent is kept as a plain Object and cast back in getParentContainer. The cache and the
     * string pool start null and are created on first use.
     */
    private Object m_Parent = null;
    private Map<Object, Object> m_Cache = null;
    private StringPool m_StringPool = null;

	/**
	 * Returns the string pool of this model, creating it on first use.
	 * @return A {@link StringPool}.
	 */
    public StringPool getStringPool() {
        // Creates the pool lazily; after dispose the field is null again, so a later call creates
        // a new pool.
        if (m_StringPool==null) { m_StringPool = new StringPool(); }
        return m_StringPool;
    }
    /**
     * Synchronized like getCache, so clearing cannot interleave with lazy creation. Dropping the
     * reference means the next getCache builds a fresh map.
     */
    private synchronized void clearCache() {
        if (m_Cache != null) {
            m_Cache.clear();
            m_Cache = null;
        }
    }
    public synchronized Map<Object, Object> getCache() {
        if (m_Cache == null) {
          // The map is wrapped with Collections.synchronizedMap, so single calls synchronize on
          // the wrapper, but iterating it still needs a manual lock on the returned map.
          m_Cache = Collections.synchronizedMap(new HashMap<>());
        }
        return m_Cache;
    }
    @Override
    public IPVDepot getDepot() {
        // A model is its own depot, just as getModelContainer below returns the model itself.
        IPVDepot depot = null;
        depot = this;
        return depot;
    }
    @jsMethod
    public IPVModel getModelContainer() {
        IPVModel model = null;
        model = this;
        return model;
    }
    @jsMethod
    public IPVIdentifiable getParentContainer() {
        IPVIdentifiable parent = null;
        // The stored parent is cast on read, so it must implement IPVIdentifiable or this throws
        // ClassCastException. It is null until setParentContainer is called, and again after
        // dispose.
        parent = (IPVIdentifiable)m_Parent;
        return parent;
    }
    
    /**
     * Setting the parent triggers a full refresh of the model and of every child.
     */
    protected void setParentContainer(IPVIdentifiable parent) {
    	this.m_Parent = parent;
    	this.refresh();
    }
    
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems() {
        // Collects properties, then descriptions, then restriction sets, then elements into a new
        // list, each group in its own list order and skipping nulls. Changing the result does not
        // change the model's collections.
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();

        if (hasPropertyList()) {
            for (Iterator<IPVProperty> iter = getPropertyList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null) {
            		children.add(item);
            	}
            }
        }
        if (hasDescList()) {
            for (Iterator<IPVDesc> iter = getDescList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null) {
            		children.add(item);
            	}
            }
        }
        if (hasRestSetList()) {
            for (Iterator<IPVRestSet> iter = getRestSetList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null) {
            		children.add(item);
            	}
            }
        }
        if (hasElementList()) {
			for (Iterator<IPVElement> iter = getElementList().iterator(); iter.hasNext(); ) {
	       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
	            	if (item != null) {
	            		children.add(item);
	            	}
	            }
        }
    
    	return children;
    }

    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
    	// Sorts the freshly built list in place with the comparator, so the model's own order is
    	// not affected.
    	List<IPVIdentifiable> children = getChildrenItems();
    	Collections.sort(children, comparator);
    	return children;    
    }
    
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(java.lang.Class<? extends IPVIdentifiable> clazz) {
        // Same traversal as the unfiltered form, keeping only children for which clazz.isInstance
        // holds. A null clazz throws as soon as a non-null child is tested.
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();

        if (hasPropertyList()) {
            for (Iterator<IPVProperty> iter = getPropertyList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null  && clazz.isInstance(item)) {
            		children.add(item);
            	}
            }
        }
        if (hasDescList()) {
            for (Iterator<IPVDesc> iter = getDescList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null  && clazz.isInstance(item)) {
            		children.add(item);
            	}
            }
        }
        if (hasRestSetList()) {
            for (Iterator<IPVRestSet> iter = getRestSetList().iterator(); iter.hasNext(); ) {
       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
            	if (item != null  && clazz.isInstance(item)) {
            		children.add(item);
            	}
            }
        }
        if (hasElementList()) {
			for (Iterator<IPVElement> iter = getElementList().iterator(); iter.hasNext(); ) {
	       		IPVIdentifiable item = (IPVIdentifiable)iter.next();
	            	if (item != null   && clazz.isInstance(item)) {
	            		children.add(item);
	            	}
	            }
        }
    
    	return children;
    }

    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(java.lang.Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
    	// Filters first, then sorts only the filtered list.
    	List<IPVIdentifiable> children = getChildrenItems(clazz);
    	Collections.sort(children, comparator);
    	return children;    
    }
    
    @Override
    public ID getObjectContainerID() {
    	// Falls back to the model's own ID when the base implementation reports no container ID,
    	// so a model without a container is its own container.
    	ID ret = super.getObjectContainerID();

    	if (ret == null) {
    		ret = getID();
    	}

    	return ret;
    }
    
    @Override
    public void fromObject(IPVIdentifiable object) {
        // Clears first, so anything not copied ends at its default. The ID is copied from any
        // identifiable, but version, type, children and root ID only from an IPVModel. Unlike the
        // copy constructor, the source's string pool is not taken over.
        clear();
            // Base
	if (object.getID() != null) {
	    m_ID                           = object.getID().toString();
	} else {
	    m_ID                           = null;
	}
	if ((object instanceof IPVModel)) {
		IPVModel copy = ((IPVModel)(object));
		m_Version                      = copy.getVersion();
		m_Type                         = copy.getType();
		// Properties
		for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator() ; idx.hasNext() ; ) {
	    		IPVProperty value = idx.next();
	    		Property item = getFactory().newProperty(value);
	    		addProperty(item);
		}
	        // Descs
		for (Iterator<IPVDesc> idx = copy.getDescList().iterator() ; idx.hasNext() ; ) {
	    		IPVDesc value = idx.next();
	    		Desc item = getFactory().newDesc(value);
	    		addDesc(item);
		}
	        // Restrictions
		for (Iterator<IPVRestSet> idx = copy.getRestSetList().iterator() ; idx.hasNext() ; ) {
	    		IPVRestSet value = idx.next();
	    		RestSet item = getFactory().newRestSet(value);
	    		addRestSet(item);
		}
		// RootID
		if (copy.getElementsRootID() != null) {
		    m_RootIDOfElements = copy.getElementsRootID().toString();
		} else {
		    m_RootIDOfElements = null;
		}
	        // Elements
		for (Iterator<IPVElement> idx = copy.getElementList().iterator() ; idx.hasNext() ; ) {
	    	    IPVElement value = idx.next();
	    	    Element item = null;
			// Element references are chosen by the class value exactly as in the copy constructor,
			// with a plain element as the fallback.
			if ("ps:reference".equals(value.getKlass())) {
		    		item = getFactory().newElementReference(value);
			}
			if (item == null) {
		    		item = getFactory().newElement(value);
			}
			addElement(item);
		}
	}
    }


    @Override
    public void toXML(Node parent) {
	// Builds a DOM subtree: the model element, a head with optional properties and desc
	// containers, then optional restrictions and elements containers beside the head. Given a
	// Document, the model element is created in the model namespace and appended directly; given
	// any other node, it is added through NodeEx.createChildNode with the cm prefix.
	Node child = null;
	if (parent instanceof Document) {
	    child = ((Document)(parent)).createElementNS("http://www.pure-systems.com/consul/model", "cm:consulmodel");
	    parent.appendChild(child);
	} else {
	    child = NodeEx.createChildNode(parent, "consulmodel", "http://www.pure-systems.com/consul/model", "cm");
	}
	// Attributes
	    if (hasID()) {
    	 // Attributes are written only for present values, so an empty ID, version or type
    	 // produces no attribute.
    	 NodeEx.setAttribute(child, "id", getID().toString());
	}
	    if (hasVersion()) {
    	 NodeEx.setAttribute(child, "version", getVersion().toString());
	}
	    if (hasType()) {
    	 NodeEx.setAttribute(child, "type", getType().toString());
	}
	// The head is always created, even when it stays empty.
	Node subchild = null;
	if (child instanceof Document) {
	    subchild = ((Document)(child)).createElementNS("http://www.pure-systems.com/consul/model", "cm:head");
	    child.appendChild(subchild);
	} else {
	    subchild = NodeEx.createChildNode(child, "head", "http://www.pure-systems.com/consul/model", "cm");
	}
		boolean createPropertiesContainer = false;

			// A container element appears only when its collection is non-empty, so an empty model
			// writes just the model element and an empty head.
			createPropertiesContainer = (createPropertiesContainer || (!getPropertyList().isEmpty()));
		if (createPropertiesContainer) {
			Node subsubchild = null;
		if (subchild instanceof Document) {
		    subsubchild = ((Document)(subchild)).createElementNS("http://www.pure-systems.com/consul/model", "cm:properties");
		    subchild.appendChild(subsubchild);
		} else {
		    subsubchild = NodeEx.createChildNode(subchild, "properties", "http://www.pure-systems.com/consul/model", "cm");
		}
		// Propertys
			if (internalHasIDPropertyMap()) {
		    		for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
		    		IPVProperty item = iter.next();
		    			// Each child writes itself beneath the container, in list order.
		    			item.toXML(subsubchild);
		    	}
		}
		}
		boolean createDescsContainer = false;

			createDescsContainer = (createDescsContainer || (!getDescList().isEmpty()));
		if (createDescsContainer) {
			Node subsubchild = null;
		if (subchild instanceof Document) {
		    subsubchild = ((Document)(subchild)).createElementNS("http://www.pure-systems.com/consul/model", "cm:desc");
		    subchild.appendChild(subsubchild);
		} else {
		    subsubchild = NodeEx.createChildNode(subchild, "desc", "http://www.pure-systems.com/consul/model", "cm");
		}
		// Descs
			if (internalHasIDDescMap()) {
		    		for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
		    		IPVDesc item = iter.next();
		    			item.toXML(subsubchild);
		    	}
		}
		}
	// Restrictions
		boolean createRestrictionsContainer = false;

			createRestrictionsContainer = (createRestrictionsContainer || (!getRestSetList().isEmpty()));
		if (createRestrictionsContainer) {
			// Restrictions and elements are placed under the model element, not under the head.
			Node subchild1 = null;
		if (child instanceof Document) {
		    subchild1 = ((Document)(child)).createElementNS("http://www.pure-systems.com/consul/model", "cm:restrictions");
		    child.appendChild(subchild1);
		} else {
		    subchild1 = NodeEx.createChildNode(child, "restrictions", "http://www.pure-systems.com/consul/model", "cm");
		}
		// RestSets
			if (internalHasIDRestSetMap()) {
		    		for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
		    		IPVRestSet item = iter.next();
		    			item.toXML(subchild1);
		    	}
		}
		}
		boolean createElementsContainer = false;
	
			createElementsContainer = (createElementsContainer || (!getElementList().isEmpty()));
		if (createElementsContainer) {
			Node subchild1 = null;
		if (child instanceof Document) {
		    subchild1 = ((Document)(child)).createElementNS("http://www.pure-systems.com/consul/model", "cm:elements");
		    child.appendChild(subchild1);
		} else {
		    subchild1 = NodeEx.createChildNode(child, "elements", "http://www.pure-systems.com/consul/model", "cm");
		}
		// The root ID becomes an attribute of the elements container, so it is written only when
		// there are elements.
		if (hasElementsRootID()) {
    	 	   NodeEx.setAttribute(subchild1, "rootid", getElementsRootID().toString());
			}
			if (internalHasIDElementMap()) {
		    		for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
					IPVElement item = iter.next();
		    			item.toXML(subchild1);
		    	}
		}
		}
	}

    @Override
    public void toXMLString(StringBuffer buffer) {
	// The namespace declaration goes only on the first element written into a buffer that starts
	// empty; after that, empty is false and the later checks add nothing. When appending to a
	// non-empty buffer, no xmlns is written and the cm prefix must be declared by the enclosing
	// content. Example: an empty buffer and a model with only an ID give the model element with
	// xmlns and cm:id, an empty head, and the closing tag.
	boolean empty = (buffer.length() == 0);
	buffer.append("<cm:consulmodel");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	// Attributes
		    if (hasID()) {
	    buffer.append(" ");
	    buffer.append("cm:id=\"");
	    // The ID is appended as it is, while version and type go through XMLString.escape.
	    buffer.append(getID().toString());
	    buffer.append("\"");
	}
		    if (hasVersion()) {
	    buffer.append(" ");
	    buffer.append("cm:version=\"");
	    XMLString.escape(getVersion().toString(), buffer);
	    buffer.append("\"");
	}
		    if (hasType()) {
	    buffer.append(" ");
	    buffer.append("cm:type=\"");
	    XMLString.escape(getType().toString(), buffer);
	    buffer.append("\"");
	}
	    buffer.append(">");
	    buffer.append("<cm:head");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
    	    buffer.append(">");
		boolean createPropertiesContainer = false;

    			createPropertiesContainer = (createPropertiesContainer || (!getPropertyList().isEmpty()));
	if (createPropertiesContainer) {
		buffer.append("<cm:properties");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// Propertys
    				if (internalHasIDPropertyMap()) {
	    	    			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
			    IPVProperty item = iter.next();
							item.toXMLString(buffer);
			    }
			}
			// A newline follows each closing container tag; the content inside the container comes
			// from the children.
			buffer.append("</cm:properties>");
			buffer.append("\n");  // row-wise layout
		}
		boolean createDescsContainer = false;

    			createDescsContainer = (createDescsContainer || (!getDescList().isEmpty()));
	if (createDescsContainer) {
		buffer.append("<cm:desc");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// Descs
    				if (internalHasIDDescMap()) {
	    	    			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
			    IPVDesc item = iter.next();
							item.toXMLString(buffer);
			    }
			}
			buffer.append("</cm:desc>");
			buffer.append("\n");  // row-wise layout
		}
		buffer.append("</cm:head>");
		buffer.append("\n");  // row-wise layout
		boolean createRestrictionsContainer = false;
		    	createRestrictionsContainer = (createRestrictionsContainer || (!getRestSetList().isEmpty()));
	if (createRestrictionsContainer) {
		buffer.append("<cm:restrictions");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// RestSets
    				if (internalHasIDRestSetMap()) {
	    	    			for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
			    IPVRestSet item = iter.next();
							item.toXMLString(buffer);
			    }
			}
			buffer.append("</cm:restrictions>");
			buffer.append("\n");  // row-wise layout
		}
		boolean createElementsContainer = false;
		    	createElementsContainer = (createElementsContainer || (!getElementList().isEmpty()));
	if (createElementsContainer) {
		buffer.append("<cm:elements");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
		if (hasElementsRootID()) {
	    buffer.append(" cm:rootid=\"");
			buffer.append(getElementsRootID().toString());
			buffer.append("\"");
		}
	    	    buffer.append(">");
			if (internalHasIDElementMap()) { 
	    	    			for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    				IPVElement item = iter.next();
						item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:elements>");
			buffer.append("\n");  // row-wise layout
		}
		buffer.append("</cm:consulmodel>");
		buffer.append("\n");  // row-wise layout
	}

    @Override
    public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
	// Adds an XML declaration naming the given encoding only when the buffer starts empty. The
	// rest matches the one-argument form, except that the children receive the encoding too.
	boolean empty = (buffer.length() == 0);
	if (empty) {
	    buffer.append("<?xml version=\"1.0\" encoding=\"");
	    buffer.append(encoding);
	    buffer.append("\"?>");
	    buffer.append("\n");                  // row-wise layout
	}
	buffer.append("<cm:consulmodel");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	// Attributes
		    if (hasID()) {
	    buffer.append(" ");
	    buffer.append("cm:id=\"");
	    buffer.append(getID().toString());
	    buffer.append("\"");
	}
		    if (hasVersion()) {
	    buffer.append(" ");
	    buffer.append("cm:version=\"");
	    // The version is encoded to bytes in the named charset and decoded back before escaping;
	    // an unknown charset name throws UnsupportedEncodingException here.
	    XMLString.escape(new String(getVersion().toString().getBytes(encoding), encoding), buffer);
	    buffer.append("\"");
	}
		    if (hasType()) {
	    buffer.append(" ");
	    buffer.append("cm:type=\"");
	    XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
	    buffer.append("\"");
	}
	    buffer.append(">");
	    buffer.append("<cm:head");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
    	    buffer.append(">");
		boolean createPropertiesContainer = false;

    			createPropertiesContainer = (createPropertiesContainer || (!getPropertyList().isEmpty()));
	if (createPropertiesContainer) {
		buffer.append("<cm:properties");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// Propertys
    				if (internalHasIDPropertyMap()) {
	    	    			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
			    IPVProperty item = iter.next();
							item.toXMLString(buffer,encoding);
			    }
			}
			buffer.append("</cm:properties>");
			buffer.append("\n");  // row-wise layout
		}
		boolean createDescsContainer = false;

    			createDescsContainer = (createDescsContainer || (!getDescList().isEmpty()));
	if (createDescsContainer) {
		buffer.append("<cm:desc");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// Descs
    				if (internalHasIDDescMap()) {
	    	    			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
			    IPVDesc item = iter.next();
							item.toXMLString(buffer,encoding);
			    }
			}
			buffer.append("</cm:desc>");
			buffer.append("\n");  // row-wise layout
		}
		buffer.append("</cm:head>");
		buffer.append("\n");  // row-wise layout
		boolean createRestrictionsContainer = false;
		    	createRestrictionsContainer = (createRestrictionsContainer || (!getRestSetList().isEmpty()));
	if (createRestrictionsContainer) {
		buffer.append("<cm:restrictions");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
	    	    buffer.append(">");
			// RestSets
    				if (internalHasIDRestSetMap()) {
	    	    			for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
			    IPVRestSet item = iter.next();
							item.toXMLString(buffer,encoding);
			    }
			}
			buffer.append("</cm:restrictions>");
			buffer.append("\n");  // row-wise layout
		}
		boolean createElementsContainer = false;
		    	createElementsContainer = (createElementsContainer || (!getElementList().isEmpty()));
	if (createElementsContainer) {
		buffer.append("<cm:elements");
	// Namespace
	if (empty) {
	    buffer.append(" xmlns:cm=\"");
	    buffer.append("http://www.pure-systems.com/consul/model");
	    buffer.append("\"");
	    empty = false;
	}
		if (hasElementsRootID()) {
	    buffer.append(" cm:rootid=\"");
			buffer.append(getElementsRootID().toString());
			buffer.append("\"");
		}
	    	    buffer.append(">");
			if (internalHasIDElementMap()) { 
	    	    			for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    				IPVElement item = iter.next();
						item.toXMLString(buffer,encoding);
				}
			}
			buffer.append("</cm:elements>");
			buffer.append("\n");  // row-wise layout
		}
		buffer.append("</cm:consulmodel>");
		buffer.append("\n");  // row-wise layout
	}


	@Override
	public void toXMLStream(OutputStream stream) throws IOException {
	// empty starts true and nothing precedes the model element, so the namespace is always
	// declared on it and the later checks never fire. Strings become bytes in the platform default
	// charset, and no XML declaration is written.
	boolean empty = true;
	stream.write("<cm:consulmodel".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
	// Attributes
		    if (hasID()) {
	    stream.write(" cm:id=\"".getBytes());
	    stream.write(getID().toString().getBytes());
	    stream.write("\"".getBytes());
	}
		    if (hasVersion()) {
	    stream.write(" cm:version=\"".getBytes());
	    // XMLString.escape returns the escaped text here, which is then encoded; the ID is written
	    // unescaped.
	    stream.write(XMLString.escape(getVersion().toString()).getBytes());
	    stream.write("\"".getBytes());
	}
		    if (hasType()) {
	    stream.write(" cm:type=\"".getBytes());
	    stream.write(XMLString.escape(getType().toString()).getBytes());
	    stream.write("\"".getBytes());
	}
	    stream.write(">".getBytes());
	    stream.write("<cm:head".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
    	    stream.write(">".getBytes());
		boolean createPropertiesContainer = false;

    			createPropertiesContainer = (createPropertiesContainer || (!getPropertyList().isEmpty()));
	if (createPropertiesContainer) {
		stream.write("<cm:properties".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
	    	    stream.write(">".getBytes());
			// Propertys
    				if (internalHasIDPropertyMap()) {
	    	    			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
			    IPVProperty item = iter.next();
							item.toXMLStream(stream);
			    }
			}
			stream.write("</cm:properties>".getBytes());
			stream.write("\n".getBytes());  // row-wise layout
		}
		boolean createDescsContainer = false;

    			createDescsContainer = (createDescsContainer || (!getDescList().isEmpty()));
	if (createDescsContainer) {
		stream.write("<cm:desc".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
	    	    stream.write(">".getBytes());
			// Descs
    				if (internalHasIDDescMap()) {
	    	    			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
			    IPVDesc item = iter.next();
							item.toXMLStream(stream);
			    }
			}
			stream.write("</cm:desc>".getBytes());
			stream.write("\n".getBytes());  // row-wise layout
		}
		stream.write("</cm:head>".getBytes());
		stream.write("\n".getBytes());  // row-wise layout
		boolean createRestrictionsContainer = false;
		    	createRestrictionsContainer = (createRestrictionsContainer || (!getRestSetList().isEmpty()));
	if (createRestrictionsContainer) {
		stream.write("<cm:restrictions".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
	    	    stream.write(">".getBytes());
			// RestSets
    				if (internalHasIDRestSetMap()) {
	    	    			for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
			    IPVRestSet item = iter.next();
							item.toXMLStream(stream);
			    }
			}
			stream.write("</cm:restrictions>".getBytes());
			stream.write("\n".getBytes());  // row-wise layout
		}
		boolean createElementsContainer = false;
		    	createElementsContainer = (createElementsContainer || (!getElementList().isEmpty()));
	if (createElementsContainer) {
		stream.write("<cm:elements".getBytes());
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes());
	    stream.write("http://www.pure-systems.com/consul/model".getBytes());
	    stream.write("\"".getBytes());
	    empty = false;
	}
		if (hasElementsRootID()) {
	    stream.write(" cm:rootid=\"".getBytes());
			stream.write(getElementsRootID().toString().getBytes());
			stream.write("\"".getBytes());
		}
	    	    stream.write(">".getBytes());
			if (internalHasIDElementMap()) { 
	    	    			for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    				IPVElement item = iter.next();
						item.toXMLStream(stream);
				}
			}
			stream.write("</cm:elements>".getBytes());
		stream.write("\n".getBytes());  // row-wise layout
		}
		stream.write("</cm:consulmodel>".getBytes());
		stream.write("\n".getBytes());  // row-wise layout
	}

	@Override
	public void toXMLStream(OutputStream stream, String encoding) throws IOException {
	// Always writes an XML declaration naming the encoding, and encodes every fragment, markup
	// included, with that charset. An unsupported name throws UnsupportedEncodingException from
	// the first getBytes call, before anything is written.
	boolean empty = true;
	if (empty) {
	    stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
	    stream.write(encoding.getBytes(encoding));
	    stream.write("\"?>".getBytes(encoding));
	    stream.write("\n".getBytes(encoding));                  // row-wise layout
	}
	stream.write("<cm:consulmodel".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
	// Attributes
		    if (hasID()) {
	    stream.write(" cm:id=\"".getBytes(encoding));
	    stream.write(getID().toString().getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	}
		    if (hasVersion()) {
	    stream.write(" cm:version=\"".getBytes(encoding));
	    stream.write(XMLString.escape(getVersion().toString()).getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	}
		    if (hasType()) {
	    stream.write(" cm:type=\"".getBytes(encoding));
	    stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	}
	    stream.write(">".getBytes(encoding));
	    stream.write("<cm:head".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
    	    stream.write(">".getBytes(encoding));
		boolean createPropertiesContainer = false;

    			createPropertiesContainer = (createPropertiesContainer || (!getPropertyList().isEmpty()));
	if (createPropertiesContainer) {
		stream.write("<cm:properties".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
	    	    stream.write(">".getBytes(encoding));
			// Propertys
    				if (internalHasIDPropertyMap()) {
	    	    			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ) {
			    IPVProperty item = iter.next();
							item.toXMLStream(stream,encoding);
			    }
			}
			stream.write("</cm:properties>".getBytes(encoding));
			stream.write("\n".getBytes(encoding));  // row-wise layout
		}
		boolean createDescsContainer = false;

    			createDescsContainer = (createDescsContainer || (!getDescList().isEmpty()));
	if (createDescsContainer) {
		stream.write("<cm:desc".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
	    	    stream.write(">".getBytes(encoding));
			// Descs
    				if (internalHasIDDescMap()) {
	    	    			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ) {
			    IPVDesc item = iter.next();
							item.toXMLStream(stream,encoding);
			    }
			}
			stream.write("</cm:desc>".getBytes(encoding));
			stream.write("\n".getBytes(encoding));  // row-wise layout
		}
		stream.write("</cm:head>".getBytes(encoding));
		stream.write("\n".getBytes(encoding));  // row-wise layout
		boolean createRestrictionsContainer = false;
		    	createRestrictionsContainer = (createRestrictionsContainer || (!getRestSetList().isEmpty()));
	if (createRestrictionsContainer) {
		stream.write("<cm:restrictions".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
	    	    stream.write(">".getBytes(encoding));
			// RestSets
    				if (internalHasIDRestSetMap()) {
	    	    			for (Iterator<IPVRestSet> iter = internalGetIDRestSetMap().iterator(); iter.hasNext(); ) {
			    IPVRestSet item = iter.next();
							item.toXMLStream(stream,encoding);
			    }
			}
			stream.write("</cm:restrictions>".getBytes(encoding));
			stream.write("\n".getBytes(encoding));  // row-wise layout
		}
		boolean createElementsContainer = false;
		    	createElementsContainer = (createElementsContainer || (!getElementList().isEmpty()));
	if (createElementsContainer) {
		stream.write("<cm:elements".getBytes(encoding));
	// Namespace
	if (empty) {
	    stream.write(" xmlns:cm=\"".getBytes(encoding));
	    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
	    stream.write("\"".getBytes(encoding));
	    empty = false;
	}
		if (hasElementsRootID()) {
	    stream.write(" cm:rootid=\"".getBytes(encoding));
			stream.write(getElementsRootID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
	    	    stream.write(">".getBytes(encoding));
			if (internalHasIDElementMap()) { 
	    	    			for (Iterator<IPVElement> iter = internalGetIDElementMap().iterator(); iter.hasNext(); ) {
	    				IPVElement item = iter.next();
						item.toXMLStream(stream,encoding);
				}
			}
			stream.write("</cm:elements>".getBytes(encoding));
			stream.write("\n".getBytes(encoding));  // row-wise layout
		}
		stream.write("</cm:consulmodel>".getBytes(encoding));
		stream.write("\n".getBytes(encoding));  // row-wise layout
	}

    @Override
    public void fromXML(Node parent) {
        // Clears the whole model first, so reading replaces rather than merges. A Document is
        // replaced by its document element. A null parent leaves the model cleared, with the empty
        // ID and no fresh one.
        clear();
	if (parent != null) {
		Node node = parent;
		if (parent instanceof Document) {
			node = ((Document)(parent)).getDocumentElement();
		}
		NodeEx parentEx = new NodeEx(node);
		String value;
		
		// Attributes are read by their plain names; an empty value leaves the cleared default in
		// place.
		value = parentEx.getAttribute("id");
		if (!"".equals(value)) {
	    		setID(new ID(value));
		}
		value = parentEx.getAttribute("version");
		if (!"".equals(value)) {
	    		setVersion(PooledString.pool(value));
		}
		value = parentEx.getAttribute("type");
		if (!"".equals(value)) {
	    		setType(PooledString.pool(value));
		}
		// Children are matched by the name NodeEx.getName reports. Names other than head,
		// restrictions and elements are skipped, and a section that appears more than once adds to
		// the same collections.
		for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
	    	String nName = NodeEx.getName(n);
	    	if (nName.equals("head")) {
	    		NodeEx nEx = new NodeEx(n);
			for (Node headn = nEx.getNode().getFirstChild(); headn != null; headn = headn.getNextSibling()) {
		    		String headnName = NodeEx.getName(headn);
		    		// Inside the head, only properties sections holding property nodes and desc
		    		// sections holding mimedesc nodes are read; any other node is ignored.
		    		if (headnName.equals("properties")) {
		    			NodeEx headnEx = new NodeEx(headn);
					for (Node propertiesn = headnEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn.getNextSibling()) {
			    			String propertiesnName = NodeEx.getName(propertiesn);
			    			if (propertiesnName.equals("property")) {
							// Each property is created empty by the factory, filled from its node
							// and then added, so a later property with the same ID replaces the
							// earlier one.
							Property object = getFactory().newProperty();
							object
			    				.fromXML(propertiesn);
							addProperty(object);
			    			}
					}
	    			} else if (headnName.equals("desc")) {
	    				NodeEx headnEx = new NodeEx(headn);
			    		for (Node descsn = headnEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling()) {
			    			String descsnName = NodeEx.getName(descsn);
			    			if (descsnName.equals("mimedesc")) {
							Desc object = getFactory().newDesc();
							object
			    				.fromXML(descsn);
							addDesc(object);
			    			}
					}
		    		}
			}
	    	} else if (nName.equals("restrictions")) {
	    		NodeEx nEx = new NodeEx(n);
			for (Node restrictionsn = nEx.getNode().getFirstChild(); restrictionsn != null; restrictionsn = restrictionsn.getNextSibling()) {
		    		String restrictionsnName = NodeEx.getName(restrictionsn);
		    		if (restrictionsnName.equals("restset")) {
		    			RestSet object = getFactory().newRestSet();
					object
		    				.fromXML(restrictionsn);
					addRestSet(object);
		    		}
			}
	    	} else if (nName.equals("elements")) {
	    		NodeEx nEx = new NodeEx(n);
			// The rootid attribute is read from each elements section, so with several sections
			// the last non-empty value wins.
			String value1 = nEx.getAttribute("rootid");
			if (!"".equals(value1)) {
		    		setElementsRootID(new ID(value1));
			}
			for (Node elementsn = nEx.getNode().getFirstChild(); elementsn != null; elementsn = elementsn.getNextSibling()) {
		    		String elementsnName = NodeEx.getName(elementsn);
		    		if (elementsnName.equals("element")) {
					// The class attribute is read before construction, so a "ps:reference" node
					// becomes an element reference, with the same plain-element fallback as the
					// copy paths.
					String klass = NodeEx.getAttribute(elementsn, "class");
		    			Element object = null;
					if ("ps:reference".equals(klass)) {
		    				object = getFactory().newElementReference();
					}
					if (object == null) { 
		    				object = getFactory().newElement();
					}
					object
		    				.fromXML(elementsn);
					addElement((IPVElement)(object));
		    		}
			}
	    	}
		}
		// A node without a usable id attribute still yields a model with a fresh ID, so after a
		// non-null read hasID is true.
		if (!hasID()) {
    			setID(new ID());
		}
	}
    }
}
