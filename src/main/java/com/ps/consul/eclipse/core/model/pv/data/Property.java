/*
 * Represents one property node of a model: an identity, an optional restriction ID, a type, four
 * flags, container/name/range strings, and two ordered, ID-keyed child collections, one of values
 * (constants and calculations) and one of descriptions. Children added through the add methods get
 * this object as their parent, and lookups go through the parent chain for depot, model and
 * container ID. The object can be built from arguments, copied from another property, or read from
 * an XML node. It can be written out as DOM, as text in a StringBuffer, or as bytes to a stream.
 * After a reload through fromObject or fromXML, it reports its before and after state to whichever
 * known container type holds it.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalProperty;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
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
 * Scriptable property class; each accessor marked as a script method returns the previous value
 * from its setter so callers can restore or compare it.
 */
@jsClass
public class Property extends InternalProperty
{
    /**
     * Stored as the ID's string form; defaults to the string of ID.EMPTY and becomes null only
     * when setID(null) is called.
     */
    private String m_ID = ID.EMPTY.toString();
    /**
     * Builds a new ID object from the stored string on every call, and returns null rather than
     * ID.EMPTY when the field is null.
     */
    @jsMethod public ID getID() {ID res =  null;if (m_ID != null) {res = new ID(m_ID);} return res;}
    /**
     * Returns the ID that was in place before the change; a null argument clears the field, so
     * getID then returns null and hasID false.
     */
    @jsMethod public ID setID(ID value) {ID ret = getID();if (value != null) {m_ID = value.toString();} else {m_ID = null;} return ret;}
    /**
     * True only for a non-null ID whose string differs from ID.EMPTY's; it decides whether the id
     * attribute is written and whether fromXML assigns a new ID.
     */
    protected boolean hasID() {if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {return true;} return false;}
    /**
     * Null means unset; unlike m_ID, the getter maps null to ID.EMPTY instead of returning null.
     */
    private String m_RestrictionID = null;
    @jsMethod public ID getRestrictionID() {return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;}
    @jsMethod public ID setRestrictionID(ID value) {ID ret = getRestrictionID();if (value != null) {m_RestrictionID = value.toString();} else {m_RestrictionID = null;} return ret;}
    /**
     * Treats both null and the ID.EMPTY string as absent, so a restriction set to ID.EMPTY is not
     * written to XML.
     */
    @jsMethod public boolean hasRestrictionID() {if(m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString())) {return true;} return false;}
    @jsMethod public ID unsetRestrictionID() {ID ret = getRestrictionID();m_RestrictionID = null;return ret;}
    /**
     * Defaults to an empty string, but setType(null) stores null and getType then returns null,
     * unlike getContainer, getName and getRange, which return an empty string.
     */
    private String m_Type = "";
    @jsMethod public String getType() {return m_Type;}
    /**
     * Non-null values go through PooledString.pool before storage; the old value is returned.
     */
    @jsMethod public String setType(String value) {String ret = getType();if (value != null) {m_Type = PooledString.pool(value);} else {m_Type = null;} return ret;}
    protected boolean hasType() {if (m_Type != null && !m_Type.equals("")) {return true;} return false;}
    /**
     * The four flags default to false; the serializers write each flag only when it is true, so a
     * false flag and a missing attribute are equivalent.
     */
    private boolean m_Invisible = false;
    @jsMethod public boolean isInvisible() {return m_Invisible;}
    @jsMethod public boolean setInvisible(boolean value) {boolean ret = m_Invisible;m_Invisible = value;return ret;}
    private boolean m_Inheritable = false;
    @jsMethod public boolean isInheritable() {return m_Inheritable;}
    @jsMethod public boolean setInheritable(boolean value) {boolean ret = m_Inheritable;m_Inheritable = value;return ret;}
    private boolean m_Fixed = false;
    @jsMethod public boolean isFixed() {return m_Fixed;}
    @jsMethod public boolean setFixed(boolean value) {boolean ret = m_Fixed;m_Fixed = value;return ret;}
    private boolean m_Readonly = false;
    @jsMethod public boolean isReadonly() {return m_Readonly;}
    @jsMethod public boolean setReadonly(boolean value) {boolean ret = m_Readonly;m_Readonly = value;return ret;}
    /**
     * Null and empty are both treated as unset by hasContainer; the getter hides null by returning
     * an empty string.
     */
    private String m_Container = null;
    @jsMethod public String getContainer() {return m_Container != null ? m_Container : "";}
    @jsMethod public String setContainer(String value) {String ret = getContainer();if (value != null) {m_Container = PooledString.pool(value);} else {m_Container = null;} return ret;}
    @jsMethod public boolean hasContainer() {if (m_Container != null && !m_Container.equals("")) {return true;} return false;}
    @jsMethod public String unsetContainer() {String ret = getContainer();m_Container = null;return ret;}
    private String m_Name = null;
    @jsMethod public String getName() {return m_Name != null ? m_Name : "";}
    @jsMethod public String setName(String value) {String ret = getName();if (value != null) {m_Name = PooledString.pool(value);} else {m_Name = null;} return ret;}
    @jsMethod public boolean hasName() {if (m_Name != null && !m_Name.equals("")) {return true;} return false;}
    @jsMethod public String unsetName() {String ret = getName();m_Name = null;return ret;}
    private String m_Range = null;
    @jsMethod public String getRange() {return m_Range != null ? m_Range : "";}
    @jsMethod public String setRange(String value) {String ret = getRange();if (value != null) {m_Range = PooledString.pool(value);} else {m_Range = null;} return ret;}
    @jsMethod public boolean hasRange() {if (m_Range != null && !m_Range.equals("")) {return true;} return false;}
    @jsMethod public String unsetRange() {String ret = getRange();m_Range = null;return ret;}
    /**
     * Value children keyed by the string form of their ID while keeping list order; created
     * lazily, so null means no value was ever added.
     */
    private MappedList<String, IPVValue> m_IDValueMap = null;
    private boolean internalHasIDValueMap() {if (m_IDValueMap != null) {return true;} return false;}
    /**
     * Creates the map on first access, which means even read paths that call this (as opposed to
     * internalHasIDValueMap) allocate it.
     */
    private MappedList<String, IPVValue> internalGetIDValueMap() {if (!internalHasIDValueMap()) {m_IDValueMap = new MappedList<String, IPVValue>();} return m_IDValueMap;}
    /**
     * Empty hooks called on every add, remove and refresh of a value child; they currently do
     * nothing.
     */
    private void internalAddValue(IPVValue item) {}
    private void internalRemValue(IPVValue item) {}
    /**
     * Called after a child value changed, with item as its new state and old as the prior
     * snapshot. A null item removes old. Otherwise the map is changed only when the new ID is not
     * yet a key: if old had a different ID, the item is put using old's key as the reference
     * position and old's entry is then removed; otherwise it is simply put. Example: old ID "A",
     * item ID "B": "B" is absent, "A" differs, so put("A","B",item) runs and then remValue(old)
     * drops "A". Finally the item is refreshed if it is a BaseIdentifiable.
     */
    @jsMethod public void refreshValue(IPVValue item, IPVValue old) {super.refreshValue(item, old);if (item == null) {if (old != null) {remValue(old);}} else {String id = item.getID().toString();if (!internalGetIDValueMap().containsKey(id)) {if (old != null && old.getID() != null && !(old.getID().toString().equals(id))) {internalGetIDValueMap().put(old.getID().toString(), id, item);remValue(old);} else {internalGetIDValueMap().put(id, item);}} internalRemValue(old);internalAddValue(item);if (item instanceof BaseIdentifiable) {((BaseIdentifiable) item).refresh();}} }
    /**
     * Any entry already under the same ID key is removed first, so adding a second value with an
     * existing ID replaces the first instead of duplicating it. Only Constant and Calculate
     * instances get this property set as their parent; other IPVValue implementations are stored
     * without a parent link. The item must have a non-null ID.
     */
    @jsMethod public IPVValue addValue(IPVValue item) {String key = item.getID().toString();if(internalGetIDValueMap().containsKey(key)) {internalGetIDValueMap().removeKey(key);}internalGetIDValueMap().put(key, item);if (item instanceof Constant) {((Constant)item).setParentContainer(this);} else if (item instanceof Calculate) {((Calculate)item).setParentContainer(this);}internalAddValue(item);return item;}
    /**
     * Same as the single-argument add, but the entry is placed relative to prev's key through
     * MappedList's three-argument put; a null prev passes a null reference key.
     */
    @jsMethod public IPVValue addValue(IPVValue item, IPVValue prev) {String prevKey = prev != null ? prev.getID().toString() : null;String key = item.getID().toString();if(internalGetIDValueMap().containsKey(key)) {internalGetIDValueMap().removeKey(key);}internalGetIDValueMap().put(prevKey, key, item);if (item instanceof Constant) {((Constant)item).setParentContainer(this);} else if (item instanceof Calculate) {((Calculate)item).setParentContainer(this);}internalAddValue(item);return item;}
    /**
     * Removes the item's key and puts it back relative to prev; the parent link and the hooks are
     * left untouched because the item stays in this property.
     */
    @jsMethod public void moveValue(IPVValue item, IPVValue prev) {String prevKey = prev != null ? prev.getID().toString() : null;String key = item.getID().toString();internalGetIDValueMap().removeKey(key);internalGetIDValueMap().put(prevKey, key, item);}
    /**
     * Delegates to moveValue with a null predecessor, so placement is whatever MappedList's put
     * gives a null reference key.
     */
    @jsMethod public void moveupValue(IPVValue item) {moveValue(item, null);}
    /**
     * Returns the entry stored under the item's ID, which is null if the map was never created or
     * held no such key; the parent link of a Constant or Calculate item is cleared either way. The
     * item itself must not be null because its ID is read first.
     */
    @jsMethod public IPVValue remValue(IPVValue item) {IPVValue tmp = null;String id = item.getID().toString();if (internalHasIDValueMap()) {tmp = internalGetIDValueMap().get(id);internalGetIDValueMap().removeKey(id);}internalRemValue(item);if (item instanceof Constant) {((Constant)item).setParentContainer(null);} else if (item instanceof Calculate) {((Calculate)item).setParentContainer(null);}return tmp;}
    @jsMethod public boolean hasValueList() {if (getValueList().isEmpty()) {return false;} return true;}
    /**
     * Returns the live keyed list itself, not a copy, so changes made through it bypass add/remove
     * and the parent links; without any value it returns the immutable empty list.
     */
    @jsMethod public List<IPVValue> getValueList() {List<IPVValue> res = Collections.<IPVValue>emptyList();if (internalHasIDValueMap()) {res = internalGetIDValueMap();}return res;}
    /**
     * A null ID or a never-created map gives false without allocating the map.
     */
    @jsMethod public boolean hasValueWithID(ID value) {return internalHasIDValueMap() && value != null? internalGetIDValueMap().containsKey(value.toString()) : false;}
    @jsMethod public IPVValue getValueWithID(ID value) {IPVValue ret = null;if (internalHasIDValueMap() && value != null) {ret = internalGetIDValueMap().get(value.toString());}return ret;}
    /**
     * Reads index 0 only after checking emptiness, so an empty property yields null instead of an
     * index exception.
     */
    @jsMethod public IPVValue getFirstValue() {IPVValue item = null;if (hasValueList()) {item = getValueList().get(0);}return item;}
    @jsMethod public void refreshConstant(IPVConstant item, IPVConstant old) {super.refreshConstant(item, old);}
    /**
     * The cast requires the item to be a Constant implementation; another IPVConstant
     * implementation would be stored and then fail the cast with a ClassCastException.
     */
    @jsMethod public Constant addConstant(IPVConstant item) {return (Constant)addValue(item);}
    @jsMethod public Constant addConstant(IPVConstant item, IPVValue prev) {return (Constant)addValue(item, prev);}
    @jsMethod public void moveConstant(IPVConstant item, IPVValue prev) {moveValue(item, prev);}
    @jsMethod public void moveupConstant(IPVConstant item) {moveupValue(item);}
    @jsMethod public Constant remConstant(IPVConstant item) {return (Constant)remValue(item);}
    @jsMethod public boolean hasConstantList() {if (getConstantList().isEmpty()) {return false;} return true;}
    /**
     * Filters the value list by type into a newly built list on each call, keeping the value
     * order; edits to the result do not affect this property.
     */
    @jsMethod public List<IPVConstant> getConstantList() {List<IPVConstant> ret = new SingletonList<IPVConstant>();List<IPVValue> list = getValueList();Iterator<IPVValue> idx = list.iterator();IPVValue item = null;while (idx.hasNext()) {item = idx.next();if (item instanceof IPVConstant) {ret.add((IPVConstant)item);}}return ret;}
    /**
     * Requires both that a value with this ID exists and that it is a constant, so a calculation
     * with the same ID yields false.
     */
    @jsMethod public boolean hasConstantWithID(ID value) {if (hasValueWithID(value) && getValueWithID(value) instanceof IPVConstant) {return true;}return false;}
    @jsMethod public IPVConstant getConstantWithID(ID value) {IPVConstant ret = null;if (hasConstantWithID(value)) {ret = (IPVConstant)getValueWithID(value);}return ret;}
    @jsMethod public IPVConstant getFirstConstant() {IPVConstant item = null;if (!getConstantList().isEmpty()) {item = getConstantList().get(0);}return item;}
    @jsMethod public void refreshCalculate(IPVCalculate item, IPVCalculate old) {super.refreshCalculate(item, old);}
    @jsMethod public Calculate addCalculate(IPVCalculate item) {return (Calculate)addValue(item);}
    @jsMethod public Calculate addCalculate(IPVCalculate item, IPVValue prev) {return (Calculate)addValue(item, prev);}
    @jsMethod public void moveCalculate(IPVCalculate item, IPVValue prev) {moveValue(item, prev);}
    @jsMethod public void moveupCalculate(IPVCalculate item) {moveupValue(item);}
    @jsMethod public Calculate remCalculate(IPVCalculate item) {return (Calculate)remValue(item);}
    @jsMethod public boolean hasCalculateList() {if (getCalculateList().isEmpty()) {return false;}return true;}
    @jsMethod public List<IPVCalculate> getCalculateList() {List<IPVCalculate> ret = new SingletonList<IPVCalculate>();List<IPVValue> list = getValueList();Iterator<IPVValue> idx = list.iterator();IPVValue item = null;while (idx.hasNext()) {item = idx.next();if (item instanceof IPVCalculate) {ret.add((IPVCalculate)item);}}return ret;}
    @jsMethod public boolean hasCalculateWithID(ID value) {if (hasValueWithID(value) && getValueWithID(value) instanceof IPVCalculate) {return true;}return false;}
    @jsMethod public IPVCalculate getCalculateWithID(ID value) {IPVCalculate ret = null;if (hasCalculateWithID(value)) {ret = (IPVCalculate)getValueWithID(value);}return ret;}
    @jsMethod public IPVCalculate getFirstCalculate() {IPVCalculate item = null;if (!getCalculateList().isEmpty()) {item = getCalculateList().get(0);}return item;}
    /**
     * Description children, kept and keyed exactly like the value map and likewise created lazily.
     */
    private MappedList<String, IPVDesc> m_IDDescMap = null;
    private boolean internalHasIDDescMap() {if (m_IDDescMap != null) {return true;} return false;}
    private MappedList<String, IPVDesc> internalGetIDDescMap() {if (!internalHasIDDescMap()) {m_IDDescMap = new MappedList<String, IPVDesc>();} return m_IDDescMap;}
    private void internalAddDesc(IPVDesc item) {}
    private void internalRemDesc(IPVDesc item) {}
    /**
     * Mirrors refreshValue for descriptions: a null item removes old; a new ID not yet present is
     * put relative to old's key and old is removed when the IDs differ; an ID already present
     * leaves the map unchanged before the item is refreshed.
     */
    @jsMethod public void refreshDesc(IPVDesc item, IPVDesc old) {super.refreshDesc(item, old);if (item == null) {if (old != null) {remDesc(old);}} else {String id = item.getID().toString();if (!internalGetIDDescMap().containsKey(id)) {if (old != null && old.getID() != null && !(old.getID().toString().equals(id))) {internalGetIDDescMap().put(old.getID().toString(), id, item);remDesc(old);} else {internalGetIDDescMap().put(id, item);}} internalRemDesc(old);internalAddDesc(item);if (item instanceof BaseIdentifiable) {((BaseIdentifiable) item).refresh();}} }
    /**
     * Unlike addValue, the item is cast to Desc unconditionally to set its parent, so any IPVDesc
     * that is not a Desc fails with a ClassCastException after it has already been put into the
     * map.
     */
    @jsMethod public Desc addDesc(IPVDesc item) {String key = item.getID().toString();if(internalGetIDDescMap().containsKey(key)) {internalGetIDDescMap().removeKey(key);}internalGetIDDescMap().put(key, item);((Desc)item).setParentContainer(this);internalAddDesc(item);return (Desc)item;}
    @jsMethod public Desc addDesc(IPVDesc item, IPVDesc prev) {String prevKey = prev != null ? prev.getID().toString() : null;String key = item.getID().toString();if(internalGetIDDescMap().containsKey(key)) {internalGetIDDescMap().removeKey(key);}internalGetIDDescMap().put(prevKey, key, item);((Desc)item).setParentContainer(this);internalAddDesc(item);return (Desc)item;}
    /**
     * Moves by removing and re-putting the key relative to prev; parent links and hooks are not
     * touched.
     */
    @jsMethod public void moveDesc(IPVDesc item, IPVDesc prev) {String prevKey = prev != null ? prev.getID().toString() : null;String key = item.getID().toString();internalGetIDDescMap().removeKey(key);internalGetIDDescMap().put(prevKey, key, item);}
    @jsMethod public void moveupDesc(IPVDesc item) {moveDesc(item, null);}
    /**
     * Clears the item's parent even when it was not in the map; the return value is the stored
     * entry cast to Desc, or null if absent.
     */
    @jsMethod public Desc remDesc(IPVDesc item) {Desc tmp = null;String id = item.getID().toString();if (internalHasIDDescMap()) {tmp = (Desc)internalGetIDDescMap().get(id);internalGetIDDescMap().removeKey(id);}internalRemDesc(item);((Desc)item).setParentContainer(null);return tmp;}
    @jsMethod public boolean hasDescList() {if (getDescList().isEmpty()) {return false;} return true;}
    /**
     * Live list when descriptions exist, otherwise the immutable empty list, exactly as for
     * values.
     */
    @jsMethod public List<IPVDesc> getDescList() {List<IPVDesc> res = Collections.<IPVDesc>emptyList();if (internalHasIDDescMap()) {res = internalGetIDDescMap();}return res;}
    @jsMethod public boolean hasDescWithID(ID value) {return internalHasIDDescMap() && value != null? internalGetIDDescMap().containsKey(value.toString()) : false;}
    @jsMethod public IPVDesc getDescWithID(ID value) {IPVDesc ret = null;if (internalHasIDDescMap() && value != null) {ret = internalGetIDDescMap().get(value.toString());}return ret;}
    @jsMethod public IPVDesc getFirstDesc() {IPVDesc item = null;if (hasDescList()) {item = getDescList().get(0);}return item;}

    /**
     * Delegates with a new ID so that the default property always starts with an ID of its own.
     */
    public Property()
    {
        this(new ID());
    }

    public Property(ID id)
    {
        // A null or ID.EMPTY argument is replaced with a new ID, so hasID holds after
        // construction.
        if (id != null && !id.equals(ID.EMPTY))
        {
            setID(id);
        }
        else
        {
            setID(new ID());
        }
    }

    /**
     * Copy constructor: scalars are copied directly into the fields, bypassing the setters, so
     * strings are not pooled here and a null ID or type is kept as null.
     */
    public Property(IPVProperty copy)
    {
        if (copy.getID() != null)
        {
            m_ID = copy.getID().toString();
        }
        else
        {
            m_ID = null;
        }
        // getRestrictionID on a Property returns ID.EMPTY rather than null, so in that case this
        // stores the EMPTY string, which hasRestrictionID still treats as unset.
        if (copy.getRestrictionID() != null)
        {
            m_RestrictionID = copy.getRestrictionID().toString();
        }
        else
        {
            m_RestrictionID = null;
        }
        m_Type = copy.getType();
        m_Invisible = copy.isInvisible();
        m_Inheritable = copy.isInheritable();
        m_Fixed = copy.isFixed();
        m_Readonly = copy.isReadonly();
        m_Container = copy.getContainer();
        m_Name = copy.getName();
        m_Range = copy.getRange();
        {
            // Each child is rebuilt through the factory instead of shared, and addValue then makes
            // this property its parent; values that are neither constants nor calculations are
            // dropped.
            Iterator<IPVValue> idx = copy.getValueList().iterator();
            while (idx.hasNext())
            {
                IPVValue value = idx.next();
                if (value instanceof IPVConstant)
                {
                    Constant item = getFactory().newConstant((IPVConstant)value);
                    addValue(item);
                }
                else if (value instanceof IPVCalculate)
                {
                    Calculate item = getFactory().newCalculate((IPVCalculate)value);
                    addValue(item);
                }
            }
        }
        {
            // Descriptions are copied the same way, each through newDesc, so the copy owns its own
            // description objects.
            Iterator<IPVDesc> idx = copy.getDescList().iterator();
            while (idx.hasNext())
            {
                {
                    IPVDesc value = idx.next();
                    Desc item = getFactory().newDesc(value);
                    addDesc(item);
                }
            }

        }
    }

    /**
     * Starts from the ID constructor, then applies only non-default arguments: null or empty
     * strings, ID.EMPTY and false flags leave the field defaults from the declarations in place.
     */
    public Property(ID id, ID restrictionid, String type, boolean invisible, boolean inheritable, boolean fixed, boolean readonly, String container, String name, String range)
    {
        this(id);
        {
            if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
            {
                setRestrictionID(restrictionid);
            }
        }
        {
            if (type != null && !type.equals(""))
            {
                setType(type);
            }
        }
        {
            if (invisible)
            {
                setInvisible(invisible);
            }
        }
        {
            if (inheritable)
            {
                setInheritable(inheritable);
            }
        }
        {
            if (fixed)
            {
                setFixed(fixed);
            }
        }
        {
            if (readonly)
            {
                setReadonly(readonly);
            }
        }
        {
            if (container != null && !container.equals(""))
            {
                setContainer(container);
            }
        }
        {
            if (name != null && !name.equals(""))
            {
                setName(name);
            }
        }
        {
            if (range != null && !range.equals(""))
            {
                setRange(range);
            }
        }
    }

    /**
     * Everything, including the ID, comes from fromXML; with no parent container yet, no refresh
     * notification is sent.
     */
    public Property(Node node)
    {
        fromXML(node);
    }

    /**
     * All children created during copy and XML reading come from this shared factory instance.
     */
    @jsMethod
    public ModelFactory getFactory()
    {
        return ModelFactory.getInstance();
    }

    /**
     * Resets children and drops the cache through reset first, then restores every field to its
     * declared default and empties both child maps while keeping the map objects.
     */
    protected void clear()
    {
        super.clear();
        // Runs before the maps are emptied so the existing children still receive their reset
        // call.
        reset();
        {
            m_ID = ID.EMPTY.toString();
        }
        {
            m_RestrictionID = null;
        }
        {
            m_Type = "";
        }
        {
            m_Invisible = false;
        }
        {
            m_Inheritable = false;
        }
        {
            m_Fixed = false;
        }
        {
            m_Readonly = false;
        }
        {
            m_Container = null;
        }
        {
            m_Name = null;
        }
        {
            m_Range = null;
        }
        // Only empties maps that already exist; it does not allocate them and does not detach the
        // removed children from this parent.
        if (internalHasIDValueMap())
        {
            internalGetIDValueMap().clear();
        }
        if (internalHasIDDescMap())
        {
            internalGetIDDescMap().clear();
        }
    }

    /**
     * Propagates reset to every child that is a BaseIdentifiable, values before descriptions, and
     * then discards the cache so derived entries are rebuilt on demand.
     */
    public void reset()
    {
        super.reset();
        if (internalHasIDValueMap())
        {
            Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
            while (iter.hasNext())
            {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable)
                {
                    ((BaseIdentifiable)item).reset();
                }
            }

        }
        if (internalHasIDDescMap())
        {
            Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
            while (iter.hasNext())
            {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable)
                {
                    ((BaseIdentifiable)item).reset();
                }
            }

        }
        clearCache();
    }

    /**
     * Propagates refresh downward to every BaseIdentifiable child in value then description order;
     * setParentContainer calls this, so reattaching a property refreshes its whole subtree.
     */
    public void refresh()
    {
        super.refresh();
        if (internalHasIDValueMap())
        {
            Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
            while (iter.hasNext())
            {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable)
                {
                    ((BaseIdentifiable)item).refresh();
                }
            }

        }
        if (internalHasIDDescMap())
        {
            Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
            while (iter.hasNext())
            {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable)
                {
                    ((BaseIdentifiable)item).refresh();
                }
            }

        }
    }

    /**
     * Clears all state and then drops the parent link, so afterwards getDepot and
     * getModelContainer return null.
     */
    public void dispose()
    {
        super.dispose();
        clear();
        m_Parent = null;
    }

    /**
     * Synchronized on this like getCache, so a clear cannot interleave with lazy creation; the
     * next getCache call builds a fresh map.
     */
    private synchronized void clearCache()
    {
        if (m_Cache != null)
        {
            m_Cache.clear();
            m_Cache = null;
        }
    }

    private Object m_Parent = null;
    /**
     * Created on first use by getCache and discarded by reset; null means nothing has been cached
     * since the last reset.
     */
    private Map<Object, Object> m_Cache = null;
    /**
     * Returns a synchronized HashMap created lazily, so individual put/get calls are thread-safe,
     * while iterating it still needs the caller to lock the map.
     */
    public synchronized Map<Object, Object> getCache()
    {
        if (m_Cache == null)
        {
            m_Cache = Collections.<Object, Object>synchronizedMap(new HashMap<Object, Object>());
        }
        return m_Cache;
    }

    /**
     * Resolved through the parent chain each call; a detached property has no depot and returns
     * null.
     */
    public IPVDepot getDepot()
    {
        IPVDepot depot = null;
        depot = getParentContainer() != null ? getParentContainer().getDepot() : null;
        return depot;
    }

    /**
     * Like getDepot, delegates to the parent, so the result changes as soon as the property is
     * moved to another container.
     */
    @jsMethod
    public IPVModel getModelContainer()
    {
        IPVModel model = getParentContainer() != null ? getParentContainer().getModelContainer() : null;
        return model;
    }

    /**
     * The parent is stored as Object and cast here; whatever setParentContainer stored is returned
     * unchanged.
     */
    @jsMethod
    public IPVIdentifiable getParentContainer()
    {
        IPVIdentifiable parent = null;
        parent = (IPVIdentifiable)m_Parent;
        return parent;
    }

    /**
     * Storing the parent triggers refresh, which also refreshes all children, so callers should
     * set the parent after the children are in place.
     */
    protected void setParentContainer(IPVIdentifiable parent)
    {
        m_Parent = parent;
        refresh();
    }

    /**
     * Builds a new list of all non-null children, values first and then descriptions, each in its
     * own stored order.
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems()
    {
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
        if (hasValueList())
        {
            {
                Iterator<IPVValue> iter = getValueList().iterator();
                while (iter.hasNext())
                {
                    IPVIdentifiable item = iter.next();
                    if (item != null)
                    {
                        children.add(item);
                    }
                }

            }
        }
        if (hasDescList())
        {
            {
                Iterator<IPVDesc> iter = getDescList().iterator();
                while (iter.hasNext())
                {
                    IPVIdentifiable item = iter.next();
                    if (item != null)
                    {
                        children.add(item);
                    }
                }

            }
        }
        return children;
    }

    /**
     * Sorts the freshly built list in place with the given comparator; the stored child order is
     * not affected.
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
    {
        List<IPVIdentifiable> children = getChildrenItems();
        Collections.<IPVIdentifiable>sort(children, comparator);
        return children;
    }

    /**
     * Keeps only children that are instances of clazz, preserving the values-then-descriptions
     * order; a null clazz fails on the first child checked.
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
    {
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
        if (hasValueList())
        {
            {
                Iterator<IPVValue> iter = getValueList().iterator();
                while (iter.hasNext())
                {
                    IPVIdentifiable item = iter.next();
                    if (item != null && clazz.isInstance(item))
                    {
                        children.add(item);
                    }
                }

            }
        }
        if (hasDescList())
        {
            {
                Iterator<IPVDesc> iter = getDescList().iterator();
                while (iter.hasNext())
                {
                    IPVIdentifiable item = iter.next();
                    if (item != null && clazz.isInstance(item))
                    {
                        children.add(item);
                    }
                }

            }
        }
        return children;
    }

    /**
     * Filters by class first, then sorts that new list, so the comparator only sees matching
     * children.
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
    {
        List<IPVIdentifiable> children = getChildrenItems(clazz);
        Collections.<IPVIdentifiable>sort(children, comparator);
        return children;
    }

    /**
     * Uses the inherited result when present; otherwise walks upward through BaseIdentifiable
     * parents, each of which repeats the same fallback, until one answers or a parent is missing.
     */
    public ID getObjectContainerID()
    {
        ID ret = super.getObjectContainerID();
        if (ret == null)
        {
            IPVIdentifiable parent = getParentContainer();
            if (parent != null && parent instanceof BaseIdentifiable)
            {
                ret = ((BaseIdentifiable)parent).getObjectContainerID();
            }
        }
        return ret;
    }

    /**
     * Reloads this property from another object. The container and a factory-made snapshot are
     * taken before clear so the container can later compare old and new state. The ID is always
     * copied; every other field and child is copied only when the source is an IPVProperty. For
     * any other source, the property keeps just the ID and the container is not notified.
     */
    public void fromObject(IPVIdentifiable object)
    {
        IPVIdentifiable container = getParentContainer();
        // The snapshot must be taken before clear, otherwise it would capture the emptied state
        // instead of the previous one.
        Property old = getFactory().newProperty(this);
        clear();
        if (object.getID() != null)
        {
            m_ID = object.getID().toString();
        }
        else
        {
            m_ID = null;
        }
        // Fields are assigned directly, as in the copy constructor, and children are rebuilt
        // through the factory so the source's children are not shared.
        if (object instanceof IPVProperty)
        {
            IPVProperty copy = (IPVProperty)object;
            if (copy.getRestrictionID() != null)
            {
                m_RestrictionID = copy.getRestrictionID().toString();
            }
            else
            {
                m_RestrictionID = null;
            }
            m_Type = copy.getType();
            m_Invisible = copy.isInvisible();
            m_Inheritable = copy.isInheritable();
            m_Fixed = copy.isFixed();
            m_Readonly = copy.isReadonly();
            m_Container = copy.getContainer();
            m_Name = copy.getName();
            m_Range = copy.getRange();
            {
                Iterator<IPVValue> idx = copy.getValueList().iterator();
                while (idx.hasNext())
                {
                    IPVValue value = idx.next();
                    if (value instanceof IPVConstant)
                    {
                        Constant item = getFactory().newConstant((IPVConstant)value);
                        addValue(item);
                    }
                    else if (value instanceof IPVCalculate)
                    {
                        Calculate item = getFactory().newCalculate((IPVCalculate)value);
                        addValue(item);
                    }
                }
            }
            {
                Iterator<IPVDesc> idx = copy.getDescList().iterator();
                while (idx.hasNext())
                {
                    {
                        IPVDesc value = idx.next();
                        Desc item = getFactory().newDesc(value);
                        addDesc(item);
                    }
                }

            }
            // Only these four container types are notified; a container of any other type keeps
            // its old view of this property.
            if (container != null)
            {
                if (container instanceof ConsulModel)
                {
                    ((ConsulModel)container).refreshProperty(this, old);
                }
                else if (container instanceof Restriction)
                {
                    ((Restriction)container).refreshProperty(this, old);
                }
                else if (container instanceof Element)
                {
                    ((Element)container).refreshProperty(this, old);
                }
                else if (container instanceof Relation)
                {
                    ((Relation)container).refreshProperty(this, old);
                }
            }
        }
    }

    /**
     * Writes this property as a new element under parent. A Document parent gets the element
     * appended as its root; any other node gets a child created by NodeEx in the model namespace
     * with the cm prefix. Attributes appear only for non-default fields, values are appended as
     * direct children, and descriptions go inside a desc wrapper element.
     */
    public void toXML(Node parent)
    {
        Node child = null;
        if (parent instanceof Document)
        {
            child = ((Document)parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:property");
            parent.appendChild(child);
        }
        else
        {
            child = NodeEx.createChildNode(parent, "property", "http://www.pure-systems.com/consul/model", "cm");
        }
        // Each attribute is emitted only when set: IDs through their has methods, strings when
        // non-empty, flags when true, so reading the result back gives the same defaults for
        // omitted fields.
        if (hasID())
        {
            NodeEx.setAttribute(child, "id", getID().toString());
        }
        if (hasRestrictionID())
        {
            NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        }
        if (hasType())
        {
            NodeEx.setAttribute(child, "type", getType().toString());
        }
        if (isInvisible())
        {
            NodeEx.setAttribute(child, "invisible", Boolean.toString(isInvisible()));
        }
        if (isInheritable())
        {
            NodeEx.setAttribute(child, "inheritable", Boolean.toString(isInheritable()));
        }
        if (isFixed())
        {
            NodeEx.setAttribute(child, "fixed", Boolean.toString(isFixed()));
        }
        if (isReadonly())
        {
            NodeEx.setAttribute(child, "readonly", Boolean.toString(isReadonly()));
        }
        if (hasContainer())
        {
            NodeEx.setAttribute(child, "container", getContainer().toString());
        }
        if (hasName())
        {
            NodeEx.setAttribute(child, "name", getName().toString());
        }
        if (hasRange())
        {
            NodeEx.setAttribute(child, "range", getRange().toString());
        }
        // Values are written in the stored order of the keyed list, which is the order fromXML
        // will add them back.
        if (internalHasIDValueMap())
        {
            Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
            while (iter.hasNext())
            {
                IPVValue item = iter.next();
                item.toXML(child);
            }

        }
        // The desc wrapper is created only when at least one description exists, so a property
        // without descriptions has no empty desc element.
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
        {
            Node subchild = null;
            if (child instanceof Document)
            {
                subchild = ((Document)child).createElementNS("http://www.pure-systems.com/consul/model", "cm:desc");
                child.appendChild(subchild);
            }
            else
            {
                subchild = NodeEx.createChildNode(child, "desc", "http://www.pure-systems.com/consul/model", "cm");
            }
            if (internalHasIDDescMap())
            {
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext())
                {
                    IPVDesc item = iter.next();
                    item.toXML(subchild);
                }

            }
        }
    }

    /**
     * Appends the property as XML text. Whether the buffer was empty on entry decides if this is
     * the top-level element, and only then the namespace declaration for the cm prefix is written.
     * String attributes are escaped with XMLString.escape, while IDs and flags are appended as
     * they are. Example: on an empty buffer, a property whose only set flag is readonly produces a
     * start tag with the namespace, its id attribute and cm:readonly="true", then its children and
     * the closing tag.
     */
    public void toXMLString(StringBuffer buffer)
    {
        // Captured before anything is appended; once the start tag is written the buffer is no
        // longer empty, so this flag is the only record of the top-level case.
        boolean empty = buffer.length() == 0;
        {
            buffer.append("<cm:property");
            // Cleared right after use so the nested desc wrapper does not declare the namespace a
            // second time.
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
            if (hasType())
            {
                buffer.append(" cm:type=\"");
                XMLString.escape(getType().toString(), buffer);
                buffer.append("\"");
            }
            if (isInvisible())
            {
                buffer.append(" cm:invisible=\"");
                buffer.append(Boolean.toString(isInvisible()));
                buffer.append("\"");
            }
            if (isInheritable())
            {
                buffer.append(" cm:inheritable=\"");
                buffer.append(Boolean.toString(isInheritable()));
                buffer.append("\"");
            }
            if (isFixed())
            {
                buffer.append(" cm:fixed=\"");
                buffer.append(Boolean.toString(isFixed()));
                buffer.append("\"");
            }
            if (isReadonly())
            {
                buffer.append(" cm:readonly=\"");
                buffer.append(Boolean.toString(isReadonly()));
                buffer.append("\"");
            }
            if (hasContainer())
            {
                buffer.append(" cm:container=\"");
                XMLString.escape(getContainer().toString(), buffer);
                buffer.append("\"");
            }
            if (hasName())
            {
                buffer.append(" cm:name=\"");
                XMLString.escape(getName().toString(), buffer);
                buffer.append("\"");
            }
            if (hasRange())
            {
                buffer.append(" cm:range=\"");
                XMLString.escape(getRange().toString(), buffer);
                buffer.append("\"");
            }
            // The start tag is closed before any child is written; children append their own text
            // into the same buffer and, since it is no longer empty, do not redeclare the
            // namespace.
            buffer.append(">");
            if (internalHasIDValueMap())
            {
                Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
                while (iter.hasNext())
                {
                    IPVValue item = iter.next();
                    item.toXMLString(buffer);
                }

            }
        }
        // The wrapper is written only when there is at least one description, matching the DOM
        // form.
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
        {
            {
                buffer.append("<cm:desc");
                if (empty)
                {
                    buffer.append(" xmlns:cm=\"");
                    buffer.append("http://www.pure-systems.com/consul/model");
                    buffer.append("\"");
                    empty = false;
                }
                buffer.append(">");
                if (internalHasIDDescMap())
                {
                    Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                    while (iter.hasNext())
                    {
                        IPVDesc item = iter.next();
                        item.toXMLString(buffer);
                    }

                }
                buffer.append("</cm:desc>\n");
            }
        }
        // Each closing tag ends with a newline, so consecutive properties appear on separate
        // lines.
        buffer.append("</cm:property>\n");
    }

    /**
     * Same layout as the single-argument form, but an empty buffer first receives an XML
     * declaration naming the encoding, and the encoding is passed on to every child. An unknown
     * encoding name throws UnsupportedEncodingException.
     */
    public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
    {
        boolean empty = buffer.length() == 0;
        // The declaration is written only for a top-level call; nested calls find a non-empty
        // buffer and skip it.
        if (empty)
        {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        {
            buffer.append("<cm:property");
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
            if (hasType())
            {
                buffer.append(" cm:type=\"");
                // Round-trips the text through the encoding, so characters that charset cannot map
                // come back as its replacement, before escaping.
                XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
                buffer.append("\"");
            }
            if (isInvisible())
            {
                buffer.append(" cm:invisible=\"");
                buffer.append(Boolean.toString(isInvisible()));
                buffer.append("\"");
            }
            if (isInheritable())
            {
                buffer.append(" cm:inheritable=\"");
                buffer.append(Boolean.toString(isInheritable()));
                buffer.append("\"");
            }
            if (isFixed())
            {
                buffer.append(" cm:fixed=\"");
                buffer.append(Boolean.toString(isFixed()));
                buffer.append("\"");
            }
            if (isReadonly())
            {
                buffer.append(" cm:readonly=\"");
                buffer.append(Boolean.toString(isReadonly()));
                buffer.append("\"");
            }
            if (hasContainer())
            {
                buffer.append(" cm:container=\"");
                XMLString.escape(new String(getContainer().toString().getBytes(encoding), encoding), buffer);
                buffer.append("\"");
            }
            if (hasName())
            {
                buffer.append(" cm:name=\"");
                XMLString.escape(new String(getName().toString().getBytes(encoding), encoding), buffer);
                buffer.append("\"");
            }
            if (hasRange())
            {
                buffer.append(" cm:range=\"");
                XMLString.escape(new String(getRange().toString().getBytes(encoding), encoding), buffer);
                buffer.append("\"");
            }
            buffer.append(">");
            if (internalHasIDValueMap())
            {
                Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
                while (iter.hasNext())
                {
                    IPVValue item = iter.next();
                    // Children receive the same encoding so their string attributes go through the
                    // same conversion.
                    item.toXMLString(buffer, encoding);
                }

            }
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
        {
            {
                buffer.append("<cm:desc");
                if (empty)
                {
                    buffer.append(" xmlns:cm=\"");
                    buffer.append("http://www.pure-systems.com/consul/model");
                    buffer.append("\"");
                    empty = false;
                }
                buffer.append(">");
                if (internalHasIDDescMap())
                {
                    Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                    while (iter.hasNext())
                    {
                        IPVDesc item = iter.next();
                        item.toXMLString(buffer, encoding);
                    }

                }
                buffer.append("</cm:desc>\n");
            }
        }
        buffer.append("</cm:property>\n");
    }

    /**
     * Writes the same markup as toXMLString straight to a stream; every fragment is converted with
     * String.getBytes(), which uses the platform default charset. Escaping happens on the whole
     * string before conversion.
     */
    public void toXMLStream(OutputStream stream) throws IOException
    {
        boolean empty = false;
        {
            stream.write("<cm:property".getBytes());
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
                // IDs are not escaped, matching the buffer form; only type, container, name and
                // range go through XMLString.escape.
                stream.write(getID().toString().getBytes());
                stream.write("\"".getBytes());
            }
            if (hasRestrictionID())
            {
                stream.write(" cm:restriction=\"".getBytes());
                stream.write(getRestrictionID().toString().getBytes());
                stream.write("\"".getBytes());
            }
            if (hasType())
            {
                stream.write(" cm:type=\"".getBytes());
                stream.write(XMLString.escape(getType().toString()).getBytes());
                stream.write("\"".getBytes());
            }
            if (isInvisible())
            {
                stream.write(" cm:invisible=\"".getBytes());
                stream.write(Boolean.toString(isInvisible()).getBytes());
                stream.write("\"".getBytes());
            }
            if (isInheritable())
            {
                stream.write(" cm:inheritable=\"".getBytes());
                stream.write(Boolean.toString(isInheritable()).getBytes());
                stream.write("\"".getBytes());
            }
            if (isFixed())
            {
                stream.write(" cm:fixed=\"".getBytes());
                stream.write(Boolean.toString(isFixed()).getBytes());
                stream.write("\"".getBytes());
            }
            if (isReadonly())
            {
                stream.write(" cm:readonly=\"".getBytes());
                stream.write(Boolean.toString(isReadonly()).getBytes());
                stream.write("\"".getBytes());
            }
            if (hasContainer())
            {
                stream.write(" cm:container=\"".getBytes());
                stream.write(XMLString.escape(getContainer().toString()).getBytes());
                stream.write("\"".getBytes());
            }
            if (hasName())
            {
                stream.write(" cm:name=\"".getBytes());
                stream.write(XMLString.escape(getName().toString()).getBytes());
                stream.write("\"".getBytes());
            }
            if (hasRange())
            {
                stream.write(" cm:range=\"".getBytes());
                stream.write(XMLString.escape(getRange().toString()).getBytes());
                stream.write("\"".getBytes());
            }
            stream.write(">".getBytes());
            if (internalHasIDValueMap())
            {
                Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
                while (iter.hasNext())
                {
                    IPVValue item = iter.next();
                    item.toXMLStream(stream);
                }

            }
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
        {
            {
                stream.write("<cm:desc".getBytes());
                if (empty)
                {
                    stream.write(" xmlns:cm=\"".getBytes());
                    stream.write("http://www.pure-systems.com/consul/model".getBytes());
                    stream.write("\"".getBytes());
                    empty = false;
                }
                stream.write(">".getBytes());
                if (internalHasIDDescMap())
                {
                    Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                    while (iter.hasNext())
                    {
                        IPVDesc item = iter.next();
                        item.toXMLStream(stream);
                    }

                }
                stream.write("</cm:desc>\n".getBytes());
            }
        }
        stream.write("</cm:property>\n".getBytes());
    }

    /**
     * Stream form that converts every fragment, including children's output, with the given
     * encoding. An unknown name throws UnsupportedEncodingException, which is an IOException and
     * so fits the declared throws clause.
     */
    public void toXMLStream(OutputStream stream, String encoding) throws IOException
    {
        boolean empty = false;
        if (empty)
        {
            stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write("\"?>\n".getBytes(encoding));
        }
        {
            // The property start tag is written first; attribute and child output follows in the
            // same order as the string forms.
            stream.write("<cm:property".getBytes(encoding));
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
            if (hasType())
            {
                stream.write(" cm:type=\"".getBytes(encoding));
                stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (isInvisible())
            {
                stream.write(" cm:invisible=\"".getBytes(encoding));
                stream.write(Boolean.toString(isInvisible()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (isInheritable())
            {
                stream.write(" cm:inheritable=\"".getBytes(encoding));
                stream.write(Boolean.toString(isInheritable()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (isFixed())
            {
                stream.write(" cm:fixed=\"".getBytes(encoding));
                stream.write(Boolean.toString(isFixed()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (isReadonly())
            {
                stream.write(" cm:readonly=\"".getBytes(encoding));
                stream.write(Boolean.toString(isReadonly()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (hasContainer())
            {
                stream.write(" cm:container=\"".getBytes(encoding));
                stream.write(XMLString.escape(getContainer().toString()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (hasName())
            {
                stream.write(" cm:name=\"".getBytes(encoding));
                stream.write(XMLString.escape(getName().toString()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            if (hasRange())
            {
                stream.write(" cm:range=\"".getBytes(encoding));
                stream.write(XMLString.escape(getRange().toString()).getBytes(encoding));
                stream.write("\"".getBytes(encoding));
            }
            stream.write(">".getBytes(encoding));
            if (internalHasIDValueMap())
            {
                Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
                while (iter.hasNext())
                {
                    IPVValue item = iter.next();
                    item.toXMLStream(stream, encoding);
                }

            }
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
        {
            {
                stream.write("<cm:desc".getBytes(encoding));
                if (empty)
                {
                    stream.write(" xmlns:cm=\"".getBytes(encoding));
                    stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
                    stream.write("\"".getBytes(encoding));
                    empty = false;
                }
                stream.write(">".getBytes(encoding));
                if (internalHasIDDescMap())
                {
                    Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                    while (iter.hasNext())
                    {
                        IPVDesc item = iter.next();
                        item.toXMLStream(stream, encoding);
                    }

                }
                stream.write("</cm:desc>\n".getBytes(encoding));
            }
        }
        stream.write("</cm:property>\n".getBytes(encoding));
    }

    /**
     * Replaces all state with the content of an XML node. The parent container and a snapshot of
     * the current state are captured before clear so the container can be told about the change at
     * the end. A Document is unwrapped to its root element. An attribute equal to the empty string
     * is skipped, leaving the cleared default in place. Children named constant and calculate
     * become values, and mimedesc elements inside a desc wrapper become descriptions; other child
     * names are ignored.
     */
    public void fromXML(Node parent)
    {
        // Read before clear, which does not touch the parent link, so the notification below
        // reaches the same container this property was in.
        IPVIdentifiable container = getParentContainer();
        Property old = getFactory().newProperty(this);
        // Runs even for a null node, so fromXML(null) leaves the property empty (with the EMPTY
        // ID) and still notifies the container.
        clear();
        if (parent != null)
        {
            Node node = parent;
            if (parent instanceof Document)
            {
                node = ((Document)parent).getDocumentElement();
            }
            NodeEx parentEx = new NodeEx(node);
            String idValue = parentEx.getAttribute("id");
            // A non-empty id becomes the ID as given; if the attribute is missing or empty, the
            // check after the child loop assigns a new ID.
            if (!(("").equals(idValue)))
            {
                setID(new ID(idValue));
            }
            String restrictionValue = parentEx.getAttribute("restriction");
            if (!(("").equals(restrictionValue)))
            {
                setRestrictionID(new ID(restrictionValue));
            }
            String typeValue = parentEx.getAttribute("type");
            if (!(("").equals(typeValue)))
            {
                setType(PooledString.pool(typeValue));
            }
            String invisibleValue = parentEx.getAttribute("invisible");
            if (!(("").equals(invisibleValue)))
            {
                // Boolean.valueOf yields true only for "true" in any letter case, so any other
                // non-empty text such as "yes" sets the flag to false.
                setInvisible(Boolean.valueOf(invisibleValue).booleanValue());
            }
            String inheritableValue = parentEx.getAttribute("inheritable");
            if (!(("").equals(inheritableValue)))
            {
                setInheritable(Boolean.valueOf(inheritableValue).booleanValue());
            }
            String fixedValue = parentEx.getAttribute("fixed");
            if (!(("").equals(fixedValue)))
            {
                setFixed(Boolean.valueOf(fixedValue).booleanValue());
            }
            String readonlyValue = parentEx.getAttribute("readonly");
            if (!(("").equals(readonlyValue)))
            {
                setReadonly(Boolean.valueOf(readonlyValue).booleanValue());
            }
            String containerValue = parentEx.getAttribute("container");
            if (!(("").equals(containerValue)))
            {
                setContainer(PooledString.pool(containerValue));
            }
            String nameValue = parentEx.getAttribute("name");
            if (!(("").equals(nameValue)))
            {
                setName(PooledString.pool(nameValue));
            }
            String rangeValue = parentEx.getAttribute("range");
            if (!(("").equals(rangeValue)))
            {
                setRange(PooledString.pool(rangeValue));
            }
            // Child nodes are scanned in document order, and each recognised one is parsed by a
            // fresh factory object and then added, so add order equals document order.
            Node n = parentEx.getNode().getFirstChild();
            while (n != null)
            {
                String nName = NodeEx.getName(n);
                // Names are compared as returned by NodeEx.getName; text and comment nodes between
                // elements simply fail every comparison and are skipped.
                if (nName.equals("constant"))
                {
                    Constant object = getFactory().newConstant();
                    object.fromXML(n);
                    addConstant(object);
                }
                else if (nName.equals("calculate"))
                {
                    Calculate object = getFactory().newCalculate();
                    object.fromXML(n);
                    addCalculate(object);
                }
                else if (nName.equals("desc"))
                {
                    // The desc element is only a wrapper: its own attributes are ignored and only
                    // its mimedesc children are read.
                    NodeEx nEx = new NodeEx(n);
                    Node descsn = nEx.getNode().getFirstChild();
                    while (descsn != null)
                    {
                        String descsnName = NodeEx.getName(descsn);
                        if (descsnName.equals("mimedesc"))
                        {
                            Desc object = getFactory().newDesc();
                            object.fromXML(descsn);
                            addDesc(object);
                        }
                        descsn = descsn.getNextSibling();
                    }
                }
                n = n.getNextSibling();
            }
            // Ensures hasID holds after a successful read even when the node carried no usable id
            // attribute.
            if (!hasID())
            {
                setID(new ID());
            }
        }
        // The container receives the new state and the pre-reload snapshot; as in fromObject, only
        // these four container types are notified.
        if (container != null)
        {
            if (container instanceof ConsulModel)
            {
                ((ConsulModel)container).refreshProperty(this, old);
            }
            else if (container instanceof Restriction)
            {
                ((Restriction)container).refreshProperty(this, old);
            }
            else if (container instanceof Element)
            {
                ((Element)container).refreshProperty(this, old);
            }
            else if (container instanceof Relation)
            {
                ((Relation)container).refreshProperty(this, old);
            }
        }
    }
}
