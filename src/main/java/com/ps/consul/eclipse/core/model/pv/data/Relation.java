/*
 * Holds one relation: an identifier, an optional restriction identifier, name, type and range
 * strings, and three ordered, ID-keyed child collections of targets, properties and descriptions.
 * Children enter through the add methods. These file each child by its ID string in a lazily
 * created MappedList and make this relation the child's parent container. The lookup,
 * child-listing and XML writing methods read back those same lists. State can come from a copy,
 * from another identifiable (fromObject) or from a DOM node (fromXML); the latter two take a
 * factory copy of the prior state before clearing and hand old and new to an enclosing Relations
 * container.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRelation;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A relation with targets, properties and descriptions.
 */
@jsClass
public class Relation
	extends InternalRelation {
	/**
	 * Identifier kept as its string form; getID builds an ID object from it on each call. It
	 * starts as the string of ID.EMPTY, which hasID treats as no identifier, and becomes null
	 * after setID(null) or after copying from a source whose getID returned null.
	 */
	private String m_ID = ID.EMPTY.toString();
	/**
	 * Restriction identifier as a string; both null and the ID.EMPTY string count as unset for
	 * hasRestrictionID and for XML output.
	 */
	private String m_RestrictionID = null;

	/**
	 * Name, type and range hold what was last set; their getters map null to "" and their
	 * has-methods treat null and "" alike, so either value means the attribute is not written.
	 */
	private String m_Name = null;
	private String m_Type = null;
	private String m_Range = null;
	/**
	 * Targets keyed by their ID strings, in list order. Stays null until first written through
	 * internalGetIDTargetMap, so read-only calls on a relation without targets allocate nothing.
	 */
	private MappedList<String,IPVTarget> m_IDTargetMap = null;

	/**
	 * Checks for the map without creating it; read-only methods test this first so a lookup on a
	 * relation with no targets never allocates.
	 */
	private boolean internalHasIDTargetMap() {
		if (m_IDTargetMap != null) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the target map, creating an empty one on first use; add, move and refresh go through
	 * here, so once created the map stays allocated, even after clear empties it.
	 */
	private MappedList<String,IPVTarget> internalGetIDTargetMap() {
		if (!internalHasIDTargetMap()) {
			m_IDTargetMap = new MappedList<String,IPVTarget>();
		}
		return m_IDTargetMap;
	}
	/**
	 * Property map, with the same lazy creation and ID-string keys as the target map.
	 */
	private MappedList<String,IPVProperty> m_IDPropertyMap = null;

	private boolean internalHasIDPropertyMap() {
		if (m_IDPropertyMap != null) {
			return true;
		}
		return false;
	}
	private MappedList<String,IPVProperty> internalGetIDPropertyMap() {
		if (!internalHasIDPropertyMap()) {
			m_IDPropertyMap = new MappedList<String,IPVProperty>();
		}
		return m_IDPropertyMap;
	}
	/**
	 * Description map, with the same lazy creation and ID-string keys as the target map.
	 */
	private MappedList<String,IPVDesc> m_IDDescMap = null;

	private boolean internalHasIDDescMap() {
		if (m_IDDescMap != null) {
			return true;
		}
		return false;
	}
	private MappedList<String,IPVDesc> internalGetIDDescMap() {
		if (!internalHasIDDescMap()) {
			m_IDDescMap = new MappedList<String,IPVDesc>();
		}
		return m_IDDescMap;
	}
	/**
	 * Parent container stored as Object and cast to IPVIdentifiable by getParentContainer; set
	 * through setParentContainer and dropped by dispose.
	 */
	private Object m_Parent = null;
    /**
     * Per-instance scratch map created on demand by getCache; every reset discards it, so entries
     * never survive a reset.
     */
    private Map<Object,Object> m_Cache = null;

	/**
	 * Delegates to Relation(ID) with a newly constructed ID.
	 */
	public Relation() {
		this(new ID());
	}

	/**
	 * A null or ID.EMPTY argument is replaced by a newly constructed ID; any other ID is stored as
	 * its string.
	 */
	public Relation(ID id) {
		super();
		
		if (id == null || id.equals(ID.EMPTY)) {
			setID(new ID());
		}
		else {
			setID(id);
		}
		
	}
	
	/**
	 * Copy constructor. Scalar fields are assigned directly, without pooling. Each child is passed
	 * through the factory's newTarget, newProperty or newDesc and then added, which makes this
	 * relation its parent. When the source is a Relation, its getters return "" and ID.EMPTY
	 * instead of null, so the copied fields hold "" or the empty ID string; the has-methods still
	 * report them as unset. A source whose getID returns null leaves m_ID null.
	 */
	public Relation(IPVRelation copy) {
		super();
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
		
		m_Name = copy.getName();
		m_Type = copy.getType();
		m_Range = copy.getRange();

		// addTarget casts its argument to Target, so the factory result must be one; the same
		// holds for Property and Desc in the next two loops.
		for (Iterator<IPVTarget> targetIter = copy.getTargetList().iterator();
			targetIter.hasNext();) {

			IPVTarget value = targetIter.next();
			Target item = getFactory().newTarget(value);
			addTarget(item);
		}

		for (Iterator<IPVProperty> propertyIter = copy.getPropertyList().iterator();
			propertyIter.hasNext();) {

			IPVProperty value = propertyIter.next();
			Property item = getFactory().newProperty(value);
			addProperty(item);
		}

		for (Iterator<IPVDesc> descIter = copy.getDescList().iterator();
			descIter.hasNext();) {

			IPVDesc value = descIter.next();
			Desc item = getFactory().newDesc(value);
			addDesc(item);
		}

	}

	/**
	 * Starts from this(id), then applies only the arguments that are non-null and non-empty, so
	 * those fields keep their defaults otherwise. Example: restrictionId ID.EMPTY and name ""
	 * leave hasRestrictionID and hasName false while type "x" is pooled and stored.
	 */
	public Relation(
		ID id,
		ID restrictionId,
		String name,
		String type,
		String range) {
		
		this(id);
		if (restrictionId != null && 
			! restrictionId.equals(ID.EMPTY)) {
			setRestrictionID(restrictionId);
		}
		if (name != null && ! name.equals("")) { 
			setName(name);
		}
		if (type != null && ! type.equals("")) { 
			setType(type);
		}
		if (range != null && ! range.equals("")) { 
			setRange(range);
		}
	}

	/**
	 * Builds the relation entirely from the node; no parent is set yet, so the container
	 * notification at the end of fromXML is skipped.
	 */
	public Relation(Node node) {
		super();
		fromXML(node);
	}

	/* Relation */
    @jsMethod
	public ID getID() {
		// Returns null when the identifier was set to null; otherwise a new ID parsed from the
		// stored string.
		ID res = null;
		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}

    /**
     * Returns the previous ID, which may be null, then stores the new one as a string; null clears
     * it, after which getID returns null and hasID is false.
     */
    @jsMethod
	public ID setID(ID value) {
		ID ret = getID();
		if (value != null) {
			m_ID = value.toString();
		}
		else {
			m_ID = null;
		}
		return ret;
	}

	/**
	 * True only for a non-null ID other than ID.EMPTY; the XML writers use it to decide whether to
	 * emit the id attribute, and fromXML uses it to decide whether to generate one.
	 */
	protected boolean hasID() {
		if (m_ID != null && ! m_ID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

    /**
     * Unlike getID this never returns null: an unset restriction comes back as ID.EMPTY.
     */
    @jsMethod
	public ID getRestrictionID() {
		return ((m_RestrictionID != null)?(new ID(m_RestrictionID)):(ID.EMPTY));
	}

    /**
     * Returns the previous restriction, ID.EMPTY when unset; a null argument clears it.
     */
    @jsMethod
	public ID setRestrictionID(ID value) {
		ID ret = getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		}
		else {
			m_RestrictionID = null;
		}
		return ret;
	}

    @jsMethod
	public boolean hasRestrictionID() {
		if (m_RestrictionID != null && ! m_RestrictionID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

    /**
     * Clears the restriction and returns what it was, ID.EMPTY if it was not set.
     */
    @jsMethod
	public ID unsetRestrictionID() {
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}


    @jsMethod
	public String getName() {
		// Never null: an unset name reads as "".
		return ((m_Name != null)?(m_Name):(""));
	}

    /**
     * Returns the prior name, "" when unset; the name is stored as given, while type and range go
     * through PooledString.pool.
     */
    @jsMethod
	public String setName(String value) {
		String ret = getName();
		if (value != null) {
			m_Name = value;
		}
		else {
			m_Name = null;
		}
		return ret;
	}

    @jsMethod
	public boolean hasName() {
		if (m_Name != null && ! m_Name.equals("")) {
			return true;
		}
		return false;
	}

    @jsMethod
	public String unsetName() {
		String ret = getName();
		m_Name = null;
		return ret;
	}


    @jsMethod
	public String getType() {
		return ((m_Type != null)?(m_Type):(""));
	}

    /**
     * Stores the string returned by PooledString.pool for the value; returns the previous type, ""
     * when unset.
     */
    @jsMethod
	public String setType(String value) {
		String ret = getType();
		if (value != null) {
			m_Type = PooledString.pool(value);
		}
		else {
			m_Type = null;
		}
		return ret;
	}

    @jsMethod
	public boolean hasType() {
		if (m_Type != null && ! m_Type.equals("")) {
			return true;
		}
		return false;
	}

    @jsMethod
	public String unsetType() {
		String ret = getType();
		m_Type = null;
		return ret;
	}


    @jsMethod
	public String getRange() {
		return ((m_Range != null)?(m_Range):(""));
	}

    /**
     * Stores the string returned by PooledString.pool for the value; returns the previous range,
     * "" when unset.
     */
    @jsMethod
	public String setRange(String value) {
		String ret = getRange();
		if (value != null) {
			m_Range = PooledString.pool(value);
		}
		else {
			m_Range = null;
		}
		return ret;
	}

    @jsMethod
	public boolean hasRange() {
		if (m_Range != null && ! m_Range.equals("")) {
			return true;
		}
		return false;
	}

    @jsMethod
	public String unsetRange() {
		String ret = getRange();
		m_Range = null;
		return ret;
	}

	/* Target */
	private void internalAddTarget(IPVTarget item) {
		/* no-op hook */
	}
	/**
	 * Hook called after a target leaves the map, from remTarget and refreshTarget; refreshTarget
	 * may pass null here. Its body is empty.
	 */
	private void internalRemTarget(IPVTarget item) {
		/* no-op hook */
	}
    /**
     * Updates the target map after an item changed or replaced old; super.refreshTarget runs
     * first. A null item means old is removed. Otherwise the map changes only when item's current
     * ID is not a key yet. If old exists with a different ID, item is put using old's key as the
     * position reference and old is removed afterwards; removing first would drop that reference
     * key. Otherwise item is put under its own ID. Example: old "a" replaced by item "b" puts "b"
     * relative to "a", then removes "a".
     */
    @jsMethod
	public void refreshTarget(IPVTarget item,IPVTarget old) {
		super.refreshTarget(item,old);
		if (item == null) {
			if (old != null) {
				remTarget(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (! internalGetIDTargetMap().containsKey(id)) {
				if (old != null && 
					old.getID() != null && 
					! old.getID().toString().equals(id)) {
					internalGetIDTargetMap().put(old.getID().toString(),id,item);
					remTarget(old);
				}
				else {
					internalGetIDTargetMap().put(id,item);
				}
			}
			// Both hooks and the item's refresh run even when the map was left unchanged.
			internalRemTarget(old);
			internalAddTarget(item);
			/* finish */
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

    /**
     * Files the item under its ID string, removing any target with the same ID first so each key
     * occurs once. The item and its ID must be non-null. The item must also be a Target, because
     * it is cast to make this relation its parent after the map insert.
     */
    @jsMethod
	public Target addTarget(IPVTarget item) {

		String key = item.getID().toString();

		if (internalGetIDTargetMap().containsKey(key)) {
			internalGetIDTargetMap().removeKey(key);
		}
		internalGetIDTargetMap().put(key,item);
		((Target)item).setParentContainer(this);
		internalAddTarget(item);
		return (Target)item;
	}

    /**
     * Like addTarget(item), but inserted with MappedList.put using prev's key as the position
     * reference; a null prev passes a null reference key.
     */
    @jsMethod
	public Target addTarget(IPVTarget item,IPVTarget prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();

		if (internalGetIDTargetMap().containsKey(key)) {
			internalGetIDTargetMap().removeKey(key);
		}
		internalGetIDTargetMap().put(prevKey,key,item);
		((Target)item).setParentContainer(this);
		internalAddTarget(item);
		return (Target)item;
	}
	
    /**
     * Repositions a target relative to prev by removing its key and putting the same item back;
     * unlike the add methods it neither changes the parent nor calls the hooks.
     */
    @jsMethod
	public void moveTarget(IPVTarget item,IPVTarget prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();
		internalGetIDTargetMap().removeKey(key);
		internalGetIDTargetMap().put(prevKey,key,item);
	}

    @jsMethod
	public void moveupTarget(IPVTarget item) {
		// Passes a null prev, the same reference key that addTarget(item, null) uses.
		moveTarget(item,null);
	}
	
    /**
     * Looks up and removes by the item's ID, so the returned target is whatever was mapped under
     * that ID, or null when nothing was or no map exists; the argument itself is always detached
     * from its parent.
     */
    @jsMethod
	public Target remTarget(IPVTarget item) {

		Target tmp = null;

		String id = item.getID().toString();
		if (internalHasIDTargetMap()) {
			tmp = (Target)internalGetIDTargetMap().get(id);
			internalGetIDTargetMap().removeKey(id);
		}
		internalRemTarget(item);
		((Target)item).setParentContainer(null);
		return tmp;
	}

    @jsMethod
	public boolean hasTargetList() {

		// Goes through getTargetList, so it never allocates the map.
		if (getTargetList().isEmpty()) {
			return false;
		}
		return true;
	}

    @jsMethod
	public List<IPVTarget> getTargetList() {

		// Returns the live MappedList when one exists, so changes made through the returned list
		// change this relation; before the first add it returns Collections.emptyList(), which
		// rejects modification.
		List<IPVTarget> res = java.util.Collections.emptyList();

		if (internalHasIDTargetMap()) {
			res = internalGetIDTargetMap();
		}
		return res;
	}

    @jsMethod
	public boolean hasTargetWithID(ID value) {
		// False for a null ID or when no target map exists yet; never allocates.
		return ((internalHasIDTargetMap() && value != null)?(internalGetIDTargetMap().containsKey(value.toString())):(false));
	}

    @jsMethod
	public IPVTarget getTargetWithID(ID value) {
		IPVTarget ret = null;
		if (internalHasIDTargetMap() && value != null) {
			ret = internalGetIDTargetMap().get(value.toString());
		}
		return ret;
	}

    @jsMethod
	public IPVTarget getFirstTarget() {

		IPVTarget item = null;

		if (hasTargetList()) {
			// The target at index 0, or null when there are none.
			item = getTargetList().get(0);
		}
		return item;
	}

	/* Property */
	private void internalAddProperty(IPVProperty item) {
		/* no-op hook */
	}
	private void internalRemProperty(IPVProperty item) {
		/* no-op hook */
	}
    @jsMethod
	public void refreshProperty(IPVProperty item,IPVProperty old) {
		// Same update as refreshTarget on the property map: a null item removes old, and an item
		// whose ID changed is put using old's key before old is removed.
		super.refreshProperty(item,old);
		if (item == null) {
			if (old != null) {
				remProperty(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (! internalGetIDPropertyMap().containsKey(id)) {
				if (old != null && 
					old.getID() != null && 
					! old.getID().toString().equals(id)) {
					internalGetIDPropertyMap().put(old.getID().toString(),id,item);
					remProperty(old);
				}
				else {
					internalGetIDPropertyMap().put(id,item);
				}
			}
			internalRemProperty(old);
			internalAddProperty(item);
			/* finish */
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

    /**
     * Removes any property with the same ID before inserting, so each key occurs once; the item
     * must be a Property because it is cast to set this relation as its parent.
     */
    @jsMethod
	public Property addProperty(IPVProperty item) {

		String key = item.getID().toString();

		if (internalGetIDPropertyMap().containsKey(key)) {
			internalGetIDPropertyMap().removeKey(key);
		}
		internalGetIDPropertyMap().put(key,item);
		((Property)item).setParentContainer(this);
		internalAddProperty(item);
		return (Property)item;
	}

    /**
     * Like addProperty(item), inserted with prev's key as the position reference; a null prev
     * passes a null reference key.
     */
    @jsMethod
	public Property addProperty(IPVProperty item,IPVProperty prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();

		if (internalGetIDPropertyMap().containsKey(key)) {
			internalGetIDPropertyMap().removeKey(key);
		}
		internalGetIDPropertyMap().put(prevKey,key,item);
		((Property)item).setParentContainer(this);
		internalAddProperty(item);
		return (Property)item;
	}
	
    /**
     * Removes and re-puts the same property relative to prev; parent and hooks are untouched.
     */
    @jsMethod
	public void moveProperty(IPVProperty item,IPVProperty prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();
		internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey,key,item);
	}

    @jsMethod
	public void moveupProperty(IPVProperty item) {
		moveProperty(item,null);
	}
	
    /**
     * Removes by ID and returns the property mapped under it, or null; the argument is always
     * detached from its parent.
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

		if (getPropertyList().isEmpty()) {
			return false;
		}
		return true;
	}

    @jsMethod
	public List<IPVProperty> getPropertyList() {

		// Returns the live property map when present, otherwise an immutable empty list.
		List<IPVProperty> res = java.util.Collections.emptyList();

		if (internalHasIDPropertyMap()) {
			res = internalGetIDPropertyMap();
		}
		return res;
	}

    @jsMethod
	public boolean hasPropertyWithID(ID value) {
		return ((internalHasIDPropertyMap() && value != null)?(internalGetIDPropertyMap().containsKey(value.toString())):(false));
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
			item = getPropertyList().get(0);
		}
		return item;
	}
	
    @jsMethod
	public boolean hasPropertyWithName(String value) {
		// Linear scan in list order using value.equals on each name, so a null value returns
		// false, and a property whose getName returns null never matches.
		if (internalHasIDPropertyMap() && value != null) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
				iter.hasNext();) {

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
		// The loop condition stops at the first property whose name equals value, so later
		// properties with the same name are never returned; a null value or no properties gives
		// null.
		if (internalHasIDPropertyMap() && value != null) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
				ret == null && iter.hasNext();) {

				IPVProperty item = iter.next();
				if (value.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	/* Desc */
	private void internalAddDesc(IPVDesc item) {
		/* no-op hook */
	}
	private void internalRemDesc(IPVDesc item) {
		/* no-op hook */
	}
    @jsMethod
	public void refreshDesc(IPVDesc item,IPVDesc old) {
		// Same update as refreshTarget on the description map, including the put-then-remove order
		// when the ID changed.
		super.refreshDesc(item,old);
		if (item == null) {
			if (old != null) {
				remDesc(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (! internalGetIDDescMap().containsKey(id)) {
				if (old != null && 
					old.getID() != null && 
					! old.getID().toString().equals(id)) {
					internalGetIDDescMap().put(old.getID().toString(),id,item);
					remDesc(old);
				}
				else {
					internalGetIDDescMap().put(id,item);
				}
			}
			internalRemDesc(old);
			internalAddDesc(item);
			/* finish */
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

    /**
     * Removes any description with the same ID before inserting; the item must be a Desc because
     * it is cast to set its parent.
     */
    @jsMethod
	public Desc addDesc(IPVDesc item) {

		String key = item.getID().toString();

		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}
		internalGetIDDescMap().put(key,item);
		((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}

    @jsMethod
	public Desc addDesc(IPVDesc item,IPVDesc prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();

		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}
		internalGetIDDescMap().put(prevKey,key,item);
		((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}
	
    /**
     * Removes and re-puts the same description relative to prev; parent and hooks are untouched.
     */
    @jsMethod
	public void moveDesc(IPVDesc item,IPVDesc prev) {

		String prevKey = ((prev != null) ? (prev.getID().toString()) : (null));
		String key = item.getID().toString();
		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey,key,item);
	}

    @jsMethod
	public void moveupDesc(IPVDesc item) {
		moveDesc(item,null);
	}
	
    /**
     * Removes by ID and returns the description mapped under it, or null; the argument is always
     * detached from its parent.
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
		}
		return true;
	}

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
		return ((internalHasIDDescMap() && value != null)?(internalGetIDDescMap().containsKey(value.toString())):(false));
	}

    @jsMethod
	public IPVDesc getDescWithID(ID value) {
		IPVDesc ret = null;
		if (internalHasIDDescMap() && value != null) {
			ret = internalGetIDDescMap().get(value.toString());
		}
		return ret;
	}

    @jsMethod
	public IPVDesc getFirstDesc() {

		IPVDesc item = null;

		if (hasDescList()) {
			item = getDescList().get(0);
		}
		return item;
	}
	
	/**
	 * Returns the model factory.
	 * @return the shared model factory instance.
	 */
    @jsMethod
	public ModelFactory getFactory() {
		// Every child copy and parse in this class obtains its objects from this shared instance.
		return ModelFactory.getInstance();
	}

	/**
	 * reset runs first, while the maps still hold the children, so every child is reset and the
	 * cache is dropped. Then the fields are wiped: the ID returns to the ID.EMPTY string, so hasID
	 * is false, the optional fields go to null, and each existing map is emptied but kept
	 * allocated.
	 */
	protected void clear() {
		super.clear();
		reset();
		/* Identifiable */
		m_ID = ID.EMPTY.toString();

		m_RestrictionID = null;


		m_Name = null;
		m_Type = null;
		m_Range = null;

		if (internalHasIDTargetMap()) {
			internalGetIDTargetMap().clear();
		}

		if (internalHasIDPropertyMap()) {
			internalGetIDPropertyMap().clear();
		}

		if (internalHasIDDescMap()) {
			internalGetIDDescMap().clear();
		}
	}

	/**
	 * Resets every BaseIdentifiable child in all three maps after super.reset, then drops the
	 * cache; other implementations in the lists are skipped.
	 */
	public void reset() {
		super.reset();
		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}

		if (internalHasIDPropertyMap()) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}

		if (internalHasIDDescMap()) {
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}
		clearCache();
	}

	/**
	 * Refreshes every BaseIdentifiable child after super.refresh; setParentContainer calls this,
	 * so attaching this relation to a parent also refreshes its children.
	 */
	public void refresh() {
		super.refresh();
		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}

		if (internalHasIDPropertyMap()) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}

		if (internalHasIDDescMap()) {
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				iter.hasNext();) {

				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}
	}

	/**
	 * clear resets the children and drops the cache; forgetting the parent afterwards makes
	 * getDepot and getModelContainer return null.
	 */
	public void dispose() {
		super.dispose();
		clear();
		m_Parent = null;
	}
	/**
	 * Synchronized on this like getCache, so a reset cannot discard the map while another thread
	 * is creating it.
	 */
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}
	/**
	 * Creates a synchronized HashMap on first call; each reset replaces it, so a reference held
	 * across a reset points at a map this relation no longer uses.
	 */
	public synchronized Map<Object,Object> getCache() {
		if (m_Cache == null) {
			m_Cache = Collections.synchronizedMap(new HashMap<Object,Object>());
		}
		return m_Cache;
	}
	/**
	 * Delegates to the parent; null when this relation has no parent.
	 */
	public IPVDepot getDepot() {
		IPVDepot depot = null;
		depot = ((getParentContainer() != null) ? (getParentContainer().getDepot()) : (null));
		return depot;
	}
    @jsMethod
	public IPVModel getModelContainer() {
		// Delegates to the parent; null when this relation has no parent.
		IPVModel model = ((getParentContainer() != null) ? (getParentContainer().getModelContainer()) : (null));
		return model;
	}
    @jsMethod
	public IPVIdentifiable getParentContainer() {
		IPVIdentifiable parent = null;
		parent = (IPVIdentifiable)m_Parent;
		return parent;
	}
	/**
	 * Stores the parent and then calls refresh, so this relation and its children are refreshed
	 * against the new parent right away.
	 */
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;
		refresh();
	}
    @jsMethod
	public List<IPVIdentifiable> getChildrenItems() {
		// Collects targets, then properties, then descriptions into a newly created list, skipping
		// nulls; adding to or sorting that list leaves the maps unchanged.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		if (hasTargetList()) {
			for (Iterator<IPVTarget> iter = getTargetList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null) {
					children.add(item);
				}
			}
		}
		if (hasPropertyList()) {
			for (Iterator<IPVProperty> iter = getPropertyList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null) {
					children.add(item);
				}
			}
		}
		if (hasDescList()) {
			for (Iterator<IPVDesc> iter = getDescList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null) {
					children.add(item);
				}
			}
		}
		return children;
	}
    @jsMethod
	public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems();
		// Sorts the newly built list in place; Collections.sort is stable, so items the comparator
		// deems equal keep the target, property, description order.
		java.util.Collections.sort(children,comparator);
		return children;
	}
    @jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
		// Same order and null-skipping as getChildrenItems(), keeping only items for which
		// clazz.isInstance is true.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
		if (hasTargetList()) {
			for (Iterator<IPVTarget> iter = getTargetList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null && clazz.isInstance(item)) {
					children.add(item);
				}
			}
		}
		if (hasPropertyList()) {
			for (Iterator<IPVProperty> iter = getPropertyList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null && clazz.isInstance(item)) {
					children.add(item);
				}
			}
		}
		if (hasDescList()) {
			for (Iterator<IPVDesc> iter = getDescList().iterator();
				iter.hasNext();) {
			
				IPVIdentifiable item = iter.next();
				if (item != null && clazz.isInstance(item)) {
					children.add(item);
				}
			}
		}
		return children;
	}
    @jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz,Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		java.util.Collections.sort(children,comparator);
		return children;
	}
	public ID getObjectContainerID() {
		// Uses the inherited value when it is non-null; otherwise asks the parent. That repeats up
		// through BaseIdentifiable ancestors until one answers, or until a missing parent or one
		// that is not a BaseIdentifiable ends the walk with null.
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable) {
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
			}
		}
		return ret;
	}
	public void fromObject(IPVIdentifiable object) {

		IPVIdentifiable container = getParentContainer();
		// The factory copy of the current state is taken before clear wipes it, so the enclosing
		// Relations container can compare old and new in refreshRelation.
		Relation old = getFactory().newRelation(this);

		clear();
		/* Identifiable */
		if (object.getID() != null) {
			m_ID = object.getID().toString();
		}
		else {
			m_ID = null;
		}

		if (object instanceof IPVRelation) {
			IPVRelation copy = (IPVRelation)object;
		
		// Copies the same way as the copy constructor: no pooling, and children rebuilt through
		// the factory and added, so they become children of this relation.
		if (copy.getRestrictionID() != null) {
			m_RestrictionID = copy.getRestrictionID().toString();
		}
		else {
			m_RestrictionID = null;
		}
		
		m_Name = copy.getName();
		m_Type = copy.getType();
		m_Range = copy.getRange();

		for (Iterator<IPVTarget> targetIter = copy.getTargetList().iterator();
			targetIter.hasNext();) {

			IPVTarget value = targetIter.next();
			Target item = getFactory().newTarget(value);
			addTarget(item);
		}

		for (Iterator<IPVProperty> propertyIter = copy.getPropertyList().iterator();
			propertyIter.hasNext();) {

			IPVProperty value = propertyIter.next();
			Property item = getFactory().newProperty(value);
			addProperty(item);
		}

		for (Iterator<IPVDesc> descIter = copy.getDescList().iterator();
			descIter.hasNext();) {

			IPVDesc value = descIter.next();
			Desc item = getFactory().newDesc(value);
			addDesc(item);
		}

			/* finish */
			if (container != null && container instanceof Relations) {
				((Relations)container).refreshRelation(this,old);
			}
		}	}

	/* W3C Interfaces implementation */
	public void toXML(Node parent) {
		Node child = null;
	// On a Document the relation becomes a namespaced root element; otherwise NodeEx creates it as
	// a child of parent in the same namespace with prefix cm.
	if (parent instanceof org.w3c.dom.Document) {
		child = ((org.w3c.dom.Document)parent).createElementNS("http://www.pure-systems.com/consul/model",
			"cm:relation");
		parent.appendChild(child);	}
	else {
		child = NodeEx.createChildNode(parent,"relation","http://www.pure-systems.com/consul/model", "cm");
	}
	// Only attributes whose has-method is true are written, so unset, empty and ID.EMPTY values
	// leave no attribute and read back as defaults in fromXML.
	if (hasID()) {
		NodeEx.setAttribute(child,"id",getID().toString());
	}
	if (hasRestrictionID()) {
		NodeEx.setAttribute(child,"restriction",getRestrictionID().toString());
	}
	if (hasName()) {
		NodeEx.setAttribute(child,"name",getName());
	}
	if (hasType()) {
		NodeEx.setAttribute(child,"type",getType().toString());
	}
	if (hasRange()) {
		NodeEx.setAttribute(child,"range",getRange().toString());
	}

		// Targets go directly under the relation element in list order; properties and
		// descriptions follow in their own wrapper elements, the layout fromXML reads.
		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVTarget item = iter.next();
				item.toXML(child);
			}
		}

		// The properties wrapper is created only for a non-empty property list, so a relation
		// without properties has no empty wrapper.
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || ! getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			Node subchild = null;
		if (child instanceof org.w3c.dom.Document) {
			subchild = ((org.w3c.dom.Document)child).createElementNS("http://www.pure-systems.com/consul/model",
				"cm:properties");
			child.appendChild(subchild);	}
		else {
			subchild = NodeEx.createChildNode(child,"properties","http://www.pure-systems.com/consul/model", "cm");
		}

			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
					iter.hasNext();) {

					IPVProperty item = iter.next();
					item.toXML(subchild);
				}
			}
		}

		// Descriptions go inside a wrapper named desc, created only when the list is non-empty;
		// fromXML reads only children named mimedesc inside it.
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || ! getDescList().isEmpty();
		if (createDescsContainer) {
			Node subchild = null;
		if (child instanceof org.w3c.dom.Document) {
			subchild = ((org.w3c.dom.Document)child).createElementNS("http://www.pure-systems.com/consul/model",
				"cm:desc");
			child.appendChild(subchild);	}
		else {
			subchild = NodeEx.createChildNode(child,"desc","http://www.pure-systems.com/consul/model", "cm");
		}

			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
					iter.hasNext();) {

					IPVDesc item = iter.next();
					item.toXML(subchild);
				}
			}
		}
	}

	public void toXMLString(StringBuffer buffer) {
		boolean empty = false;
		// An empty buffer means this element starts the text, so it alone carries the namespace
		// declaration. empty is then cleared so the wrappers do not repeat it, and children see a
		// non-empty buffer.
		empty = (buffer.length() == 0);
		buffer.append("<cm:relation");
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
	// Name, type and range are free text and pass through XMLString.escape; the id and restriction
	// strings are appended as they are.
	if (hasName()) {
		buffer.append(" cm:name=\"");
		XMLString.escape(getName(), buffer);
		buffer.append("\"");
	}
	if (hasType()) {
		buffer.append(" cm:type=\"");
		XMLString.escape(getType().toString(), buffer);
		buffer.append("\"");
	}
	if (hasRange()) {
		buffer.append(" cm:range=\"");
		XMLString.escape(getRange().toString(), buffer);
		buffer.append("\"");
	}
	buffer.append(">");

		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVTarget item = iter.next();
				item.toXMLString(buffer);
			}
		}

		// Each wrapper and the relation's closing tag end with a newline; the opening tags do not.
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || ! getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			buffer.append("<cm:properties");
					if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");

			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
					iter.hasNext();) {

					IPVProperty item = iter.next();
					item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:properties>\n");		}

		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || ! getDescList().isEmpty();
		if (createDescsContainer) {
			buffer.append("<cm:desc");
					if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");

			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
					iter.hasNext();) {

					IPVDesc item = iter.next();
					item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:desc>\n");		}
		buffer.append("</cm:relation>\n");
	}

	/**
	 * Same output as toXMLString(buffer), preceded by an XML declaration naming the encoding when
	 * the buffer is empty. Example: an empty buffer with "UTF-8" starts with that declaration and
	 * then the namespaced relation element; a non-empty buffer gets neither.
	 */
	public void toXMLString(StringBuffer buffer, String encoding)
		throws UnsupportedEncodingException {
		boolean empty = false;
		empty = (buffer.length() == 0);
	if (empty) {
		buffer.append("<?xml version=\"1.0\" encoding=\"");
		buffer.append(encoding);
		buffer.append("\"?>\n");
	}
		buffer.append("<cm:relation");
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
	if (hasName()) {
		buffer.append(" cm:name=\"");
		// Converts the text to bytes in the given encoding and back before escaping, so characters
		// the charset cannot represent are replaced as String.getBytes does; an unknown encoding
		// name throws UnsupportedEncodingException.
		XMLString.escape(new String(getName().getBytes( encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasType()) {
		buffer.append(" cm:type=\"");
		XMLString.escape(new String(getType().toString().getBytes( encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasRange()) {
		buffer.append(" cm:range=\"");
		XMLString.escape(new String(getRange().toString().getBytes( encoding), encoding), buffer);
		buffer.append("\"");
	}
	buffer.append(">");

		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVTarget item = iter.next();
				// Children receive the same encoding so their free text is converted the same way.
				item.toXMLString(buffer, encoding);
			}
		}

		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || ! getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			buffer.append("<cm:properties");
					if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");

			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
					iter.hasNext();) {

					IPVProperty item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:properties>\n");		}

		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || ! getDescList().isEmpty();
		if (createDescsContainer) {
			buffer.append("<cm:desc");
					if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");

			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
					iter.hasNext();) {

					IPVDesc item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:desc>\n");		}
		buffer.append("</cm:relation>\n");
	}

	/**
	 * Writes the same element structure straight to the stream, converting every string with the
	 * platform default charset via getBytes(); no XML declaration is written.
	 */
	public void toXMLStream(java.io.OutputStream stream)
		throws java.io.IOException {
		boolean empty = false;
		stream.write("<cm:relation".getBytes());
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
	// Name, type and range are escaped by XMLString.escape, which here returns a new string that
	// is then converted to bytes; id and restriction are written unescaped.
	if (hasName()) {
		stream.write(" cm:name=\"".getBytes());
		stream.write(XMLString.escape(getName()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasType()) {
		stream.write(" cm:type=\"".getBytes());
		stream.write(XMLString.escape(getType().toString()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasRange()) {
		stream.write(" cm:range=\"".getBytes());
		stream.write(XMLString.escape(getRange().toString()).getBytes());
		stream.write("\"".getBytes());
	}
	stream.write(">".getBytes());

		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVTarget item = iter.next();
				item.toXMLStream(stream);
			}
		}

		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || ! getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes());
					if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());

			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
					iter.hasNext();) {

					IPVProperty item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:properties>\n".getBytes());		}

		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || ! getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes());
					if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());

			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
					iter.hasNext();) {

					IPVDesc item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:desc>\n".getBytes());		}
		stream.write("</cm:relation>\n".getBytes());
	}

	public void toXMLStream(java.io.OutputStream stream,
		String encoding) throws java.io.IOException {
		boolean empty = false;
	if (empty) {
		stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
		stream.write(encoding.getBytes(encoding));
		stream.write("\"?>\n".getBytes(encoding));
	}
		// Every string, tags included, is encoded with the named charset; an unknown name makes
		// this first getBytes throw UnsupportedEncodingException, an IOException, before any byte
		// is written.
		stream.write("<cm:relation".getBytes(encoding));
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
	if (hasName()) {
		stream.write(" cm:name=\"".getBytes(encoding));
		stream.write(XMLString.escape(getName()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasType()) {
		stream.write(" cm:type=\"".getBytes(encoding));
		stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasRange()) {
		stream.write(" cm:range=\"".getBytes(encoding));
		stream.write(XMLString.escape(getRange().toString()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	stream.write(">".getBytes(encoding));

		if (internalHasIDTargetMap()) {
			for (Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
				iter.hasNext();) {

				IPVTarget item = iter.next();
				// Children write with the same encoding, so the whole element uses one charset.
				item.toXMLStream(stream, encoding);
			}
		}

		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || ! getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes(encoding));
					if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));

			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
					iter.hasNext();) {

					IPVProperty item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:properties>\n".getBytes(encoding));		}

		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || ! getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes(encoding));
					if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));

			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
					iter.hasNext();) {

					IPVDesc item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:desc>\n".getBytes(encoding));		}
		stream.write("</cm:relation>\n".getBytes(encoding));
	}

	public void fromXML(Node parent) {

		// Like fromObject, a factory copy of the current state is taken before clear, for the
		// container notification at the end. A null node only clears, leaving the ID at ID.EMPTY,
		// and the container is still notified.
		IPVIdentifiable container = getParentContainer();
		Relation old = getFactory().newRelation(this);

		clear();
		if (parent != null) {
		Node node = parent;
		if (parent instanceof org.w3c.dom.Document) {
			// A Document is replaced by its root element, so both a document and an element node
			// can be passed.
			node = ((org.w3c.dom.Document)parent).getDocumentElement();
		}
		NodeEx parentEx = new NodeEx(node);

	String idValue =
		parentEx.getAttribute("id");
	// An empty attribute value counts as absent and leaves the cleared default; for example
	// name="" gives hasName false, which matches the writers omitting empty values.
	if (!"".equals(idValue)) {
		setID(new ID(idValue));
	}
	String restrictionValue =
		parentEx.getAttribute("restriction");
	if (!"".equals(restrictionValue)) {
		setRestrictionID(new ID(restrictionValue));
	}
	String nameValue =
		parentEx.getAttribute("name");
	if (!"".equals(nameValue)) {
		setName(nameValue);
	}
	String typeValue =
		parentEx.getAttribute("type");
	if (!"".equals(typeValue)) {
		setType(PooledString.pool(typeValue));
	}
	String rangeValue =
		parentEx.getAttribute("range");
	if (!"".equals(rangeValue)) {
		setRange(PooledString.pool(rangeValue));
	}

		// Only direct children are scanned, matched by NodeEx.getName. Target elements become
		// targets. Inside a properties wrapper only property elements are read, and inside a desc
		// wrapper only mimedesc elements. Any other element name is skipped.
		for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {

		String nName = NodeEx.getName(n);
	if (nName.equals("target")) {
		Target object = getFactory().newTarget();
		// Each child is parsed before it is added, since addTarget keys the item by whatever ID it
		// has at that moment; the same holds for properties and descriptions.
		object.fromXML(n);
		addTarget(object);
	}
	else if (nName.equals("properties")) {
		NodeEx nEx = new NodeEx(n);
		for (Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn.getNextSibling()) {

		String propertiesnName = NodeEx.getName(propertiesn);
	if (propertiesnName.equals("property")) {
		Property object = getFactory().newProperty();
		object.fromXML(propertiesn);
		addProperty(object);
	}
}
	}
	else if (nName.equals("desc")) {
		NodeEx nEx = new NodeEx(n);
		for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling()) {

		String descsnName = NodeEx.getName(descsn);
	if (descsnName.equals("mimedesc")) {
		Desc object = getFactory().newDesc();
		object.fromXML(descsn);
		addDesc(object);
	}
}
	}
}


	/* Identifiable */
	if (! hasID()) {
		// A relation read without a usable id attribute receives a newly constructed ID.
		setID(new ID());
	}
		}
		/* finish */
		if (container != null && container instanceof Relations) {
			((Relations)container).refreshRelation(this,old);
		}
	}

}
