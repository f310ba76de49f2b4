/*
 * Holds one model element: its scalar attributes are kept as strings (ID, restriction ID, name,
 * type, class, default, constraint ID), and four ordered child collections (relations, properties,
 * vnames, descs) each live in a lazily created MappedList keyed by the child's ID string. Children
 * are attached through the add and refresh methods, which make this element their parent
 * container. reset, refresh and clear cascade over all four collections. The element reads itself
 * from a DOM node and writes itself to a DOM tree, a StringBuffer or an OutputStream in the model
 * namespace. fromXML and fromObject snapshot the prior state and pass old and new state to a
 * ConsulModel parent through refreshElement.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalElement;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.ModelConstants;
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

/**
 * Identifiers are stored as strings and turned back into ID objects on each get, so every getID
 * call returns a fresh ID built from m_ID.
 */
@jsClass
public class Element
	extends InternalElement
{

	/**
	 * Namespace URI used both for namespaced DOM element creation and for the xmlns:cm declaration
	 * written into text output.
	 */
	private	static final String		CONSULMODEL_NS_URI = ModelConstants.MODEL_NAMESPACE;

	/**
	 * Starts as the string form of ID.EMPTY, which hasID treats as having no ID; a null value
	 * instead makes getID return null.
	 */
	private	String				m_ID = ID.EMPTY.toString();
	/**
	 * Null means no restriction, and getRestrictionID then returns ID.EMPTY rather than null;
	 * m_ConstraintID follows the same convention.
	 */
	private	String				m_RestrictionID = null;
	private	String				m_Name = null;
	private	String				m_Type = null;
	/**
	 * Unlike the other string fields this one defaults to an empty string, and getKlass returns it
	 * unchanged, so it is null only after setKlass(null) or a copy from a source returning null.
	 */
	private	String				m_Klass = "";
	private	String				m_Default = null;
	private	String				m_ConstraintID = null;

	/**
	 * Each has/get pair implements lazy creation: the has method tests for allocation without
	 * creating anything, while the get method allocates on first use, so read-only paths call the
	 * has method first to avoid building empty maps.
	 */
	private	boolean					internalHasIDRelationsMap(){ if (m_IDRelationsMap != null) return true;  return false; }
	private	MappedList<String,IPVRelations>	internalGetIDRelationsMap(){ if (!internalHasIDRelationsMap()) m_IDRelationsMap = new MappedList<String,IPVRelations>();   return m_IDRelationsMap; }
	/**
	 * Keyed by each child's ID string and also handed out directly as the relations list, so its
	 * order is the order in which children are iterated, returned and serialized.
	 */
	private	MappedList<String,IPVRelations>	m_IDRelationsMap = null;

	private	boolean					internalHasIDPropertyMap(){ if (m_IDPropertyMap != null) return true;  return false; }
	private	MappedList<String,IPVProperty>	internalGetIDPropertyMap(){ if (!internalHasIDPropertyMap()) m_IDPropertyMap = new MappedList<String,IPVProperty>();   return m_IDPropertyMap; }
	/**
	 * Properties keyed by ID string; the same lazy creation and live-list rules apply as for the
	 * relations map.
	 */
	private	MappedList<String,IPVProperty>	m_IDPropertyMap = null;

	private	boolean					internalHasIDVNameMap(){ if (m_IDVNameMap != null) return true;  return false; }
	private	MappedList<String,IPVVName>	internalGetIDVNameMap(){ if (!internalHasIDVNameMap()) m_IDVNameMap = new MappedList<String,IPVVName>();   return m_IDVNameMap; }
	/**
	 * VName children keyed by ID string, created on first add.
	 */
	private	MappedList<String,IPVVName>	m_IDVNameMap = null;

	private	boolean					internalHasIDDescMap(){ if (m_IDDescMap != null) return true;  return false; }
	private	MappedList<String,IPVDesc>	internalGetIDDescMap(){ if (!internalHasIDDescMap()) m_IDDescMap = new MappedList<String,IPVDesc>();   return m_IDDescMap; }
	/**
	 * Desc children keyed by ID string, created on first add.
	 */
	private	MappedList<String,IPVDesc>	m_IDDescMap = null;

	/**
	 * Holds either a depot set by setDepot or a parent identifiable set by setParentContainer;
	 * getDepot and getParentContainer tell the two apart by their type.
	 */
	private	Object					m_Parent = null;
	/**
	 * Created on demand by getCache and dropped, not merely emptied, by clearCache during reset.
	 */
	private	Map<Object,Object>		m_Cache = null;

/**
 * Delegates with a fresh ID, so a default-constructed element does not carry the empty ID.
 */
public					Element (){
	this(new ID());
}
/**
 * A null ID or one equal to ID.EMPTY is replaced with a newly generated ID; any other ID is stored
 * as given.
 */
public					Element (ID id){
	if (id == null || id.equals(ID.EMPTY))
		setID(new ID());
	else
		setID(id);
}
/**
 * Copies scalar values straight into the fields, bypassing the setters and pooling, so a null
 * class from the source stays null. Children are rebuilt through the factory and added here, which
 * makes this element their parent while the source keeps its own children.
 */
public					Element (IPVElement copy){
	if (copy.getID() != null)
		m_ID = copy.getID().toString();
	else
		m_ID = null;
	if (copy.getRestrictionID() != null)
		m_RestrictionID = copy.getRestrictionID().toString();
	else
		m_RestrictionID = null;
	m_Name = copy.getName();
	m_Type = copy.getType();
	m_Klass = copy.getKlass();
	m_Default = copy.getDefault();
	if (copy.getConstraintID() != null)
		m_ConstraintID = copy.getConstraintID().toString();
	else
		m_ConstraintID = null;
	// Each child is copied by the factory and then passed to addRelations, so the copy is keyed by
	// its own ID and parented to this element; the same pattern repeats for properties, vnames and
	// descs below.
	for (Iterator<IPVRelations> iter = copy.getRelationsList().iterator(); iter.hasNext(); ){
		IPVRelations value = iter.next();
		Relations item = getFactory().newRelations(value);
		addRelations(item);
	}
	for (Iterator<IPVProperty> iter = copy.getPropertyList().iterator(); iter.hasNext(); ){
		IPVProperty value = iter.next();
		Property item = getFactory().newProperty(value);
		addProperty(item);
	}
	for (Iterator<IPVVName> iter = copy.getVNameList().iterator(); iter.hasNext(); ){
		IPVVName value = iter.next();
		VName item = getFactory().newVName(value);
		addVName(item);
	}
	for (Iterator<IPVDesc> iter = copy.getDescList().iterator(); iter.hasNext(); ){
		IPVDesc value = iter.next();
		Desc item = getFactory().newDesc(value);
		addDesc(item);
	}
}
/**
 * Only non-null, non-empty arguments are applied, so skipped arguments leave the defaults: empty
 * restriction and constraint IDs, null name, type and default, and an empty class string.
 */
public					Element (ID id, ID restrictionid, String name, String type, String klass, String def, ID constraintid){
	this(id);
	if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
		setRestrictionID(restrictionid);
	if (name != null && !name.equals(""))
		setName(name);
	if (type != null && !type.equals(""))
		setType(type);
	if (klass != null && !klass.equals(""))
		setKlass(klass);
	if (def != null && !def.equals(""))
		setDefault(def);
	if (constraintid != null && !constraintid.equals(ID.EMPTY))
		setConstraintID(constraintid);
}

/**
 * Fills the element entirely from the node; m_Parent is still null at this point, so
 * getParentContainer returns null and fromXML sends no refreshElement notification.
 */
public					Element (Node node){
	fromXML(node);
}

/**
 * Parses a new ID from the stored string on each call, or returns null when the ID was explicitly
 * set to null.
 */
@jsMethod public	ID		getID(){
	ID	res = null;

	if (m_ID != null)
		res = new ID(m_ID);
	return res;
}

/**
 * Setters in this class return the value seen before the change, read through the getter, so the
 * returned previous value follows that getter's null rules.
 */
@jsMethod public	ID		setID(ID value){
	ID	ret = getID();

	if (value != null)
		m_ID = value.toString();
	else
		m_ID = null;
	return ret;
}

/**
 * Protected and not script-exposed; the XML writers use it to skip the id attribute when the ID is
 * null or equals ID.EMPTY, and fromXML uses it to decide whether to generate an ID.
 */
protected	boolean	hasID(){
	boolean	res = false;

	if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
		res = true;
	return res;
}

/**
 * Returns ID.EMPTY rather than null when unset, so callers can call toString on the result without
 * a null check.
 */
@jsMethod public	ID		getRestrictionID(){
	return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
}

@jsMethod public	ID		setRestrictionID(ID value){
	ID	ret = getRestrictionID();

	if (value != null)
		m_RestrictionID = value.toString();
	else
		m_RestrictionID = null;
	return ret;
}

/**
 * An explicitly stored ID.EMPTY counts as absent, the same as null.
 */
@jsMethod public	boolean	hasRestrictionID(){
	boolean	res = false;

	if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
		res = true;
	return res;
}

/**
 * Clears to null and returns the prior value, which is ID.EMPTY if none had been set.
 */
@jsMethod public	ID		unsetRestrictionID(){
	ID	ret = getRestrictionID();

	m_RestrictionID = null;
	return ret;
}

/**
 * Null is mapped to an empty string here, as in getType and getDefault; hasName additionally
 * treats an empty string as unset.
 */
@jsMethod public	String		getName(){
	return m_Name != null ? m_Name : "";
}

/**
 * Both branches store the argument unchanged, including null; unlike type, class and default, the
 * name is not passed through PooledString.pool.
 */
@jsMethod public	String		setName(String value){
	String	ret = getName();

	if (value != null)
		m_Name = value;
	else
		m_Name = null;
	return ret;
}

@jsMethod public	boolean	hasName(){
	boolean	res = false;

	if (m_Name != null && !m_Name.equals(""))
		res = true;
	return res;
}

@jsMethod public	String		unsetName(){
	String	ret = getName();

	m_Name = null;
	return ret;
}

@jsMethod public	String	getType(){
	return m_Type != null ? m_Type : "";
}

/**
 * Non-null values are stored as the result of PooledString.pool.
 */
@jsMethod public	String	setType(String value){
	String	ret = getType();

	if (value != null)
		m_Type = PooledString.pool(value);
	else
		m_Type = null;
	return ret;
}

@jsMethod public	boolean	hasType(){
	boolean	res = false;

	if (m_Type != null && !m_Type.equals(""))
		res = true;
	return res;
}

@jsMethod public	String	unsetType(){
	String	ret = getType();

	m_Type = null;
	return ret;
}

/**
 * No null substitution here, so this returns null after setKlass(null); the writers call toString
 * on it only after hasKlass has ruled null out.
 */
@jsMethod public	String	getKlass(){
	return m_Klass;
}

@jsMethod public	String	setKlass(String value){
	String	ret = getKlass();

	if (value != null)
		m_Klass = PooledString.pool(value);
	else
		m_Klass = null;
	return ret;
}

/**
 * Protected, unlike the other has methods, so it is not exposed through jsMethod.
 */
protected	boolean	hasKlass(){
	boolean	res = false;

	if (m_Klass != null && !m_Klass.equals(""))
		res = true;
	return res;
}

@jsMethod public	String	getDefault(){
	return m_Default != null ? m_Default : "";
}

@jsMethod public	String	setDefault(String value){
	String	ret = getDefault();

	if (value != null)
		m_Default = PooledString.pool(value);
	else
		m_Default = null;
	return ret;
}

@jsMethod public	boolean	hasDefault(){
	boolean	res = false;

	if (m_Default != null && !m_Default.equals(""))
		res = true;
	return res;
}

@jsMethod public	String	unsetDefault(){
	String	ret = getDefault();

	m_Default = null;
	return ret;
}

/**
 * Same convention as getRestrictionID: ID.EMPTY when unset, a freshly parsed ID otherwise.
 */
@jsMethod public	ID	getConstraintID(){
	return m_ConstraintID != null ? new ID(m_ConstraintID) : ID.EMPTY;
}

@jsMethod public	ID	setConstraintID(ID value){
	ID	ret = getConstraintID();

	if (value != null)
		m_ConstraintID = value.toString();
	else
		m_ConstraintID = null;
	return ret;
}

@jsMethod public	boolean	hasConstraintID(){
	boolean	res = false;

	if (m_ConstraintID != null && !m_ConstraintID.equals(ID.EMPTY.toString()))
		res = true;
	return res;
}

@jsMethod public	ID	unsetConstraintID(){
	ID	ret = getConstraintID();

	m_ConstraintID = null;
	return ret;
}

/**
 * Empty hooks run on every add, remove and refresh of a relations child; properties, vnames and
 * descs have the same empty pairs.
 */
private		void	internalAddRelations(IPVRelations item){
}

private		void	internalRemRelations(IPVRelations item){
}

/**
 * Reconciles the relations map after a child changed or was replaced. A null item with a non-null
 * old removes old. Otherwise, if the item's ID is not yet a key and old has a different ID, the
 * item is put relative to old's key before old is removed; this order matters because old's key
 * must still be in the map to serve as the anchor. If the ID is already mapped, nothing is
 * inserted and only the hooks and refresh run.
 */
@jsMethod public	void					refreshRelations(IPVRelations item, IPVRelations old){
	super.refreshRelations(item, old);
	if (item == null){
		if (old != null)
			remRelations(old);
	}
	else {
		// Example: old has ID A and item now has ID B, with B not yet mapped. put(A, B, item)
		// places B relative to A, and remRelations(old) then drops A.
		String	id = item.getID().toString();

		if (!internalGetIDRelationsMap().containsKey(id)){
			if (old != null && old.getID() != null && !old.getID().toString().equals(id)){
				internalGetIDRelationsMap().put(old.getID().toString(), id, item);
				remRelations(old);
			}
			else
				internalGetIDRelationsMap().put(id, item);
		}
		// Runs even when old is null, which is harmless because the hooks are no-ops.
		internalRemRelations(old);
		internalAddRelations(item);
		if (item instanceof BaseIdentifiable)
			((BaseIdentifiable)item).refresh();
	}
}

/**
 * Any existing entry with the same ID is removed first, so re-adding an ID replaces the earlier
 * child instead of leaving two entries. The cast requires the concrete Relations class; another
 * IPVRelations implementation throws ClassCastException here.
 */
@jsMethod public	Relations					addRelations(IPVRelations item){
	String	key = item.getID().toString();

	if (internalGetIDRelationsMap().containsKey(key))
		internalGetIDRelationsMap().removeKey(key);
	internalGetIDRelationsMap().put(key, item);
	((Relations)item).setParentContainer(this);
	internalAddRelations(item);
	return (Relations)item;
}

/**
 * Same as addRelations(item), but the new entry is positioned relative to prev's key; a null prev
 * passes a null key, and its placement is decided by MappedList.put.
 */
@jsMethod public	Relations					addRelations(IPVRelations item, IPVRelations prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	if (internalGetIDRelationsMap().containsKey(key))
		internalGetIDRelationsMap().removeKey(key);
	internalGetIDRelationsMap().put(prevKey, key, item);
	((Relations)item).setParentContainer(this);
	internalAddRelations(item);
	return (Relations)item;
}

/**
 * Reorders without touching the parent link: the item's entry is removed and put back relative to
 * prev. The item is expected to be present already, since removeKey is called without a
 * containsKey check.
 */
@jsMethod public	void					moveRelations(IPVRelations item, IPVRelations prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	internalGetIDRelationsMap().removeKey(key);
	internalGetIDRelationsMap().put(prevKey, key, item);
}

/**
 * Passes a null previous item, so the resulting position is whatever MappedList.put gives for a
 * null anchor key.
 */
@jsMethod public	void					moveupRelations(IPVRelations item){
	moveRelations(item, null);
}

/**
 * Returns the entry stored under the item's ID, or null if the map was never created or had no
 * such key. The passed item's parent link is cleared in every case, even if it was not held by
 * this element.
 */
@jsMethod public	Relations					remRelations(IPVRelations item){
	Relations	tmp = null;
	String		id = item.getID().toString();

	if (internalHasIDRelationsMap()){
		tmp = (Relations)internalGetIDRelationsMap().get(id);
		internalGetIDRelationsMap().removeKey(id);
	}
	internalRemRelations(item);
	((Relations)item).setParentContainer(null);
	return tmp;
}

/**
 * Goes through getRelationsList, so an unallocated map counts as empty without being created.
 */
@jsMethod public	boolean							hasRelationsList(){
	if (getRelationsList().isEmpty())
		return false;
	return true;
}

/**
 * When the map is allocated, returns the map object itself, so the list is live and shares the
 * map's order; otherwise returns an immutable empty list.
 */
@jsMethod public	List<IPVRelations>							getRelationsList(){
	List<IPVRelations>				res = Collections.<IPVRelations>emptyList();

	if (internalHasIDRelationsMap())
		res = internalGetIDRelationsMap();
	return res;
}

/**
 * Parses as (map allocated && value != null) ? containsKey : false, so a null ID yields false.
 */
@jsMethod public	boolean							hasRelationsWithID(ID value){
	return internalHasIDRelationsMap() && value != null ? internalGetIDRelationsMap().containsKey(value.toString()) : false;
}

@jsMethod public	IPVRelations							getRelationsWithID(ID value){
	IPVRelations	ret = null;

	if (internalHasIDRelationsMap() && value != null)
		ret = internalGetIDRelationsMap().get(value.toString());
	return ret;
}

/**
 * Returns the first child in map order, or null when there are none.
 */
@jsMethod public	IPVRelations						getFirstRelations(){
	IPVRelations	item = null;

	if (hasRelationsList())
		item = getRelationsList().get(0);
	return item;
}

/**
 * Linear scan comparing value with each child's getKlass; a null value or an unallocated map gives
 * false.
 */
@jsMethod public	boolean						hasRelationsWithKlass(String value){
	if (internalHasIDRelationsMap() && value != null){
		for (Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator(); iter.hasNext(); ){
			IPVRelations	item = iter.next();
			if (value.equals(item.getKlass()))
				return true;
		}
	}
	return false;
}

/**
 * The loop condition stops at the first match, so the earliest child in map order wins.
 */
@jsMethod public	IPVRelations						getRelationsWithKlass(String value){
	IPVRelations	ret = null;

	if (internalHasIDRelationsMap() && value != null){
		for (Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator(); ret == null && iter.hasNext(); ){
			IPVRelations	item = iter.next();
			if (value.equals(item.getKlass()))
				ret = item;
		}
	}
	return ret;
}

/**
 * The Relations with the given ID must already exist: here and in the add, move and remove
 * delegates below, the lookup result is cast and dereferenced without a null check.
 */
@jsMethod public	void						refreshRelationOfID(ID value, IPVRelation item, IPVRelation old){
	super.refreshRelationOfID(value, item, old);
	((Relations)internalGetIDRelationsMap().get(value.toString())).refreshRelation(item, old);
}

@jsMethod public	Relation						addRelationToID(ID value, IPVRelation item){
	return ((Relations)internalGetIDRelationsMap().get(value.toString())).addRelation(item);
}

@jsMethod public	Relation						addRelationToID(ID value, IPVRelation item, IPVRelation prev){
	return ((Relations)internalGetIDRelationsMap().get(value.toString())).addRelation(item, prev);
}

@jsMethod public	void						moveRelationInID(ID value, IPVRelation item, IPVRelation prev){
	((Relations)internalGetIDRelationsMap().get(value.toString())).moveRelation(item, prev);
}

@jsMethod public	void						moveupRelationInID(ID value, IPVRelation item){
	((Relations)internalGetIDRelationsMap().get(value.toString())).moveupRelation(item);
}

@jsMethod public	Relation						remRelationFromID(ID value, IPVRelation item){
	return ((Relations)internalGetIDRelationsMap().get(value.toString())).remRelation(item);
}

/**
 * Guarded by hasRelationsWithID, so a missing or null ID gives false instead of a failed lookup.
 */
@jsMethod public	boolean						hasRelationListOfID(ID value){
	boolean	ret = false;

	if (hasRelationsWithID(value))
		ret = !internalGetIDRelationsMap().get(value.toString()).getRelationList().isEmpty();
	return ret;
}

/**
 * Unlike the mutating delegates above, the lookups return an empty list or null when no Relations
 * has the given ID.
 */
@jsMethod public	List<IPVRelation>						getRelationListOfID(ID value){
	if (hasRelationsWithID(value))
		return internalGetIDRelationsMap().get(value.toString()).getRelationList();
	return Collections.<IPVRelation>emptyList();
}

@jsMethod public	boolean						hasRelationOfIDWithID(ID identifier, ID value){
	boolean	res = false;

	if (hasRelationsWithID(identifier))
		res = internalGetIDRelationsMap().get(identifier.toString()).hasRelationWithID(value);
	return res;
}

@jsMethod public	IPVRelation						getRelationOfIDWithID(ID identifier, ID value){
	if (hasRelationsWithID(identifier))
		return internalGetIDRelationsMap().get(identifier.toString()).getRelationWithID(value);
	return null;
}

@jsMethod public	boolean						hasRelationOfIDWithName(ID identifier, String value){
	boolean	res = false;

	if (hasRelationsWithID(identifier))
		res = internalGetIDRelationsMap().get(identifier.toString()).hasRelationWithName(value);
	return res;
}

@jsMethod public	IPVRelation						getRelationOfIDWithName(ID identifier, String value){
	if (hasRelationsWithID(identifier))
		return internalGetIDRelationsMap().get(identifier.toString()).getRelationWithName(value);
	return null;
}

/**
 * Example: a Relations holding two relations yields the first one in its list; a Relations holding
 * none, or an absent ID, yields null.
 */
@jsMethod public	IPVRelation						getFirstRelationOfID(ID value){
	IPVRelation	item = null;

	if (hasRelationListOfID(value))
		item = getRelationListOfID(value).get(0);
	return item;
}

private		void	internalAddProperty(IPVProperty item){
}

private		void	internalRemProperty(IPVProperty item){
}

/**
 * Same reconciliation as refreshRelations, applied to the property map and its own hooks.
 */
@jsMethod public	void					refreshProperty(IPVProperty item, IPVProperty old){
	super.refreshProperty(item, old);
	if (item == null){
		if (old != null)
			remProperty(old);
	}
	else {
		String	id = item.getID().toString();

		if (!internalGetIDPropertyMap().containsKey(id)){
			if (old != null && old.getID() != null && !old.getID().toString().equals(id)){
				internalGetIDPropertyMap().put(old.getID().toString(), id, item);
				remProperty(old);
			}
			else
				internalGetIDPropertyMap().put(id, item);
		}
		internalRemProperty(old);
		internalAddProperty(item);
		if (item instanceof BaseIdentifiable)
			((BaseIdentifiable)item).refresh();
	}
}

/**
 * Same replace-then-put sequence as addRelations, and it requires the concrete Property class.
 */
@jsMethod public	Property					addProperty(IPVProperty item){
	String	key = item.getID().toString();

	if (internalGetIDPropertyMap().containsKey(key))
		internalGetIDPropertyMap().removeKey(key);
	internalGetIDPropertyMap().put(key, item);
	((Property)item).setParentContainer(this);
	internalAddProperty(item);
	return (Property)item;
}

@jsMethod public	Property					addProperty(IPVProperty item, IPVProperty prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	if (internalGetIDPropertyMap().containsKey(key))
		internalGetIDPropertyMap().removeKey(key);
	internalGetIDPropertyMap().put(prevKey, key, item);
	((Property)item).setParentContainer(this);
	internalAddProperty(item);
	return (Property)item;
}

/**
 * Reorders within the property map only; the item is expected to be present, as in moveRelations.
 */
@jsMethod public	void					moveProperty(IPVProperty item, IPVProperty prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	internalGetIDPropertyMap().removeKey(key);
	internalGetIDPropertyMap().put(prevKey, key, item);
}

@jsMethod public	void					moveupProperty(IPVProperty item){
	moveProperty(item, null);
}

/**
 * Returns the mapped entry or null and always clears the passed item's parent link.
 */
@jsMethod public	Property					remProperty(IPVProperty item){
	Property	tmp = null;
	String		id = item.getID().toString();

	if (internalHasIDPropertyMap()){
		tmp = (Property)internalGetIDPropertyMap().get(id);
		internalGetIDPropertyMap().removeKey(id);
	}
	internalRemProperty(item);
	((Property)item).setParentContainer(null);
	return tmp;
}

@jsMethod public	boolean						hasPropertyList(){
	if (getPropertyList().isEmpty())
		return false;
	return true;
}

@jsMethod public	List<IPVProperty>						getPropertyList(){
	List<IPVProperty>				res = Collections.<IPVProperty>emptyList();

	if (internalHasIDPropertyMap())
		res = internalGetIDPropertyMap();
	return res;
}

@jsMethod public	boolean							hasPropertyWithID(ID value){
	return internalHasIDPropertyMap() && value != null ? internalGetIDPropertyMap().containsKey(value.toString()) : false;
}

@jsMethod public	IPVProperty							getPropertyWithID(ID value){
	IPVProperty	ret = null;

	if (internalHasIDPropertyMap() && value != null)
		ret = internalGetIDPropertyMap().get(value.toString());
	return ret;
}

@jsMethod public	IPVProperty						getFirstProperty(){
	IPVProperty	item = null;

	if (hasPropertyList())
		item = getPropertyList().get(0);
	return item;
}

/**
 * Matches on each property's getName in map order, so it costs a linear scan over all properties.
 */
@jsMethod public	boolean						hasPropertyWithName(String value){
	if (internalHasIDPropertyMap() && value != null){
		for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
			IPVProperty	item = iter.next();
			if (value.equals(item.getName()))
				return true;
		}
	}
	return false;
}

@jsMethod public	IPVProperty						getPropertyWithName(String value){
	IPVProperty	ret = null;

	if (internalHasIDPropertyMap() && value != null){
		for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); ret == null && iter.hasNext(); ){
			IPVProperty	item = iter.next();
			if (value.equals(item.getName()))
				ret = item;
		}
	}
	return ret;
}

private		void	internalAddVName(IPVVName item){
}

private		void	internalRemVName(IPVVName item){
}

/**
 * Mirrors refreshRelations for the vname map, including putting the item relative to old's key
 * before old is removed.
 */
@jsMethod public	void					refreshVName(IPVVName item, IPVVName old){
	super.refreshVName(item, old);
	if (item == null){
		if (old != null)
			remVName(old);
	}
	else {
		String	id = item.getID().toString();

		if (!internalGetIDVNameMap().containsKey(id)){
			if (old != null && old.getID() != null && !old.getID().toString().equals(id)){
				internalGetIDVNameMap().put(old.getID().toString(), id, item);
				remVName(old);
			}
			else
				internalGetIDVNameMap().put(id, item);
		}
		internalRemVName(old);
		internalAddVName(item);
		if (item instanceof BaseIdentifiable)
			((BaseIdentifiable)item).refresh();
	}
}

/**
 * Replaces any entry with the same ID and requires the concrete VName class.
 */
@jsMethod public	VName					addVName(IPVVName item){
	String	key = item.getID().toString();

	if (internalGetIDVNameMap().containsKey(key))
		internalGetIDVNameMap().removeKey(key);
	internalGetIDVNameMap().put(key, item);
	((VName)item).setParentContainer(this);
	internalAddVName(item);
	return (VName)item;
}

@jsMethod public	VName					addVName(IPVVName item, IPVVName prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	if (internalGetIDVNameMap().containsKey(key))
		internalGetIDVNameMap().removeKey(key);
	internalGetIDVNameMap().put(prevKey, key, item);
	((VName)item).setParentContainer(this);
	internalAddVName(item);
	return (VName)item;
}

@jsMethod public	void					moveVName(IPVVName item, IPVVName prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	internalGetIDVNameMap().removeKey(key);
	internalGetIDVNameMap().put(prevKey, key, item);
}

@jsMethod public	void					moveupVName(IPVVName item){
	moveVName(item, null);
}

/**
 * Returns the mapped entry or null and always clears the passed item's parent link.
 */
@jsMethod public	VName					remVName(IPVVName item){
	VName	tmp = null;
	String	id = item.getID().toString();

	if (internalHasIDVNameMap()){
		tmp = (VName)internalGetIDVNameMap().get(id);
		internalGetIDVNameMap().removeKey(id);
	}
	internalRemVName(item);
	((VName)item).setParentContainer(null);
	return tmp;
}

@jsMethod public	boolean							hasVNameList(){
	if (getVNameList().isEmpty())
		return false;
	return true;
}

@jsMethod public	List<IPVVName>							getVNameList(){
	List<IPVVName>				res = Collections.<IPVVName>emptyList();

	if (internalHasIDVNameMap())
		res = internalGetIDVNameMap();
	return res;
}

@jsMethod public	boolean							hasVNameWithID(ID value){
	return internalHasIDVNameMap() && value != null ? internalGetIDVNameMap().containsKey(value.toString()) : false;
}

@jsMethod public	IPVVName							getVNameWithID(ID value){
	IPVVName	ret = null;

	if (internalHasIDVNameMap() && value != null)
		ret = internalGetIDVNameMap().get(value.toString());
	return ret;
}

@jsMethod public	IPVVName						getFirstVName(){
	IPVVName	item = null;

	if (hasVNameList())
		item = getVNameList().get(0);
	return item;
}

private		void	internalAddDesc(IPVDesc item){
}

private		void	internalRemDesc(IPVDesc item){
}

/**
 * Mirrors refreshRelations for the desc map.
 */
@jsMethod public	void					refreshDesc(IPVDesc item, IPVDesc old){
	super.refreshDesc(item, old);
	if (item == null){
		if (old != null)
			remDesc(old);
	}
	else {
		String	id = item.getID().toString();

		if (!internalGetIDDescMap().containsKey(id)){
			if (old != null && old.getID() != null && !old.getID().toString().equals(id)){
				internalGetIDDescMap().put(old.getID().toString(), id, item);
				remDesc(old);
			}
			else
				internalGetIDDescMap().put(id, item);
		}
		internalRemDesc(old);
		internalAddDesc(item);
		if (item instanceof BaseIdentifiable)
			((BaseIdentifiable)item).refresh();
	}
}

/**
 * Replaces any entry with the same ID and requires the concrete Desc class.
 */
@jsMethod public	Desc					addDesc(IPVDesc item){
	String	key = item.getID().toString();

	if (internalGetIDDescMap().containsKey(key))
		internalGetIDDescMap().removeKey(key);
	internalGetIDDescMap().put(key, item);
	((Desc)item).setParentContainer(this);
	internalAddDesc(item);
	return (Desc)item;
}

@jsMethod public	Desc					addDesc(IPVDesc item, IPVDesc prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	if (internalGetIDDescMap().containsKey(key))
		internalGetIDDescMap().removeKey(key);
	internalGetIDDescMap().put(prevKey, key, item);
	((Desc)item).setParentContainer(this);
	internalAddDesc(item);
	return (Desc)item;
}

@jsMethod public	void					moveDesc(IPVDesc item, IPVDesc prev){
	String	prevKey = prev != null ? prev.getID().toString() : null;
	String	key = item.getID().toString();

	internalGetIDDescMap().removeKey(key);
	internalGetIDDescMap().put(prevKey, key, item);
}

@jsMethod public	void					moveupDesc(IPVDesc item){
	moveDesc(item, null);
}

/**
 * Returns the mapped entry or null and always clears the passed item's parent link.
 */
@jsMethod public	Desc					remDesc(IPVDesc item){
	Desc	tmp = null;
	String	id = item.getID().toString();

	if (internalHasIDDescMap()){
		tmp = (Desc)internalGetIDDescMap().get(id);
		internalGetIDDescMap().removeKey(id);
	}
	internalRemDesc(item);
	((Desc)item).setParentContainer(null);
	return tmp;
}

@jsMethod public	boolean							hasDescList(){
	if (getDescList().isEmpty())
		return false;
	return true;
}

@jsMethod public	List<IPVDesc>							getDescList(){
	List<IPVDesc>				res = Collections.<IPVDesc>emptyList();

	if (internalHasIDDescMap())
		res = internalGetIDDescMap();
	return res;
}

@jsMethod public	boolean							hasDescWithID(ID value){
	return internalHasIDDescMap() && value != null ? internalGetIDDescMap().containsKey(value.toString()) : false;
}

@jsMethod public	IPVDesc							getDescWithID(ID value){
	IPVDesc	ret = null;

	if (internalHasIDDescMap() && value != null)
		ret = internalGetIDDescMap().get(value.toString());
	return ret;
}

@jsMethod public	IPVDesc						getFirstDesc(){
	IPVDesc	item = null;

	if (hasDescList())
		item = getDescList().get(0);
	return item;
}

/**
 * Every child copy and every new child in this class is created through the shared ModelFactory
 * instance.
 */
@jsMethod public	ModelFactory	getFactory(){
	return ModelFactory.getInstance();
}

/**
 * Calls reset first, while the children are still in the maps, so they get reset and the cache is
 * dropped; then each field returns to its initializer value. The child maps are emptied but stay
 * allocated, so the has-map checks report true afterwards while the lists are empty.
 */
protected	void			clear(){
	super.clear();
	reset();
	m_ID = ID.EMPTY.toString();
	m_RestrictionID = null;
	m_Name = null;
	m_Type = null;
	m_Klass = "";
	m_Default = null;
	m_ConstraintID = null;
	if (internalHasIDRelationsMap())
		internalGetIDRelationsMap().clear();
	if (internalHasIDPropertyMap())
		internalGetIDPropertyMap().clear();
	if (internalHasIDVNameMap())
		internalGetIDVNameMap().clear();
	if (internalHasIDDescMap())
		internalGetIDDescMap().clear();
}

/**
 * Cascades reset to every child that extends BaseIdentifiable across all four maps, then discards
 * the cache.
 */
public			void			reset(){
	super.reset();
	if (internalHasIDRelationsMap())
		for (Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).reset();
		}
	if (internalHasIDPropertyMap())
		for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).reset();
		}
	if (internalHasIDVNameMap())
		for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).reset();
		}
	if (internalHasIDDescMap())
		for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).reset();
		}
	clearCache();
}

/**
 * Cascades refresh to every BaseIdentifiable child; setParentContainer also calls this, so
 * attaching an element refreshes its whole subtree.
 */
public			void			refresh(){
	super.refresh();
	if (internalHasIDRelationsMap())
		for (Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).refresh();
		}
	if (internalHasIDPropertyMap())
		for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).refresh();
		}
	if (internalHasIDVNameMap())
		for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).refresh();
		}
	if (internalHasIDDescMap())
		for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && item instanceof BaseIdentifiable)
				((BaseIdentifiable)item).refresh();
		}
}

/**
 * clear resets the children and removes them from the maps; only afterwards is the parent or depot
 * link dropped.
 */
public			void			dispose(){
	super.dispose();
	clear();
	m_Parent = null;
}

/**
 * Synchronized like getCache, so creating and discarding the cache cannot interleave.
 */
private			synchronized void	clearCache(){
	if (m_Cache != null){
		m_Cache.clear();
		m_Cache = null;
	}
}

/**
 * Lazily builds a synchronized HashMap; after reset a new, empty map is made on the next call.
 */
public			synchronized Map<Object,Object>						getCache(){
	if (m_Cache == null)
		m_Cache = Collections.synchronizedMap(new HashMap<Object,Object>());
	return m_Cache;
}

/**
 * Stores the depot in the same field as the parent container, so setDepot replaces any parent and
 * setParentContainer replaces any depot.
 */
public			void					setDepot(IPVDepot depot){
	m_Parent = depot;
}

/**
 * When m_Parent is a depot it is returned directly; when it is a parent container, that parent's
 * getDepot is asked; with no parent the result is null.
 */
public			IPVDepot					getDepot(){
	IPVDepot	depot = null;

	depot = m_Parent instanceof IPVDepot ? (IPVDepot)m_Parent : getParentContainer() != null ? getParentContainer().getDepot() : null;
	return depot;
}

@jsMethod public	IPVModel					getModelContainer(){
	IPVModel	model = getParentContainer() != null ? getParentContainer().getModelContainer() : null;
	return model;
}

/**
 * A depot that is also an IPVModel is returned as the parent, a depot that is not a model yields
 * null, and anything else, including null, is cast to IPVIdentifiable.
 */
@jsMethod public	IPVIdentifiable					getParentContainer(){
	IPVIdentifiable	parent = null;

	parent = m_Parent instanceof IPVDepot && !(m_Parent instanceof IPVModel) ? null : (IPVIdentifiable)m_Parent;
	return parent;
}

/**
 * Setting the parent triggers refresh of this element and all of its children.
 */
protected	void					setParentContainer(IPVIdentifiable parent){
	m_Parent = parent;
	refresh();
}

/**
 * Collects the non-null children in a fixed group order, relations first, then properties, vnames
 * and descs, each group in map order. The result is a newly built list, so sorting it does not
 * reorder the maps.
 */
@jsMethod public	List<IPVIdentifiable>			getChildrenItems(){
	List<IPVIdentifiable>	children = new SingletonList<IPVIdentifiable>();

	if (hasRelationsList())
		for (Iterator<IPVRelations> iter = getRelationsList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null)
				children.add(item);
		}
	if (hasPropertyList())
		for (Iterator<IPVProperty> iter = getPropertyList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null)
				children.add(item);
		}
	if (hasVNameList())
		for (Iterator<IPVVName> iter = getVNameList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null)
				children.add(item);
		}
	if (hasDescList())
		for (Iterator<IPVDesc> iter = getDescList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null)
				children.add(item);
		}
	return children;
}

/**
 * Sorts the freshly built list in place with the given comparator.
 */
@jsMethod public	List<IPVIdentifiable>			getChildrenItems(Comparator<IPVIdentifiable> comparator){
	List<IPVIdentifiable>	children = getChildrenItems();

	Collections.sort(children, comparator);
	return children;
}

/**
 * Uses the same group order but keeps only children that are instances of clazz.
 */
@jsMethod public	List<IPVIdentifiable>			getChildrenItems(Class<? extends IPVIdentifiable> clazz){
	List<IPVIdentifiable>	children = new SingletonList<IPVIdentifiable>();

	if (hasRelationsList())
		for (Iterator<IPVRelations> iter = getRelationsList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && clazz.isInstance(item))
				children.add(item);
		}
	if (hasPropertyList())
		for (Iterator<IPVProperty> iter = getPropertyList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && clazz.isInstance(item))
				children.add(item);
		}
	if (hasVNameList())
		for (Iterator<IPVVName> iter = getVNameList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && clazz.isInstance(item))
				children.add(item);
		}
	if (hasDescList())
		for (Iterator<IPVDesc> iter = getDescList().iterator(); iter.hasNext(); ){
			IPVIdentifiable	item = iter.next();
			if (item != null && clazz.isInstance(item))
				children.add(item);
		}
	return children;
}

@jsMethod public	List<IPVIdentifiable>			getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator){
	List<IPVIdentifiable>	children = getChildrenItems(clazz);

	Collections.sort(children, comparator);
	return children;
}

/**
 * Falls back to this element's own ID when the superclass reports no container ID.
 */
public			ID		getObjectContainerID(){
	ID	ret = super.getObjectContainerID();

	if (ret == null)
		ret = getID();
	return ret;
}

/**
 * Captures the parent and a factory copy of the current state before clear wipes it, because the
 * ConsulModel notification needs the old state. A non-element object supplies only the ID;
 * everything else is copied, and the model notified, only when the object is an IPVElement.
 */
public 			void		fromObject(IPVIdentifiable object){
	IPVIdentifiable		container = getParentContainer();
	Element				old = getFactory().newElement(this);

	clear();
	if (object.getID() != null)
		m_ID = object.getID().toString();
	else
		m_ID = null;
	if (object instanceof IPVElement){
		IPVElement	copy = (IPVElement)object;

		if (copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString();
		else
			m_RestrictionID = null;
		m_Name = copy.getName();
		m_Type = copy.getType();
		m_Klass = copy.getKlass();
		m_Default = copy.getDefault();
		if (copy.getConstraintID() != null)
			m_ConstraintID = copy.getConstraintID().toString();
		else
			m_ConstraintID = null;
		// Children are cloned through the factory, so this element holds separate instances from
		// the source.
		for (Iterator<IPVRelations> iter = copy.getRelationsList().iterator(); iter.hasNext(); ){
			IPVRelations value = iter.next();
			Relations item = getFactory().newRelations(value);
			addRelations(item);
		}
		for (Iterator<IPVProperty> iter = copy.getPropertyList().iterator(); iter.hasNext(); ){
			IPVProperty value = iter.next();
			Property item = getFactory().newProperty(value);
			addProperty(item);
		}
		for (Iterator<IPVVName> iter = copy.getVNameList().iterator(); iter.hasNext(); ){
			IPVVName value = iter.next();
			VName item = getFactory().newVName(value);
			addVName(item);
		}
		for (Iterator<IPVDesc> iter = copy.getDescList().iterator(); iter.hasNext(); ){
			IPVDesc value = iter.next();
			Desc item = getFactory().newDesc(value);
			addDesc(item);
		}
		// refreshElement receives both the rebuilt element and the copy taken before clear.
		if (container != null && container instanceof ConsulModel)
			((ConsulModel)container).refreshElement(this, old);
	}
}

/**
 * Given a Document, the element becomes its root through createElementNS with the cm prefix; given
 * any other node, NodeEx creates it as a child of parent in the same namespace.
 */
public			void		toXML(Node parent){
	Node			child = null;

	if (parent instanceof Document){
		child = ((Document)parent).createElementNS(CONSULMODEL_NS_URI, "cm:element");
		parent.appendChild(child);
	}
	else
		child = NodeEx.createChildNode(parent, "element", CONSULMODEL_NS_URI, "cm");
	// Attributes are written only when the matching has method is true, so defaults such as an
	// empty class or the empty ID produce no attribute.
	if (hasID())
		NodeEx.setAttribute(child, "id", getID().toString());
	if (hasRestrictionID())
		NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
	if (hasName())
		NodeEx.setAttribute(child, "name", getName());
	if (hasType())
		NodeEx.setAttribute(child, "type", getType().toString());
	if (hasKlass())
		NodeEx.setAttribute(child, "class", getKlass().toString());
	if (hasDefault())
		NodeEx.setAttribute(child, "default", getDefault().toString());
	if (hasConstraintID())
		NodeEx.setAttribute(child, "constraint", getConstraintID().toString());
	// Relations are written directly under the element, while properties, vnames and descs each
	// get a wrapper element that is created only when its list is non-empty.
	if (internalHasIDRelationsMap())
		for (Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator(); iter.hasNext(); ){
			IPVRelations item = iter.next();
			item.toXML(child);
		}
	boolean	createPropertiesContainer = false;
	createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
	if (createPropertiesContainer){
		Node	subchild = null;

		if (child instanceof Document){
			subchild = ((Document)child).createElementNS(CONSULMODEL_NS_URI, "cm:properties");
			child.appendChild(subchild);
		}
		else
			subchild = NodeEx.createChildNode(child, "properties", CONSULMODEL_NS_URI, "cm");
		if (internalHasIDPropertyMap())
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
				IPVProperty item = iter.next();
				item.toXML(subchild);
			}
	}
	boolean	createVNamesContainer = false;
	createVNamesContainer = createVNamesContainer || !getVNameList().isEmpty();
	if (createVNamesContainer){
		Node	subchild = null;

		if (child instanceof Document){
			subchild = ((Document)child).createElementNS(CONSULMODEL_NS_URI, "cm:vname");
			child.appendChild(subchild);
		}
		else
			subchild = NodeEx.createChildNode(child, "vname", CONSULMODEL_NS_URI, "cm");
		if (internalHasIDVNameMap())
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
				IPVVName item = iter.next();
				item.toXML(subchild);
			}
	}
	boolean	createDescsContainer = false;
	createDescsContainer = createDescsContainer || !getDescList().isEmpty();
	if (createDescsContainer){
		Node	subchild = null;

		if (child instanceof Document){
			subchild = ((Document)child).createElementNS(CONSULMODEL_NS_URI, "cm:desc");
			child.appendChild(subchild);
		}
		else
			subchild = NodeEx.createChildNode(child, "desc", CONSULMODEL_NS_URI, "cm");
		if (internalHasIDDescMap())
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
				IPVDesc item = iter.next();
				item.toXML(subchild);
			}
	}
}

/**
 * An empty buffer means this element is the outermost one, so only it carries the xmlns:cm
 * declaration; empty is then set to false, which keeps the wrappers below from repeating it.
 * Example: a buffer that starts empty receives <cm:element xmlns:cm="..." ...>, while a buffer
 * already holding a parent's text receives <cm:element ...> with no declaration.
 */
public			void		toXMLString(StringBuffer buffer){
	boolean	empty = buffer.length() == 0;

	buffer.append("<cm:element");
	if (empty){
		buffer.append(" xmlns:cm=\"");
		buffer.append(CONSULMODEL_NS_URI);
		buffer.append("\"");
		empty = false;
	}
	if (hasID()){
		buffer.append(" cm:id=\"");
		buffer.append(getID().toString());
		buffer.append("\"");
	}
	if (hasRestrictionID()){
		buffer.append(" cm:restriction=\"");
		buffer.append(getRestrictionID().toString());
		buffer.append("\"");
	}
	// Name, type, class and default are escaped through XMLString.escape, while the ID attributes
	// are appended unescaped.
	if (hasName()){
		buffer.append(" cm:name=\"");
		XMLString.escape(getName(), buffer);
		buffer.append("\"");
	}
	if (hasType()){
		buffer.append(" cm:type=\"");
		XMLString.escape(getType().toString(), buffer);
		buffer.append("\"");
	}
	if (hasKlass()){
		buffer.append(" cm:class=\"");
		XMLString.escape(getKlass().toString(), buffer);
		buffer.append("\"");
	}
	if (hasDefault()){
		buffer.append(" cm:default=\"");
		XMLString.escape(getDefault().toString(), buffer);
		buffer.append("\"");
	}
	if (hasConstraintID()){
		buffer.append(" cm:constraint=\"");
		buffer.append(getConstraintID().toString());
		buffer.append("\"");
	}
	// Closes the start tag; then come the relations, then each wrapper, with every closing tag
	// followed by a newline.
	buffer.append(">");
	if (internalHasIDRelationsMap()){
		Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator();
		while (iter.hasNext()){
			IPVRelations item = iter.next();
			// Children write into the same, now non-empty, buffer and so emit no namespace
			// declaration of their own.
			item.toXMLString(buffer);
		}
	}
	boolean	createPropertiesContainer = false;
	createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
	if (createPropertiesContainer){
		buffer.append("<cm:properties");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDPropertyMap())
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
				IPVProperty item = iter.next();
				item.toXMLString(buffer);
			}
		buffer.append("</cm:properties>\n");
	}
	boolean	createVNamesContainer = false;
	createVNamesContainer = createVNamesContainer || !getVNameList().isEmpty();
	if (createVNamesContainer){
		buffer.append("<cm:vname");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDVNameMap())
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
				IPVVName item = iter.next();
				item.toXMLString(buffer);
			}
		buffer.append("</cm:vname>\n");
	}
	boolean	createDescsContainer = false;
	createDescsContainer = createDescsContainer || !getDescList().isEmpty();
	if (createDescsContainer){
		buffer.append("<cm:desc");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDDescMap())
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
				IPVDesc item = iter.next();
				item.toXMLString(buffer);
			}
		buffer.append("</cm:desc>\n");
	}
	buffer.append("</cm:element>\n");
}

/**
 * Produces the same output plus an XML declaration naming the encoding when the buffer starts
 * empty. Text attributes are encoded to bytes and decoded again with that encoding before
 * escaping, so characters the charset cannot represent come back as its replacement; an unknown
 * encoding name throws UnsupportedEncodingException.
 */
public			void		toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException{
	boolean	empty = buffer.length() == 0;

	if (empty){
		buffer.append("<?xml version=\"1.0\" encoding=\"");
		buffer.append(encoding);
		buffer.append("\"?>\n");
	}
	buffer.append("<cm:element");
	if (empty){
		buffer.append(" xmlns:cm=\"");
		buffer.append(CONSULMODEL_NS_URI);
		buffer.append("\"");
		empty = false;
	}
	if (hasID()){
		buffer.append(" cm:id=\"");
		buffer.append(getID().toString());
		buffer.append("\"");
	}
	if (hasRestrictionID()){
		buffer.append(" cm:restriction=\"");
		buffer.append(getRestrictionID().toString());
		buffer.append("\"");
	}
	if (hasName()){
		buffer.append(" cm:name=\"");
		XMLString.escape(new String(getName().getBytes(encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasType()){
		buffer.append(" cm:type=\"");
		XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasKlass()){
		buffer.append(" cm:class=\"");
		XMLString.escape(new String(getKlass().toString().getBytes(encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasDefault()){
		buffer.append(" cm:default=\"");
		XMLString.escape(new String(getDefault().toString().getBytes(encoding), encoding), buffer);
		buffer.append("\"");
	}
	if (hasConstraintID()){
		buffer.append(" cm:constraint=\"");
		buffer.append(getConstraintID().toString());
		buffer.append("\"");
	}
	buffer.append(">");
	if (internalHasIDRelationsMap()){
		Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator();
		while (iter.hasNext()){
			IPVRelations item = iter.next();
			// Children get the same encoding but no declaration, because the buffer is no longer
			// empty.
			item.toXMLString(buffer, encoding);
		}
	}
	boolean	createPropertiesContainer = false;
	createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
	if (createPropertiesContainer){
		buffer.append("<cm:properties");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDPropertyMap())
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
				IPVProperty item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		buffer.append("</cm:properties>\n");
	}
	boolean	createVNamesContainer = false;
	createVNamesContainer = createVNamesContainer || !getVNameList().isEmpty();
	if (createVNamesContainer){
		buffer.append("<cm:vname");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDVNameMap())
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
				IPVVName item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		buffer.append("</cm:vname>\n");
	}
	boolean	createDescsContainer = false;
	createDescsContainer = createDescsContainer || !getDescList().isEmpty();
	if (createDescsContainer){
		buffer.append("<cm:desc");
		if (empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append(CONSULMODEL_NS_URI);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		if (internalHasIDDescMap())
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
				IPVDesc item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		buffer.append("</cm:desc>\n");
	}
	buffer.append("</cm:element>\n");
}

/**
 * empty starts false, so none of the namespace-declaration branches run at any level. Every piece
 * is converted with String.getBytes(), which uses the platform default charset.
 */
public			void		toXMLStream(OutputStream stream) throws IOException{
	boolean	empty = false;

	stream.write("<cm:element".getBytes());
	if (empty){
		stream.write(" xmlns:cm=\"".getBytes());
		stream.write(CONSULMODEL_NS_URI.getBytes());
		stream.write("\"".getBytes());
		empty = false;
	}
	if (hasID()){
		stream.write(" cm:id=\"".getBytes());
		stream.write(getID().toString().getBytes());
		stream.write("\"".getBytes());
	}
	if (hasRestrictionID()){
		stream.write(" cm:restriction=\"".getBytes());
		stream.write(getRestrictionID().toString().getBytes());
		stream.write("\"".getBytes());
	}
	if (hasName()){
		stream.write(" cm:name=\"".getBytes());
		// Escaping is applied to the string before conversion, through the XMLString.escape
		// overload that returns a new string.
		stream.write(XMLString.escape(getName()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasType()){
		stream.write(" cm:type=\"".getBytes());
		stream.write(XMLString.escape(getType().toString()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasKlass()){
		stream.write(" cm:class=\"".getBytes());
		stream.write(XMLString.escape(getKlass().toString()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasDefault()){
		stream.write(" cm:default=\"".getBytes());
		stream.write(XMLString.escape(getDefault().toString()).getBytes());
		stream.write("\"".getBytes());
	}
	if (hasConstraintID()){
		stream.write(" cm:constraint=\"".getBytes());
		stream.write(getConstraintID().toString().getBytes());
		stream.write("\"".getBytes());
	}
	stream.write(">".getBytes());
	if (internalHasIDRelationsMap()){
		Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator();
		while (iter.hasNext()){
			IPVRelations item = iter.next();
			item.toXMLStream(stream);
		}
	}
	boolean	createPropertiesContainer = false;
	createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
	if (createPropertiesContainer){
		stream.write("<cm:properties".getBytes());
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(CONSULMODEL_NS_URI.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());
		if (internalHasIDPropertyMap())
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
				IPVProperty item = iter.next();
				item.toXMLStream(stream);
			}
		stream.write("</cm:properties>\n".getBytes());
	}
	boolean	createVNamesContainer = false;
	createVNamesContainer = createVNamesContainer || !getVNameList().isEmpty();
	if (createVNamesContainer){
		stream.write("<cm:vname".getBytes());
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(CONSULMODEL_NS_URI.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());
		if (internalHasIDVNameMap())
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
				IPVVName item = iter.next();
				item.toXMLStream(stream);
			}
		stream.write("</cm:vname>\n".getBytes());
	}
	boolean	createDescsContainer = false;
	createDescsContainer = createDescsContainer || !getDescList().isEmpty();
	if (createDescsContainer){
		stream.write("<cm:desc".getBytes());
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(CONSULMODEL_NS_URI.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());
		if (internalHasIDDescMap())
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
				IPVDesc item = iter.next();
				item.toXMLStream(stream);
			}
		stream.write("</cm:desc>\n".getBytes());
	}
	stream.write("</cm:element>\n".getBytes());
}

/**
 * Converts every piece with the named encoding; because empty starts false, neither the XML
 * declaration nor the namespace declaration is written. An unknown encoding name fails in getBytes
 * with UnsupportedEncodingException.
 */
public			void		toXMLStream(OutputStream stream, String encoding) throws IOException{
	boolean	empty = false;

	if (empty){
		stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
		stream.write(encoding.getBytes(encoding));
		stream.write("\"?>\n".getBytes(encoding));
	}
	stream.write("<cm:element".getBytes(encoding));
	if (empty){
		stream.write(" xmlns:cm=\"".getBytes(encoding));
		stream.write(CONSULMODEL_NS_URI.getBytes(encoding));
		stream.write("\"".getBytes(encoding));
		empty = false;
	}
	if (hasID()){
		stream.write(" cm:id=\"".getBytes(encoding));
		stream.write(getID().toString().getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasRestrictionID()){
		stream.write(" cm:restriction=\"".getBytes(encoding));
		stream.write(getRestrictionID().toString().getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasName()){
		stream.write(" cm:name=\"".getBytes(encoding));
		stream.write(XMLString.escape(getName()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasType()){
		stream.write(" cm:type=\"".getBytes(encoding));
		stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasKlass()){
		stream.write(" cm:class=\"".getBytes(encoding));
		stream.write(XMLString.escape(getKlass().toString()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasDefault()){
		stream.write(" cm:default=\"".getBytes(encoding));
		stream.write(XMLString.escape(getDefault().toString()).getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	if (hasConstraintID()){
		stream.write(" cm:constraint=\"".getBytes(encoding));
		stream.write(getConstraintID().toString().getBytes(encoding));
		stream.write("\"".getBytes(encoding));
	}
	stream.write(">".getBytes(encoding));
	if (internalHasIDRelationsMap()){
		Iterator<IPVRelations> iter = internalGetIDRelationsMap().iterator();
		while (iter.hasNext()){
			IPVRelations item = iter.next();
			item.toXMLStream(stream, encoding);
		}
	}
	boolean	createPropertiesContainer = false;
	createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
	if (createPropertiesContainer){
		stream.write("<cm:properties".getBytes(encoding));
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(CONSULMODEL_NS_URI.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));
		if (internalHasIDPropertyMap())
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext(); ){
				IPVProperty item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		stream.write("</cm:properties>\n".getBytes(encoding));
	}
	boolean	createVNamesContainer = false;
	createVNamesContainer = createVNamesContainer || !getVNameList().isEmpty();
	if (createVNamesContainer){
		stream.write("<cm:vname".getBytes(encoding));
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(CONSULMODEL_NS_URI.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));
		if (internalHasIDVNameMap())
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter.hasNext(); ){
				IPVVName item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		stream.write("</cm:vname>\n".getBytes(encoding));
	}
	boolean	createDescsContainer = false;
	createDescsContainer = createDescsContainer || !getDescList().isEmpty();
	if (createDescsContainer){
		stream.write("<cm:desc".getBytes(encoding));
		if (empty){
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(CONSULMODEL_NS_URI.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));
		if (internalHasIDDescMap())
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext(); ){
				IPVDesc item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		stream.write("</cm:desc>\n".getBytes(encoding));
	}
	stream.write("</cm:element>\n".getBytes(encoding));
}

/**
 * Reads the element from a DOM node, or from a Document's root element. Like fromObject, it
 * snapshots the parent and a copy before clear; it notifies a ConsulModel parent even when the
 * node is null, in which case the element is left cleared.
 */
public			void		fromXML(Node parent){
	IPVIdentifiable		container = getParentContainer();
	Element				old = getFactory().newElement(this);

	clear();
	if (parent != null){
		Node	node = parent;

		// A Document is unwrapped to its root element, so either a Document or an element node can
		// be passed.
		if (parent instanceof Document)
			node = ((Document)parent).getDocumentElement();
		NodeEx		parentEx = new NodeEx(node);
		// An empty attribute value is skipped, leaving the field at the default set by clear.
		String		idValue = parentEx.getAttribute("id");
		if (!"".equals(idValue))
			setID(new ID(idValue));
		String		restrictionValue = parentEx.getAttribute("restriction");
		if (!"".equals(restrictionValue))
			setRestrictionID(new ID(restrictionValue));
		String		nameValue = parentEx.getAttribute("name");
		if (!"".equals(nameValue))
			setName(nameValue);
		String		typeValue = parentEx.getAttribute("type");
		if (!"".equals(typeValue))
			setType(PooledString.pool(typeValue));
		String		klassValue = parentEx.getAttribute("class");
		if (!"".equals(klassValue))
			setKlass(PooledString.pool(klassValue));
		String		defaultValue = parentEx.getAttribute("default");
		if (!"".equals(defaultValue))
			setDefault(PooledString.pool(defaultValue));
		String		constraintValue = parentEx.getAttribute("constraint");
		if (!"".equals(constraintValue))
			setConstraintID(new ID(constraintValue));
		// Children are recognised by NodeEx.getName: relations appear directly under the element,
		// while property, vname and desc entries are read from inside their wrapper elements; any
		// other node is ignored.
		for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()){
			String	nName = NodeEx.getName(n);

			if (nName.equals("relations")){
				Relations object = getFactory().newRelations();
				object.fromXML(n);
				addRelations(object);
			}
			else if (nName.equals("properties")){
				NodeEx	nEx = new NodeEx(n);

				for (Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn.getNextSibling()){
					String	propertiesnName = NodeEx.getName(propertiesn);

					if (propertiesnName.equals("property")){
						Property object = getFactory().newProperty();
						object.fromXML(propertiesn);
						addProperty(object);
					}
				}
			}
			else if (nName.equals("vname")){
				NodeEx	nEx = new NodeEx(n);

				for (Node vnamesn = nEx.getNode().getFirstChild(); vnamesn != null; vnamesn = vnamesn.getNextSibling()){
					String	vnamesnName = NodeEx.getName(vnamesn);

					// Entries inside the vname wrapper are read only under the name mimedesc, the
					// same child name that is read inside the desc wrapper.
					if (vnamesnName.equals("mimedesc")){
						VName object = getFactory().newVName();
						object.fromXML(vnamesn);
						addVName(object);
					}
				}
			}
			else if (nName.equals("desc")){
				NodeEx	nEx = new NodeEx(n);

				for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling()){
					String	descsnName = NodeEx.getName(descsn);

					if (descsnName.equals("mimedesc")){
						Desc object = getFactory().newDesc();
						object.fromXML(descsn);
						addDesc(object);
					}
				}
			}
		}
		// An element read without a usable id attribute gets a freshly generated ID.
		if (!hasID())
			 setID(new ID());
	}
	// The container was read before clear, so the notification goes to the model that held the
	// element before parsing began.
	if (container != null && container instanceof ConsulModel)
		((ConsulModel)container).refreshElement(this, old);
}

}
