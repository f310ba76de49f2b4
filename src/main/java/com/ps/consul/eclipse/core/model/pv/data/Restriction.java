/*
 * Holds one restriction model element: an identifier, an optional restriction reference and a
 * name, all stored as strings, plus three ordered, ID-keyed child containers for scripts,
 * properties and descriptions that are created only when something is first written to them.
 * Children are attached through the add methods, which key them by ID and set this restriction as
 * their parent. refresh, reset and dispose walk all three containers in script, property,
 * description order. Content enters through the copy constructor, fromObject or fromXML; the last
 * two first snapshot the current state and afterwards let a RestSet parent refresh its entry.
 * Output goes to a DOM node, a StringBuffer or an OutputStream with one layout: scripts directly
 * inside, properties and descriptions each under a wrapper element written only when non-empty.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRestriction;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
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
 * Restriction declaration<br>
 *
 */
@jsClass
public class Restriction extends InternalRestriction
{
    /**
     * Constructor.
     */
    public Restriction()
    {
        // Delegates with a newly generated ID, so a restriction built without arguments starts
        // with its own identifier instead of ID.EMPTY.
        this(new ID());
    }

    /**
     * Constructor.
     */
    public Restriction(ID id)
    {
        super();

        // A null or ID.EMPTY argument is replaced by a newly generated ID; any other value is
        // stored in its string form through setID.
        if ((id == null) || id.equals(ID.EMPTY))
            setID(new ID());
        else
            setID(id);
    }

    /**
     * Constructor.
     */
    public Restriction(IPVRestriction copy)
    {
        super();

        // Copies the scalar fields as strings instead of sharing the source's ID objects; a null
        // source ID leaves m_ID null, which makes getID() return null and hasID() false.
        if(copy.getID() != null)
            m_ID =  copy.getID().toString();
        else
            m_ID = null;
        // For a source of this class getRestrictionID() never returns null (it falls back to
        // ID.EMPTY), so the copy stores the empty ID's string; hasRestrictionID() still reports
        // false for it because it compares against that same string.
        if(copy.getRestrictionID() != null)
            m_RestrictionID =  copy.getRestrictionID().toString();
        else
            m_RestrictionID = null;
        // The source's getName() may already have turned a null name into an empty string;
        // hasName() treats that the same as unset, so serialization is unchanged.
        m_Name = copy.getName();
        // Children are not shared: each source script is rebuilt as a new Script by the factory
        // and attached here, which keys it by its ID and sets this restriction as its parent.
        // Sources are read in their list order.
        for (Iterator<IPVScript> idx = copy.getScriptList().iterator(); idx.hasNext(); ) {
            IPVScript value = idx.next();
            Script item = getFactory().newScript(value);
            addScript(item);
        }
        // Properties are rebuilt the same way, after all scripts.
        for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator(); idx.hasNext(); ) {
            IPVProperty value = idx.next();
            Property item = getFactory().newProperty(value);
            addProperty(item);
        }
        // Descriptions come last; a source with an empty list leaves the matching container
        // unallocated, because only the add methods create it.
        for (Iterator<IPVDesc> idx = copy.getDescList().iterator(); idx.hasNext(); ) {
            IPVDesc value = idx.next();
            Desc item = getFactory().newDesc(value);
            addDesc(item);
        }
    }

    /**
     * Restriction declaration
     */
    public Restriction(ID id, ID restrictionid, String name)
    {
        // Runs the ID constructor first, so the rule that a null or empty ID gets a generated one
        // applies before the optional fields are set.
        this(id);

        // A null or empty restriction ID leaves m_RestrictionID null, so hasRestrictionID() stays
        // false and getRestrictionID() returns ID.EMPTY.
        if ((restrictionid != null) && !restrictionid.equals(ID.EMPTY))
            this.setRestrictionID(restrictionid);

        // A null or empty name is skipped, leaving m_Name null; getName() then reports an empty
        // string.
        if ((name != null) && !name.equals(""))
            this.setName(name);
    }

    /**
     * Constructor taking XML element.
     */
    public Restriction(Node node)
	{
        super();
        // Field initializers have already run here, and fromXML clears again before reading; no
        // parent container is set yet, so its closing RestSet notification is skipped.
        fromXML(node);
    }

    /**
     * Identifier
     */
    private String m_ID = ID.EMPTY.toString();

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getID()
     */
    @jsMethod
    public ID getID()
	{
    	// A new ID object is built from the stored string on every call. null is returned when the
    	// stored string is null, which setID(null), the copy constructor or fromObject can produce
    	// from a source with a null ID.
    	ID res = null;
        if (m_ID != null)
        	res = new ID(m_ID);
    	return res;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#setID(ID)
     */
    @jsMethod
    public ID setID(ID value)
    {
        // The previous value is captured before the field changes so it can be returned; passing
        // null clears the stored ID, unlike the constructor, which generates a new one for null.
        ID ret = getID();

        if (value != null)
        	m_ID = value.toString();

        else
        	m_ID = null;

        return ret;
    }

    /**
     * Test if the identifier is set.
     */
    protected boolean hasID()
    {
        // An ID equal to ID.EMPTY counts as unset, so every serializer omits the id attribute for
        // it, and fromXML uses this test to assign a fresh ID when the element carried none.
        if ((m_ID != null) && !m_ID.equals(ID.EMPTY.toString()))
            return true;
        else
            return false;
    }

    /**
     * Restriction
     */
    private String m_RestrictionID = null;

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getRestrictionID()
     */
    @jsMethod
    public ID getRestrictionID()
	{
        // Unlike getID(), a missing value is reported as ID.EMPTY rather than null, so callers can
        // call toString() on the result without a null check.
        return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#setRestrictionID(ID)
     */
    @jsMethod
    public ID setRestrictionID(ID value)
    {
        // The returned prior value uses getRestrictionID() form, so it is ID.EMPTY when none was
        // set, never null.
        ID ret = getRestrictionID();
        if (value != null)
            m_RestrictionID = value.toString();
        else
            m_RestrictionID = null;
        return ret;

    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasRestrictionID()
     */
     @jsMethod
     public boolean hasRestrictionID()
    {
        // Both null and the empty ID's string count as unset; this keeps a copied ID.EMPTY from
        // producing an empty restriction attribute in the XML output.
        if ((m_RestrictionID != null) && !m_RestrictionID.equals(ID.EMPTY.toString()))
            return true;
        else
            return false;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#unsetRestrictionID()
     */
    @jsMethod
    public ID unsetRestrictionID()
    {
        // Returns ID.EMPTY when nothing was set, then clears the field to null.
        ID ret = getRestrictionID();
        m_RestrictionID = null;
        return ret;
    }

    /**
     * Name
     */
    private String m_Name = null;

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getName()
     */
    @jsMethod
    public String getName()
	{
    	// Never returns null: an unset name reads as an empty string.
    	return m_Name != null ? m_Name : "";
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#setName(String)
     */
    @jsMethod
    public String setName(String value)
    {
        // Both branches store the argument unchanged, so setName(null) and unsetName() leave the
        // same state; the returned previous name is "" when none was set.
        String ret = getName();

        if (value != null)
        	m_Name = value;

        else
        	m_Name = null;

        return ret;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasName()
     */
    @jsMethod
    public boolean hasName()
    {
        // An empty string is treated as no name, matching how getName() reports null, so neither
        // case writes a name attribute.
        if ((m_Name != null) && !m_Name.equals(""))
            return true;
        else
            return false;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#unsetName()
     */
    @jsMethod
    public String unsetName()
    {
        // Returns the name in getName() form, "" when unset, before clearing the field to null.
        String ret = getName();
        m_Name = null;
        return ret;
    }

    /**
     * Hook method called when an element is added to the script list.
     * @param item IPVScript
     */
    private void internalAddScript(IPVScript item)
    {

    }

    /**
     * Hook method called when an element is removed from the script list.
     * @param item IPVScript
     */
    private void internalRemScript(IPVScript item)
    {

    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#refreshScript
     */
    @jsMethod
    public void refreshScript(IPVScript item, IPVScript old)
    {
        // The base class is notified first; then the ID map is reconciled with the item's current
        // ID, since an item may have changed its ID after it was stored.
        super.refreshScript(item, old);

        // A null item means the script went away: the old instance, if given, is removed from the
        // map and detached from this parent.
        if (item == null)
        {
            if (old != null)
                remScript(old);
        }
        else
        {

            // The map is keyed by ID string, so a key that is not yet present means either a
            // renamed script or a new entry.
            String id = item.getID().toString();
            // When the key is already present the map is left as is and only the hooks and refresh
            // below run. Example: old and item both report ID "a" and "a" is stored, so nothing
            // moves.
            if (!internalGetIDScriptMap().containsKey(id))
            {
                // Rename case: the new key is inserted with the old key as its reference position
                // while the old entry is still present, and only then is the old entry removed.
                // Example: old reports "a", item now reports "b", giving put("a", "b", item)
                // followed by remScript(old).
                if ((old != null) && (old.getID() != null) && !old.getID().toString().equals(id))
                {
                    internalGetIDScriptMap().put(old.getID().toString(), id, item);
                    // remScript also sets the old instance's parent to null, which requires old to
                    // be a Script because of its cast.
                    remScript(old);
                }
                else
                    internalGetIDScriptMap().put(id, item);
            }

            // The hooks run even when the map was unchanged; both are empty in this class.
            internalRemScript(old);
            internalAddScript(item);
            // Only BaseIdentifiable items receive the refresh call; other IPVScript
            // implementations are stored but not refreshed here.
            if( item instanceof BaseIdentifiable )
                ((BaseIdentifiable)item).refresh();
        }
    }

    /**
     * Add an item.
     * @param item IPVScript
     */
    @jsMethod
    public Script addScript(IPVScript item)
	{
        // Keys the script by its ID string, so the item's ID must be non-null, and the cast below
        // requires the item to be a Script.
        String key = item.getID().toString();
        // A script whose ID is already present replaces the stored entry, so the container does
        // not hold two entries under one ID.
        if (internalGetIDScriptMap().containsKey(key))
            internalGetIDScriptMap().removeKey(key);
        // internalGetIDScriptMap creates the container on first use, so this is where a
        // restriction without scripts gets its script list; the item's parent is set before the
        // hook runs.
        internalGetIDScriptMap().put(key, item);
        ((Script) item).setParentContainer(this);
        internalAddScript(item);
        return (Script) item;
    }

    /**
     * Add an item before another one.
     * @param item IPVScript
     * @param prev IPVScript
     */
    @jsMethod
    public Script addScript(IPVScript item, IPVScript prev)
    {
        // A null prev is passed on as a null reference key, leaving placement to MappedList;
        // otherwise prev's ID string names the entry the new one is placed against.
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();
        // Same de-duplication as addScript: an existing entry for this ID is dropped before
        // reinsertion.
        if (internalGetIDScriptMap().containsKey(key))
            internalGetIDScriptMap().removeKey(key);
        internalGetIDScriptMap().put(prevKey, key, item);
        ((Script) item).setParentContainer(this);
        internalAddScript(item);

        return (Script) item;
    }

    /**
     * Move an item.
     * @param item IPVScript
     * @param prev IPVScript
     */
    @jsMethod
    public void moveScript(IPVScript item, IPVScript prev)
    {
        // Unlike the add methods, moving neither sets the parent nor calls the hook, so item is
        // expected to be a child of this restriction already.
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();

        // The entry is removed and reinserted under the same key, so only its position changes,
        // relative to prevKey.
        internalGetIDScriptMap().removeKey(key);
        internalGetIDScriptMap().put(prevKey, key, item);
    }

    /**
     * Move an item.
     * @param item IPVScript
     */
	@jsMethod
    public void moveupScript(IPVScript item)
    {
        // Delegates with a null reference item; the position used for a null previous key is
        // decided by MappedList.
        moveScript(item, null);
    }

     /**
     * Remove an item.
     * @param item IPVScript
     *
     * @return the removed item
     */
    @jsMethod
    public Script remScript(IPVScript item)
    {
        // Returns the entry stored under the item's ID, which may be a different object from item,
        // or null when no script container exists yet.
        Script tmp = null;
        String id = item.getID().toString();
        // Guarded so that removing from a restriction that never had scripts does not allocate an
        // empty container.
        if (internalHasIDScriptMap())
        {
            // The stored entry is read before removeKey so it can be returned.
            tmp = (Script) (internalGetIDScriptMap().get(id));
            internalGetIDScriptMap().removeKey(id);
        }
        // The hook and the parent reset run even when nothing was stored, so item is detached in
        // every case; the cast requires item to be a Script.
        internalRemScript(item);
        ((Script) item).setParentContainer(null);
        return tmp;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasScriptList()
     */
    @jsMethod
    public boolean hasScriptList()
	{
        // Goes through getScriptList(), which never allocates the container, so this check has no
        // side effect.
        if (getScriptList().isEmpty())
            return false;
        else
            return true;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getScriptList
     */
    @jsMethod
    public List<IPVScript> getScriptList()
	{
    	// Returns the live container itself, not a copy, so callers see later additions and
    	// removals; before the first add it returns the immutable Collections.emptyList().
    	List<IPVScript> res = Collections.emptyList();
        if (internalHasIDScriptMap())
            res = internalGetIDScriptMap();
        return res;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasScriptWithID(ID)
     */
    @jsMethod
    public boolean hasScriptWithID(ID value)
    {
        // A null ID or a never-created container gives false without allocating the container.
        return (internalHasIDScriptMap() && (value != null)) ? internalGetIDScriptMap().containsKey(value.toString()) : false;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getScriptWithID(ID)
     */
     @jsMethod
    public IPVScript getScriptWithID(ID value)
	{
        // Returns null for a null ID or an unused container; otherwise the result is whatever
        // MappedList.get gives for the key.
        IPVScript ret = null;
        if (internalHasIDScriptMap() && (value != null))
        {
            ret = internalGetIDScriptMap().get(value.toString());
        }
        return ret;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getFirstScript
     */
    @jsMethod
    public IPVScript getFirstScript()
	{
        // Index 0 is the first script in the container's list order; the result is null when there
        // are none.
        IPVScript item = null;
       if (hasScriptList())
       {
           item = getScriptList().get(0);
       }
       return item;
    }

    /**
     * Identifier->Script container.
     */
    private MappedList<String,IPVScript> m_IDScriptMap = null;

    /**
     * Test if IDScript map is used.
     * @return true if IDScript map is used.
     */
    private boolean internalHasIDScriptMap()
    {
        if (m_IDScriptMap != null)
            return true;
        else
            return false;
    }

    /**
     * Return Script map.
     * @return Map of Script.
     */
    private MappedList<String, IPVScript> internalGetIDScriptMap()
    {
        // The script container is allocated here on first write; the read paths test
        // internalHasIDScriptMap first to avoid creating it.
        if (!internalHasIDScriptMap())
            m_IDScriptMap = new MappedList<String, IPVScript>();
        return m_IDScriptMap;
    }

    /**
     * Hook method called when an element is added to the property list.
     * @param item IPVProperty
     */
    private void internalAddProperty(IPVProperty item)
    {

    }

    /**
     * Hook method called when an element is removed from the property list.
     * @param item IPVProperty
     */
    private void internalRemProperty(IPVProperty item)
    {

    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#refreshProperty
     */
    @jsMethod
    public void refreshProperty(IPVProperty item, IPVProperty old)
    {
        // Same flow as refreshScript, applied to the property container: base class first, then
        // the ID map is reconciled.
        super.refreshProperty(item, old);

        if (item == null)
        {
            if (old != null)
                remProperty(old);
        }
        else
        {

            // Example: a property stored under "p1" now reports "p2"; "p2" is not a key and old
            // still reports "p1", so "p2" is inserted with "p1" as reference and the "p1" entry is
            // removed and detached.
            String id = item.getID().toString();
            if (!internalGetIDPropertyMap().containsKey(id))
            {
                if ((old != null) && (old.getID() != null) && !old.getID().toString().equals(id))
                {
                    internalGetIDPropertyMap().put(old.getID().toString(), id, item);
                    remProperty(old);
                }
                else
                    internalGetIDPropertyMap().put(id, item);
            }

            internalRemProperty(old);
            internalAddProperty(item);
            if( item instanceof BaseIdentifiable )
                ((BaseIdentifiable)item).refresh();
        }
    }

    /**
     * Add an item.
     * @param item IPVProperty
     */
    @jsMethod
    public Property addProperty(IPVProperty item)
	{
        // The cast below requires a Property; an entry with the same ID is replaced rather than
        // duplicated.
        String key = item.getID().toString();
        if (internalGetIDPropertyMap().containsKey(key))
            internalGetIDPropertyMap().removeKey(key);
        internalGetIDPropertyMap().put(key, item);
        ((Property) item).setParentContainer(this);
        internalAddProperty(item);
        return (Property) item;
    }

    /**
     * Add an item before another one.
     * @param item IPVProperty
     * @param prev IPVProperty
     */
    @jsMethod
    public Property addProperty(IPVProperty item, IPVProperty prev)
    {
        // prev only supplies a reference key, so it must have a non-null ID when given; item must
        // be a Property because of the cast.
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();
        if (internalGetIDPropertyMap().containsKey(key))
        	internalGetIDPropertyMap().removeKey(key);
        internalGetIDPropertyMap().put(prevKey, key, item);
        ((Property) item).setParentContainer(this);
        internalAddProperty(item);

        return (Property) item;
    }

    /**
     * Move an item.
     * @param item IPVProperty
     * @param prev IPVProperty
     */
    @jsMethod
    public void moveProperty(IPVProperty item, IPVProperty prev)
    {
        // Expects item to be a child already; parent and hook are left untouched.
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();

        internalGetIDPropertyMap().removeKey(key);
        internalGetIDPropertyMap().put(prevKey, key, item);
    }

    /**
     * Move an item.
     * @param item IPVProperty
     */
	@jsMethod
    public void moveupProperty(IPVProperty item)
    {
        moveProperty(item, null);
    }

     /**
     * Remove an item.
     * @param item IPVProperty
     *
     * @return the removed item
     */
    @jsMethod
    public Property remProperty(IPVProperty item)
    {
        // Returns the stored Property for this ID, or null when the container was never created;
        // item is detached either way.
        Property tmp = null;
        String id = item.getID().toString();
        if (internalHasIDPropertyMap())
        {
            tmp = (Property) (internalGetIDPropertyMap().get(id));
            internalGetIDPropertyMap().removeKey(id);
        }
        internalRemProperty(item);
        ((Property) item).setParentContainer(null);
        return tmp;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasPropertyList()
     */
    @jsMethod
    public boolean hasPropertyList()
	{
        if (getPropertyList().isEmpty())
            return false;
        else
            return true;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getPropertyList
     */
    @jsMethod
    public List<IPVProperty> getPropertyList()
	{
    	// Live container or immutable empty list, as for scripts.
    	List<IPVProperty> res = Collections.emptyList();
        if (internalHasIDPropertyMap())
            res = internalGetIDPropertyMap();
        return res;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasPropertyWithID(ID)
     */
    @jsMethod
    public boolean hasPropertyWithID(ID value)
    {
        // A null ID or a missing container gives false without allocating the container.
        return (internalHasIDPropertyMap() && (value != null)) ? internalGetIDPropertyMap().containsKey(value.toString()) : false;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getPropertyWithID(ID)
     */
     @jsMethod
    public IPVProperty getPropertyWithID(ID value)
	{
        IPVProperty ret = null;
        if (internalHasIDPropertyMap() && (value != null))
        {
            ret = internalGetIDPropertyMap().get(value.toString());
        }
        return ret;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getFirstProperty
     */
    @jsMethod
    public IPVProperty getFirstProperty()
	{
        IPVProperty item = null;
       // Returns the first property in list order, or null when the container is missing or empty.
       if (hasPropertyList())
       {
           item = getPropertyList().get(0);
       }
       return item;
    }

	/**
	 * Linear scan in list order; a null name or a missing container gives false without
	 * allocating. Names are compared with value.equals, so a property whose name is null never
	 * matches.
	 */
	@jsMethod
    public boolean hasPropertyWithName(String value) {
		if(internalHasIDPropertyMap() && (value != null) ) {
			Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
			while(iter.hasNext()) {
				IPVProperty item = iter.next();
				if(value.equals(item.getName())) return true;
			}
	        return false;
		}
		return false;
	}


	/**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getPropertyWithName(String)
     */
     @jsMethod
    public IPVProperty getPropertyWithName(String value)
	{
        // Stops at the first property whose name equals value, so with duplicate names the
        // earliest in list order wins; names are searched, not keyed, unlike IDs.
        IPVProperty ret = null;
        if (internalHasIDPropertyMap() && (value != null))
        {
        	Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
        	while(ret == null && iter.hasNext()) {
        		IPVProperty item = iter.next();
        		if(value.equals(item.getName())) ret = item;
        	}
        }
        return ret;
    }

     /**
     * Identifier->Property container.
     */
    private MappedList<String,IPVProperty> m_IDPropertyMap = null;

    /**
     * Test if IDProperty map is used.
     * @return true if IDProperty map is used.
     */
    private boolean internalHasIDPropertyMap()
    {
        if (m_IDPropertyMap != null)
            return true;
        else
            return false;
    }

    /**
     * Return Property map.
     * @return Map of Property.
     */
    private MappedList<String, IPVProperty> internalGetIDPropertyMap()
    {
        // Created on first write, like the script container.
        if (!internalHasIDPropertyMap())
            m_IDPropertyMap = new MappedList<String, IPVProperty>();
        return m_IDPropertyMap;
    }

    /**
     * Hook method called when an element is added to the desc list.
     * @param item IPVDesc
     */
    private void internalAddDesc(IPVDesc item)
    {

    }

    /**
     * Hook method called when an element is removed from the desc list.
     * @param item IPVDesc
     */
    private void internalRemDesc(IPVDesc item)
    {

    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#refreshDesc
     */
    @jsMethod
    public void refreshDesc(IPVDesc item, IPVDesc old)
    {
        // Description version of refreshScript; a null item with a null old does nothing beyond
        // the base call.
        super.refreshDesc(item, old);

        if (item == null)
        {
            if (old != null)
                remDesc(old);
        }
        else
        {

            String id = item.getID().toString();
            if (!internalGetIDDescMap().containsKey(id))
            {
                // Only a non-null old ID that differs from the new one takes the replace path;
                // with a null old the new entry is simply added under its own ID.
                if ((old != null) && (old.getID() != null) && !old.getID().toString().equals(id))
                {
                    internalGetIDDescMap().put(old.getID().toString(), id, item);
                    remDesc(old);
                }
                else
                    internalGetIDDescMap().put(id, item);
            }

            internalRemDesc(old);
            internalAddDesc(item);
            if( item instanceof BaseIdentifiable )
                ((BaseIdentifiable)item).refresh();
        }
    }

    /**
     * Add an item.
     * @param item IPVDesc
     */
    @jsMethod
    public Desc addDesc(IPVDesc item)
	{
        // The cast below requires a Desc; an entry with the same ID is replaced rather than
        // duplicated.
        String key = item.getID().toString();
        if (internalGetIDDescMap().containsKey(key))
            internalGetIDDescMap().removeKey(key);
        internalGetIDDescMap().put(key, item);
        ((Desc) item).setParentContainer(this);
        internalAddDesc(item);
        return (Desc) item;
    }

    /**
     * Add an item before another one.
     * @param item IPVDesc
     * @param prev IPVDesc
     */
    @jsMethod
    public Desc addDesc(IPVDesc item, IPVDesc prev)
    {
        // A null prev passes a null reference key to MappedList; item must be a Desc because of
        // the cast.
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();
        if (internalGetIDDescMap().containsKey(key))
        	internalGetIDDescMap().removeKey(key);
        internalGetIDDescMap().put(prevKey, key, item);
        ((Desc) item).setParentContainer(this);
        internalAddDesc(item);

        return (Desc) item;
    }

    /**
     * Move an item.
     * @param item IPVDesc
     * @param prev IPVDesc
     */
    @jsMethod
    public void moveDesc(IPVDesc item, IPVDesc prev)
    {
        String prevKey = ((prev != null) ? prev.getID().toString() : null);
        String key = item.getID().toString();

        // Reorders an existing description under the same key; parent and hook are untouched.
        internalGetIDDescMap().removeKey(key);
        internalGetIDDescMap().put(prevKey, key, item);
    }

    /**
     * Move an item.
     * @param item IPVDesc
     */
	@jsMethod
    public void moveupDesc(IPVDesc item)
    {
        moveDesc(item, null);
    }

     /**
     * Remove an item.
     * @param item IPVDesc
     *
     * @return the removed item
     */
    @jsMethod
    public Desc remDesc(IPVDesc item)
    {
        // Same removal contract as remScript: the stored entry or null is returned, and item is
        // always detached.
        Desc tmp = null;
        String id = item.getID().toString();
        if (internalHasIDDescMap())
        {
            tmp = (Desc) (internalGetIDDescMap().get(id));
            internalGetIDDescMap().removeKey(id);
        }
        internalRemDesc(item);
        ((Desc) item).setParentContainer(null);
        return tmp;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasDescList()
     */
    @jsMethod
    public boolean hasDescList()
	{
        if (getDescList().isEmpty())
            return false;
        else
            return true;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getDescList
     */
    @jsMethod
    public List<IPVDesc> getDescList()
	{
    	// Live container or immutable empty list, as for scripts.
    	List<IPVDesc> res = Collections.emptyList();
        if (internalHasIDDescMap())
            res = internalGetIDDescMap();
        return res;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#hasDescWithID(ID)
     */
    @jsMethod
    public boolean hasDescWithID(ID value)
    {
        return (internalHasIDDescMap() && (value != null)) ? internalGetIDDescMap().containsKey(value.toString()) : false;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getDescWithID(ID)
     */
     @jsMethod
    public IPVDesc getDescWithID(ID value)
	{
        IPVDesc ret = null;
        if (internalHasIDDescMap() && (value != null))
        {
            ret = internalGetIDDescMap().get(value.toString());
        }
        return ret;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getFirstDesc
     */
    @jsMethod
    public IPVDesc getFirstDesc()
	{
        IPVDesc item = null;
       // Returns the first description in list order, or null when there is none.
       if (hasDescList())
       {
           item = getDescList().get(0);
       }
       return item;
    }

    /**
     * Identifier->Desc container.
     */
    private MappedList<String,IPVDesc> m_IDDescMap = null;

    /**
     * Test if IDDesc map is used.
     * @return true if IDDesc map is used.
     */
    private boolean internalHasIDDescMap()
    {
        if (m_IDDescMap != null)
            return true;
        else
            return false;
    }

    /**
     * Return Desc map.
     * @return Map of Desc.
     */
    private MappedList<String, IPVDesc> internalGetIDDescMap()
    {
        // Created on first write, like the other two containers.
        if (!internalHasIDDescMap())
            m_IDDescMap = new MappedList<String, IPVDesc>();
        return m_IDDescMap;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVRestriction#getFactory
     */
    @jsMethod
    public ModelFactory getFactory()
    {
        // All child construction in this class, including the snapshots taken by fromObject and
        // fromXML, goes through the factory returned here.
        return ModelFactory.getInstance();
    }

    /**
     * Clear all containers and attributes
     */
    protected void clear()
    {
        // Base state is cleared first, then reset() recurses into the children and drops the cache
        // before the fields and containers are emptied.
        super.clear();

        reset();

        // The ID returns to the ID.EMPTY string, not null, so getID() yields ID.EMPTY and hasID()
        // false after clearing.
        m_ID = ID.EMPTY.toString();
        m_RestrictionID = null;
        m_Name = null;

        // Containers are emptied but stay allocated, so after clear() the list getters return the
        // empty MappedList instead of Collections.emptyList().
        if (internalHasIDScriptMap())
            internalGetIDScriptMap().clear();
        if (internalHasIDPropertyMap())
            internalGetIDPropertyMap().clear();
        if (internalHasIDDescMap())
            internalGetIDDescMap().clear();

    }

     /**
     * Reset controls on all items
     */
	public void reset()
    {
        // Children are reset before the cache is cleared; each BaseIdentifiable child runs its own
        // reset, so the call walks the whole subtree.
        super.reset();

        if ( internalHasIDScriptMap() ) {
            for ( Iterator<IPVScript> iter = internalGetIDScriptMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).reset();
            }
        }
        if ( internalHasIDPropertyMap() ) {
            for ( Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).reset();
            }
        }
        if ( internalHasIDDescMap() ) {
            for ( Iterator<IPVDesc> iter = internalGetIDDescMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).reset();
            }
        }
        // Dropping the cache means a map obtained earlier from getCache() is emptied and no longer
        // attached to this object.
        clearCache();
    }


     /**
     * Notify all items
     */
    public void refresh()
    {
        // Propagates refresh to every BaseIdentifiable child in script, property, description
        // order, after the base class has refreshed.
        super.refresh();

        if ( internalHasIDScriptMap() ) {
            for ( Iterator<IPVScript> iter = internalGetIDScriptMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).refresh();
            }
        }
        if ( internalHasIDPropertyMap() ) {
            for ( Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).refresh();
            }
        }
        if ( internalHasIDDescMap() ) {
            for ( Iterator<IPVDesc> iter = internalGetIDDescMap().iterator() ; iter.hasNext() ;) {
                IPVIdentifiable item = iter.next();
                if( (item != null) && (item instanceof BaseIdentifiable) )
                    ((BaseIdentifiable)item).refresh();
            }
        }
    }


    /**
     * Parent container.
     */
    private Object m_Parent = null;

    /**
     * Dispose all containers and attributes
     */
    public void dispose()
    {
        // clear() runs after the base dispose and resets the children; the parent link is dropped
        // last without calling setParentContainer, so no refresh is triggered.
        super.dispose();

        clear();

        m_Parent = null;
    }

    /**
     * Cache.
     */
    private Map<Object,Object> m_Cache = null;

    /**
     * Clear the cache.
     */
    private synchronized void clearCache()
    {
        // Both cache methods synchronize on this object, so clearing cannot interleave with the
        // lazy creation in getCache().
        if (m_Cache != null)
        {
            m_Cache.clear();
            m_Cache = null;
        }
    }

    /**
     * Return the cache.
     * @return the cache.
     */
    public synchronized Map<Object,Object> getCache()
    {
        // Created on demand and wrapped with Collections.synchronizedMap, so single map calls are
        // synchronized, while iterating over it requires holding the map's own lock.
        if (m_Cache == null)
            m_Cache = Collections.synchronizedMap( new HashMap<Object, Object>());

        return m_Cache;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getDepot()
     */
    public IPVDepot getDepot()
    {
        IPVDepot depot = null;
        // Depot and model are not stored here; both come from the parent chain and are null for a
        // detached restriction.
        depot = (getParentContainer() != null) ? getParentContainer().getDepot() : null;
        return depot;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getModelContainer()
     */
    @jsMethod
    public IPVModel getModelContainer()
    {
        IPVModel model = (getParentContainer() != null) ? getParentContainer().getModelContainer() : null;
        return model;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getParentContainer()
     */
    @jsMethod
    public IPVIdentifiable getParentContainer()
    {
        IPVIdentifiable parent = null;
        // The cast holds because m_Parent is only ever assigned null or setParentContainer's
        // IPVIdentifiable argument.
        parent = (IPVIdentifiable) m_Parent;
        return parent;
    }

    /**
     * Setter for parent container.
     * @param parent
     */
    protected void setParentContainer(IPVIdentifiable parent)
    {
        // Every parent change, including detaching with null, refreshes this restriction and,
        // through refresh(), its whole subtree.
        m_Parent = parent;
        refresh();
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getChildrenItems()
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems()
    {
        // A new list is built on every call, so callers may sort or change it without touching the
        // containers; children appear as scripts, then properties, then descriptions, with null
        // entries skipped.
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
        if (hasScriptList())
        {
            for ( Iterator<IPVScript> iter = getScriptList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if (item != null)
                    children.add(item);
            }
        }
        if (hasPropertyList())
        {
            for ( Iterator<IPVProperty> iter = getPropertyList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if (item != null)
                    children.add(item);
            }
        }
        if (hasDescList())
        {
            for ( Iterator<IPVDesc> iter = getDescList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if (item != null)
                    children.add(item);
            }
        }
        return children;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getChildrenItems(Comparator)
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
    {
        List<IPVIdentifiable> children = getChildrenItems();
        // Sorting works on the freshly built list, so container order is unchanged; a null
        // comparator falls back to natural ordering, as Collections.sort defines.
        Collections.sort(children, comparator);
        return children;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getChildrenItems(Class)
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
    {
        // Same traversal as getChildrenItems(), keeping only items that clazz.isInstance accepts;
        // clazz must be non-null once any child exists.
        List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
        if (hasScriptList())
        {
            for ( Iterator<IPVScript> iter = getScriptList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if ((item != null) && clazz.isInstance(item))
                    children.add(item);
            }
        }
        if (hasPropertyList())
        {
            for ( Iterator<IPVProperty> iter = getPropertyList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if ((item != null) && clazz.isInstance(item))
                    children.add(item);
            }
        }
        if (hasDescList())
        {
            for ( Iterator<IPVDesc> iter = getDescList().iterator() ; iter.hasNext() ;)
            {
                IPVIdentifiable item = iter.next();
                if ((item != null) && clazz.isInstance(item))
                    children.add(item);
            }
        }
        return children;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getChildrenItems(Class, Comparator)
     */
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
    {
        // Filters first, then sorts only the matching items, again on a fresh list.
        List<IPVIdentifiable> children = getChildrenItems(clazz);
        Collections.sort(children, comparator);
        return children;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getObjectContainerID
     */
    public ID getObjectContainerID()
    {
        // Falls back to the parent's container ID when the base class has none; a parent of this
        // class applies the same rule, so the lookup can climb several levels.
        ID ret = super.getObjectContainerID();
        if( ret == null ) {
            IPVIdentifiable parent = getParentContainer();
            if( (parent != null) && (parent instanceof BaseIdentifiable) )
                ret = ((BaseIdentifiable)parent).getObjectContainerID();

        }
        return ret;
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#fromObject
     */
    public void fromObject(IPVIdentifiable object)
    {
    	// The parent and a factory-made copy of the current state are captured before clear(), so
    	// a RestSet parent can be given the pre-change state afterwards.
    	IPVIdentifiable container = getParentContainer();
    	Restriction old = getFactory().newRestriction(this);

    	// clear() resets children and empties the containers; the parent link survives it.
    	clear();

        // The ID is copied from any IPVIdentifiable, even one that is not a restriction; a null
        // source ID leaves m_ID null.
        if(object.getID() != null)
            m_ID =  object.getID().toString();
        else
            m_ID = null;

        // For other object types only the ID is taken, and the RestSet parent is not notified.
        if( object instanceof IPVRestriction )
        {
            IPVRestriction copy = (IPVRestriction) object;
            if(copy.getRestrictionID() != null)
                m_RestrictionID =  copy.getRestrictionID().toString();
            else
                m_RestrictionID = null;
            m_Name = copy.getName();
            // Children are rebuilt as new instances through the factory and attached here, as in
            // the copy constructor.
            for (Iterator<IPVScript> idx = copy.getScriptList().iterator(); idx.hasNext(); ) {
                IPVScript value = idx.next();
                Script item = getFactory().newScript(value);
                addScript(item);
            }
            for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator(); idx.hasNext(); ) {
                IPVProperty value = idx.next();
                Property item = getFactory().newProperty(value);
                addProperty(item);
            }
            for (Iterator<IPVDesc> idx = copy.getDescList().iterator(); idx.hasNext(); ) {
                IPVDesc value = idx.next();
                Desc item = getFactory().newDesc(value);
                addDesc(item);
            }
            // The parent is told about the change only when it is a RestSet; refreshRestriction
            // receives both this updated object and the snapshot.
            if( (container != null) && (container instanceof RestSet) )
                ((RestSet)container).refreshRestriction(this, old);
        }

    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#toXML
     */
    public void toXML(Node parent)
    {
        // At document level the element is created with the namespace and cm prefix and appended
        // directly; below that NodeEx builds the child with the same namespace and prefix.
        Node child = null;
        if (parent instanceof Document)
        {
        	child = ((Document)parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:restriction");
        	parent.appendChild(child);
        }
        else
            child = NodeEx.createChildNode(parent, "restriction", "http://www.pure-systems.com/consul/model", "cm");

        // Attributes are written only when set, so an empty ID, an empty restriction ID and an
        // empty name are all omitted.
        if (hasID())
            NodeEx.setAttribute(child, "id", getID().toString());
        if (hasRestrictionID())
            NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        if (hasName())
            NodeEx.setAttribute(child, "name", getName());

        // Scripts are written straight into the restriction element, in container order.
        if (internalHasIDScriptMap()) {
            for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
                IPVScript item = iter.next();
                item.toXML(child);
            }
        }
        // The properties wrapper is emitted only when at least one property exists, so an empty
        // list leaves no empty element behind.
        boolean createPropertiesContainer = false;
        createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
        if (createPropertiesContainer)
        {
            Node subchild = null;
            if (child instanceof Document)
            {
            	subchild = ((Document)child).createElementNS("http://www.pure-systems.com/consul/model", "cm:properties");
                child.appendChild(subchild);
            }
            else
                subchild = NodeEx.createChildNode(child, "properties", "http://www.pure-systems.com/consul/model", "cm");

            if (internalHasIDPropertyMap())
            {
                for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();)
                {
                    IPVProperty item = iter.next();
                    item.toXML(subchild);
                }
            }
        }
        // Descriptions get their own wrapper named desc, which fromXML reads back by that name.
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
                subchild = NodeEx.createChildNode(child, "desc", "http://www.pure-systems.com/consul/model", "cm");

            if (internalHasIDDescMap())
            {
                for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();)
                {
                    IPVDesc item = iter.next();
                    item.toXML(subchild);
                }
            }
        }
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#toXMLString(StringBuffer)
     */
    public void toXMLString(StringBuffer buffer)
    {
        // An empty buffer means this restriction is the outermost element, so only then is the
        // namespace declaration added.
        boolean empty = (buffer.length() == 0);
        buffer.append("<cm:restriction");

        if (empty)
        {
            buffer.append(" xmlns:cm=\"");
            buffer.append("http://www.pure-systems.com/consul/model");
            buffer.append("\"");
            // empty is set false after the first declaration, so the wrappers below never repeat
            // it. Example: on an empty buffer the output begins with <cm:restriction
            // xmlns:cm=...>, while a restriction appended to existing text begins with just
            // <cm:restriction.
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
        if (hasName())
        {
            buffer.append(" cm:name=\"");
            // The name is escaped for attribute text; IDs are appended without escaping.
            XMLString.escape(getName(), buffer);
            buffer.append("\"");
        }
        buffer.append(">");

        // Children write into the same buffer, which now already holds this element's start tag.
        if (internalHasIDScriptMap()) {
            for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
                IPVScript item = iter.next();
                item.toXMLString(buffer);
            }
        }
        // Wrapper end tags and the restriction end tag are followed by a newline; start tags are
        // not.
        boolean createPropertiesContainer = false;
        createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
        if (createPropertiesContainer)
        {
            buffer.append("<cm:properties");
            if (empty)
            {
                buffer.append(" xmlns:cm=\"");
                buffer.append("http://www.pure-systems.com/consul/model");
                buffer.append("\"");
                empty = false;
            }

            buffer.append(">");

            if (internalHasIDPropertyMap())
            {
                for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();)
                {
                    IPVProperty item = iter.next();
                    item.toXMLString(buffer);
                }
            }
            buffer.append("</cm:properties>\n");
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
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
                for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();)
                {
                    IPVDesc item = iter.next();
                    item.toXMLString(buffer);
                }
            }
            buffer.append("</cm:desc>\n");
        }
        buffer.append("</cm:restriction>\n");
    }

    /**
     * @throws UnsupportedEncodingException
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#toXMLString(StringBuffer, String)
     */
    public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
    {
        // An empty buffer also gets the XML declaration naming the given encoding, written before
        // the root element.
        boolean empty = (buffer.length() == 0);
        if (empty)
        {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        buffer.append("<cm:restriction");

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
        if (hasName())
        {
            buffer.append(" cm:name=\"");
            // The name is encoded and decoded with the target charset before escaping, so
            // characters that charset cannot represent are replaced with its substitute; an
            // unknown encoding name throws UnsupportedEncodingException here.
            XMLString.escape(new String(getName().getBytes(encoding), encoding), buffer);
            buffer.append("\"");
        }
        buffer.append(">");

        if (internalHasIDScriptMap()) {
            for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
                IPVScript item = iter.next();
                // The encoding is passed on to each child's serializer.
                item.toXMLString(buffer, encoding);
            }
        }
        boolean createPropertiesContainer = false;
        createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
        if (createPropertiesContainer)
        {
            buffer.append("<cm:properties");
            if (empty)
            {
                buffer.append(" xmlns:cm=\"");
                buffer.append("http://www.pure-systems.com/consul/model");
                buffer.append("\"");
                empty = false;
            }

            buffer.append(">");

            if (internalHasIDPropertyMap())
            {
                for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();)
                {
                    IPVProperty item = iter.next();
                    item.toXMLString(buffer, encoding);
                }
            }
            buffer.append("</cm:properties>\n");
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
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
                for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();)
                {
                    IPVDesc item = iter.next();
                    item.toXMLString(buffer, encoding);
                }
            }
            buffer.append("</cm:desc>\n");
        }
        buffer.append("</cm:restriction>\n");
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#toXMLStream(OutputStream)
     * @throws IOException
     */
    public void toXMLStream(OutputStream stream) throws IOException
    {
        boolean empty = false;
        // Each fragment, including the escaped name, is converted with getBytes() and therefore
        // the platform default charset.
        stream.write("<cm:restriction".getBytes());

        if (empty)
        {
            stream.write(" xmlns:cm=\"".getBytes());
            stream.write("http://www.pure-systems.com/consul/model".getBytes());
            stream.write("\"".getBytes());
            empty = false;
        }


        // Attribute order and omission rules match toXMLString: id, restriction, name, each only
        // when set.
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
        if (hasName())
        {
            stream.write(" cm:name=\"".getBytes());
            stream.write(XMLString.escape(getName()).getBytes());
            stream.write("\"".getBytes());
        }
        stream.write(">".getBytes());

        // Layout mirrors toXMLString: scripts first, then the properties and desc wrappers when
        // they have content.
        if (internalHasIDScriptMap()) {
            for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
                IPVScript item = iter.next();
                item.toXMLStream(stream);
            }
        }
        boolean createPropertiesContainer = false;
        createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
        if (createPropertiesContainer)
        {
            stream.write("<cm:properties".getBytes());
            if (empty)
            {
                stream.write(" xmlns:cm=\"".getBytes());
                stream.write("http://www.pure-systems.com/consul/model".getBytes());
                stream.write("\"".getBytes());
                empty = false;
            }

            stream.write(">".getBytes());

            if (internalHasIDPropertyMap())
            {
                for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();)
                {
                    IPVProperty item = iter.next();
                    item.toXMLStream(stream);
                }
            }
            stream.write("</cm:properties>\n".getBytes());
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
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
                for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();)
                {
                    IPVDesc item = iter.next();
                    item.toXMLStream(stream);
                }
            }
            stream.write("</cm:desc>\n".getBytes());
        }
        stream.write("</cm:restriction>\n".getBytes());
    }

    /**
     * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#toXMLStream(OutputStream, String)
     * @throws IOException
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
        // Every fragment is converted with the given charset name; an unsupported name fails on
        // this first conversion with UnsupportedEncodingException, which is an IOException.
        stream.write("<cm:restriction".getBytes(encoding));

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
        if (hasName())
        {
            stream.write(" cm:name=\"".getBytes(encoding));
            // Unlike the StringBuffer variant, the escaped name is encoded directly without a
            // decode round trip; characters the charset cannot map become its replacement bytes.
            stream.write(XMLString.escape(getName()).getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        stream.write(">".getBytes(encoding));

        if (internalHasIDScriptMap()) {
            for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
                IPVScript item = iter.next();
                // Children are written with the same stream and encoding, in container order.
                item.toXMLStream(stream, encoding);
            }
        }
        boolean createPropertiesContainer = false;
        createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
        if (createPropertiesContainer)
        {
            stream.write("<cm:properties".getBytes(encoding));
            if (empty)
            {
                stream.write(" xmlns:cm=\"".getBytes(encoding));
                stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
                stream.write("\"".getBytes(encoding));
                empty = false;
            }

            stream.write(">".getBytes(encoding));

            if (internalHasIDPropertyMap())
            {
                for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();)
                {
                    IPVProperty item = iter.next();
                    item.toXMLStream(stream, encoding);
                }
            }
            stream.write("</cm:properties>\n".getBytes(encoding));
        }
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer)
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
                for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();)
                {
                    IPVDesc item = iter.next();
                    item.toXMLStream(stream, encoding);
                }
            }
            stream.write("</cm:desc>\n".getBytes(encoding));
        }
        stream.write("</cm:restriction>\n".getBytes(encoding));
    }

    /**
     * Gets the sub elements from an XML Node.
     * @param parent parent XML Node.
     */
    public void fromXML(Node parent)
    {
    	// As in fromObject, the parent and a snapshot of the current state are taken before
    	// clear(), so a RestSet parent can be refreshed with the old state at the end.
    	IPVIdentifiable container = getParentContainer();
    	Restriction old = getFactory().newRestriction(this);
    	clear();
        // A null node still clears this restriction and notifies the parent, leaving an empty
        // object whose ID is the ID.EMPTY string.
        if (parent != null)
        {
        	Node node = parent;
            // A Document is replaced by its root element, so both a document and an element can be
            // passed.
            if (parent instanceof Document)
            	node = ((Document) parent).getDocumentElement();
            NodeEx parentEx = new NodeEx(node);
        	// An empty attribute value is treated as absent; setID is called only for a non-empty
        	// id.
        	String value = parentEx.getAttribute("id");
            if (!"".equals(value))
                setID(new ID(value));
        	// An empty restriction attribute leaves the field null from clear(), so
        	// getRestrictionID() returns ID.EMPTY.
        	String value1 = parentEx.getAttribute("restriction");
            if (!"".equals(value1))
                setRestrictionID(new ID(value1));
        	String value2 = parentEx.getAttribute("name");
            if (!"".equals(value2))
                setName(value2);
            // Direct children are dispatched by name: script elements become scripts, and the
            // properties and desc wrappers are descended one level; any other name is ignored.
            for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling())
            {
                String nName = NodeEx.getName(n);
                if (nName.equals("script")) {
                    // Each child is created empty by the factory, filled from its element and only
                    // then added, so it is keyed by the ID it read.
                    Script object = getFactory().newScript();
                    object.fromXML(n);
                    addScript(object);
                }
                else if (nName.equals("properties"))
                {
                	NodeEx nEx = new NodeEx(n);
                    for (Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn.getNextSibling())
                    {
                        String propertiesnName = NodeEx.getName(propertiesn);
                        // Only property elements inside the wrapper are read; other entries are
                        // ignored.
                        if (propertiesnName.equals("property"))
                        {
                            Property object = getFactory().newProperty();
                            object.fromXML(propertiesn);
                            addProperty(object);
                        }
                    }
                }
                else if (nName.equals("desc"))
                {
                	NodeEx nEx = new NodeEx(n);
                    for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling())
                    {
                        String descsnName = NodeEx.getName(descsn);
                        // Inside desc only mimedesc elements become descriptions.
                        if (descsnName.equals("mimedesc"))
                        {
                            Desc object = getFactory().newDesc();
                            object.fromXML(descsn);
                            addDesc(object);
                        }
                    }
                }
            }
            // A restriction read without a usable id attribute gets a newly generated ID instead
            // of keeping the empty one.
            if (!hasID())
            	setID(new ID());

        }
        // Notification happens even when the node was null; during construction from a node there
        // is no parent yet, so nothing is notified.
        if ((container != null) && (container instanceof RestSet))
        {
            ((RestSet) container).refreshRestriction(this, old);
        }
    }
}
