/*
 * Holds one calculation entry of a variant model, with an identifier, an optional restriction
 * identifier, an optional type text, and two ordered keyed collections of scripts and
 * descriptions, each item keyed by the text of its ID. Items join through the add methods, which
 * reparent them to this object, and leave through the rem methods, which detach them. A parent
 * Property hears of replacements through refreshCalculate. Content is rebuilt from another object
 * or an XML node, and written to a DOM tree, a character buffer or a byte stream. Scripts always
 * come before the desc wrapper element.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalCalculate;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@jsClass
public class Calculate extends InternalCalculate {

	/**
	 * The identifier is stored as text and rebuilt on each read; it starts as the ID.EMPTY text,
	 * which hasID treats as unset.
	 */
	private String 								m_ID 							= ID.EMPTY.toString();
	/**
	 * Null means no restriction; getRestrictionID then reports ID.EMPTY instead of null.
	 */
	private String 								m_RestrictionID					= null;
	/**
	 * Null means no type; getType then reports an empty string.
	 */
	private String 								m_Type							= null;

	/**
	 * Created lazily by internalGetIDScriptMap, so a calculation that never held a script keeps
	 * this null, and readers that must not allocate test internalHasIDScriptMap first.
	 */
	private MappedList<String, IPVScript>		m_IDScriptMap					= null;
	private boolean internalHasIDScriptMap() {
		if (m_IDScriptMap != null) return true;
		return false;
	}
	/**
	 * Every mutating script method goes through here, so the first add, move or refresh creates
	 * the collection; it is never set back to null, only emptied.
	 */
	private MappedList<String, IPVScript> internalGetIDScriptMap() {
		if (internalHasIDScriptMap() == false) {
			m_IDScriptMap = new MappedList<String, IPVScript>();
		}
		return m_IDScriptMap;
	}

	/**
	 * Same lazy scheme as the script collection, keyed the same way by the ID text of each
	 * description.
	 */
	private MappedList<String, IPVDesc>			m_IDDescMap						= null;
	private boolean internalHasIDDescMap() {
		if (m_IDDescMap != null) return true;
		return false;
	}
	private MappedList<String, IPVDesc> internalGetIDDescMap() {
		if (internalHasIDDescMap() == false) {
			m_IDDescMap = new MappedList<String, IPVDesc>();
		}
		return m_IDDescMap;
	}

	/**
	 * Kept as Object and cast to IPVIdentifiable on read; set by setParentContainer and cleared by
	 * dispose.
	 */
	private Object								m_Parent						= null;
	/**
	 * Lazily built by getCache and discarded whenever reset runs, so cached values never outlive a
	 * reset or clear.
	 */
	private Map<Object, Object>					m_Cache							= null;

	public Calculate() {
		// Passing null makes the ID constructor assign a fresh identifier.
		this((ID)null);
	}

	public Calculate(ID id) {
		// Both a missing ID and ID.EMPTY count as "no identifier", so a freshly generated ID is
		// assigned instead; an explicit ID is kept as given.
		if ((id == null) || (id.equals(ID.EMPTY))) {
			this.setID(new ID());
		} else {
			this.setID(id);
		}
	}

	/**
	 * Copies the identifier text directly, so unlike the ID constructor an empty or null source ID
	 * is kept and no fresh one is made; the source must not be null.
	 */
	public Calculate(IPVCalculate copy) {
		if (copy.getID() != null) {
			m_ID = copy.getID().toString();
		} else {
			m_ID = null;
		}

		// For a source that is also a Calculate, an unset restriction comes back as ID.EMPTY
		// rather than null, so its text is stored; hasRestrictionID still reports false for that
		// text.
		if (copy.getRestrictionID() != null) {
			m_RestrictionID = copy.getRestrictionID().toString();
		} else {
			m_RestrictionID = null;
		}

		// An unset type comes back as an empty string, which hasType likewise treats as unset.
		m_Type = copy.getType();

		// Each child is rebuilt through the factory and then added, so this object owns new script
		// and description objects whose parent is set to it, not the source's children.
		Iterator<IPVScript> scriptIter = copy.getScriptList().iterator();
		while (scriptIter.hasNext()) {
			IPVScript script = scriptIter.next();
			Script item = this.getFactory().newScript(script);
			this.addScript(item);
		}

		Iterator<IPVDesc> descIter = copy.getDescList().iterator();
		while (descIter.hasNext()) {
			IPVDesc desc = descIter.next();
			Desc item = this.getFactory().newDesc(desc);
			this.addDesc(item);
		}
	}

	public Calculate(ID id, ID restrictionid, String type) {
		this(id);
		// Empty or missing restriction and type arguments are skipped, leaving those fields null
		// and therefore unset.
		if ((restrictionid != null) && (!restrictionid.equals(ID.EMPTY))) {
			setRestrictionID(restrictionid);
		}
		if ((type != null) && (!type.equals(""))) {
			setType(type);
		}
	}

	public Calculate(Node node) {
		this.fromXML(node);
	}

	/**
	* The 'id' field identifies this element.
	*/
	@jsMethod
	public ID getID() {
		// A new ID object is built from the stored text on every call, so callers cannot change
		// this object's identifier through the returned value.
		ID res = null;

		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}

	@jsMethod
	public ID setID(ID value) {
		// The previous identifier is read before the overwrite so it can be returned; the other
		// setters and the unset methods follow the same pattern.
		ID ret = this.getID();
		if (value != null) {
			m_ID = value.toString();
		} else {
			m_ID = null;
		}
		return ret;
	}

	/**
	 * Both null and the ID.EMPTY text count as unset; toXML and the string writers use this to
	 * decide whether to emit the id attribute.
	 */
	protected boolean hasID() {
		if ((m_ID == null) || (m_ID.equals(ID.EMPTY.toString()))) {
			return false;
		}
		return true;
	}

	/**
	* The optional 'restriction' field; ID.EMPTY when unset.
	*/
	@jsMethod
	public ID getRestrictionID() {
		// A new ID is built on each call; ID.EMPTY stands in for "unset", so callers should use
		// hasRestrictionID rather than test for null.
		return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	@jsMethod
	public ID setRestrictionID(ID value) {
		ID ret = this.getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		} else {
			m_RestrictionID = null;
		}
		return ret;
	}

	@jsMethod
	public boolean hasRestrictionID() {
		// Storing ID.EMPTY through setRestrictionID is treated the same as having no restriction.
		if ((m_RestrictionID == null) || (m_RestrictionID.equals(ID.EMPTY.toString()))) {
			return false;
		}
		return true;
	}

	@jsMethod
	public ID unsetRestrictionID() {
		ID ret = this.getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	/**
	* The optional 'type' field; empty when unset.
	*/
	@jsMethod
	public String getType() {
		return m_Type != null ? m_Type : "";
	}

	@jsMethod
	public String setType(String value) {
		String ret = this.getType();
		if (value != null) {
			// The type text is pooled so that equal type strings across many calculations can
			// share one instance.
			m_Type = PooledString.pool(value);
		} else {
			m_Type = null;
		}
		return ret;
	}

	@jsMethod
	public boolean hasType() {
		if ((m_Type == null) || (m_Type.equals(""))) {
			return false;
		}
		return true;
	}

	@jsMethod
	public String unsetType() {
		String ret = this.getType();
		m_Type = null;
		return ret;
	}

	private void internalAddScript(IPVScript item) {
	}

	private void internalRemScript(IPVScript item) {
	}

	@jsMethod
	public void refreshScript(IPVScript item, IPVScript old) {
		// Keeps the collection in step when a script has been replaced or its ID changed; a null
		// item means old is only removed.
		super.refreshScript(item, old);

		if (item == null) {
			if (old != null) {
				remScript(old);
			}
		} else {
			String id = item.getID().toString();

			// When the item's ID is already a key, the stored entry is left as is and only the
			// refresh below runs.
			if (internalGetIDScriptMap().containsKey(id) == false) {
				// When old has a different ID, the new item is inserted using old's key as the
				// neighbour before old is removed. Example: old keyed "a" in list [a, c] and item
				// keyed "b": put("a","b",item) adds b, then remScript(old) drops a and detaches it
				// from this parent.
				if ((old != null) && (old.getID() != null) && (!old.getID().toString().equals(id))) {
					internalGetIDScriptMap().put(old.getID().toString(), id, item);
					remScript(old);
				} else {
					internalGetIDScriptMap().put(id, item);
				}
			}


			internalRemScript(old);
			internalAddScript(item);

			// Refreshing the item lets it recompute whatever depends on its new place in the tree.
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	@jsMethod
	public Script addScript(IPVScript item) {
		// The item must be a Script, because it is cast below to set its parent; otherwise a
		// ClassCastException follows after the collection was already changed.
		String key = item.getID().toString();

		// Removing an existing key first means a second item with the same ID replaces the first
		// instead of producing two entries with one key.
		if (internalGetIDScriptMap().containsKey(key)) {
			internalGetIDScriptMap().removeKey(key);
		}

		internalGetIDScriptMap().put(key, item);

		((Script) item).setParentContainer(this);

		// The item's parent is set, which also triggers its refresh, before this hook runs; the
		// returned value is the same object cast to Script.
		this.internalAddScript(item);

		return (Script) item;
	}

	@jsMethod
	public Script addScript(IPVScript item, IPVScript prev) {
		// A null prev gives a null neighbour key, which the three-argument put receives unchanged.
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();

		if (internalGetIDScriptMap().containsKey(key)) {
			internalGetIDScriptMap().removeKey(key);
		}

		// Unlike the one-argument form, the neighbour key decides where the item lands in the
		// order.
		internalGetIDScriptMap().put(prevKey, key, item);

		((Script) item).setParentContainer(this);

		this.internalAddScript(item);

		return (Script) item;
	}

	@jsMethod
	public void moveScript(IPVScript item, IPVScript prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();

		// Only the position changes: the entry is taken out and put back with the same key and the
		// same object, and the parent link is not touched.
		internalGetIDScriptMap().removeKey(key);
		internalGetIDScriptMap().put(prevKey, key, item);
	}

	@jsMethod
	public void moveupScript(IPVScript item) {
		// No neighbour key is given, so the placement rule the three-argument put applies to a
		// null key decides the new position.
		moveScript(item, null);
	}

	@jsMethod
	public Script remScript(IPVScript item) {
		Script tmp = null;
		// The returned object is the one stored under the item's ID, which may be null if none
		// was, while the item passed in is detached regardless.
		String id = item.getID().toString();

		// When the collection was never created there is nothing to look up, so no empty
		// collection is created just to remove from it.
		if (internalHasIDScriptMap()) {
			tmp = (Script) internalGetIDScriptMap().get(id);
			internalGetIDScriptMap().removeKey(id);
		}

		this.internalRemScript(item);

		((Script) item).setParentContainer(null);

		// The item passed in must be a Script, since its parent link is cleared by a cast before
		// this return.
		return tmp;
	}

	@jsMethod
	public boolean hasScriptList() {
		if (this.getScriptList().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@jsMethod
	public List<IPVScript> getScriptList() {
		// The shared empty list is returned when nothing was ever added; otherwise the live
		// collection itself is returned, so callers see later changes and must not expect a
		// snapshot.
		List<IPVScript> res = Collections.emptyList();

		if (internalHasIDScriptMap()) {
			res = internalGetIDScriptMap();
		}

		return res;
	}

	@jsMethod
	public boolean hasScriptWithID(ID value) {
		// Parsed as (has collection and value not null) ? lookup : false, so a null ID or a
		// never-used collection gives false without creating the collection.
		return internalHasIDScriptMap() && (value != null) ? internalGetIDScriptMap().containsKey(value.toString()) : false;
	}

	@jsMethod
	public IPVScript getScriptWithID(ID value) {
		IPVScript ret = null;
		if ((internalHasIDScriptMap()) && (value != null)) {
			ret = internalGetIDScriptMap().get(value.toString());
		}
		return ret;
	}

	@jsMethod
	public IPVScript getFirstScript() {
		IPVScript item = null;

		// Guards the index so an empty collection yields null instead of an
		// IndexOutOfBoundsException.
		if (this.hasScriptList()) {
			item = this.getScriptList().get(0);
		}

		return item;
	}

	private void internalAddDesc(IPVDesc item) {
	}

	private void internalRemDesc(IPVDesc item) {
	}

	@jsMethod
	public void refreshDesc(IPVDesc item, IPVDesc old) {
		// The description methods from here on follow exactly the same rules as their script
		// counterparts, only on the description collection and with Desc as the required type.
		super.refreshDesc(item, old);

		if (item == null) {
			if (old != null) {
				remDesc(old);
			}
		} else {
			String id = item.getID().toString();

			if (internalGetIDDescMap().containsKey(id) == false) {
				if ((old != null) && (old.getID() != null) && (!old.getID().toString().equals(id))) {
					internalGetIDDescMap().put(old.getID().toString(), id, item);
					remDesc(old);
				} else {
					internalGetIDDescMap().put(id, item);
				}
			}


			internalRemDesc(old);
			internalAddDesc(item);

			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * The item must be a Desc; an ID already present is replaced, not duplicated.
	 */
	@jsMethod
	public Desc addDesc(IPVDesc item) {
		String key = item.getID().toString();

		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}

		internalGetIDDescMap().put(key, item);

		((Desc) item).setParentContainer(this);

		this.internalAddDesc(item);

		return (Desc) item;
	}

	@jsMethod
	public Desc addDesc(IPVDesc item, IPVDesc prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();

		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}

		internalGetIDDescMap().put(prevKey, key, item);

		((Desc) item).setParentContainer(this);

		this.internalAddDesc(item);

		return (Desc) item;
	}

	@jsMethod
	public void moveDesc(IPVDesc item, IPVDesc prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();

		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
	}

	@jsMethod
	public void moveupDesc(IPVDesc item) {
		moveDesc(item, null);
	}

	@jsMethod
	public Desc remDesc(IPVDesc item) {
		Desc tmp = null;
		String id = item.getID().toString();

		if (internalHasIDDescMap()) {
			tmp = (Desc) internalGetIDDescMap().get(id);
			internalGetIDDescMap().removeKey(id);
		}

		this.internalRemDesc(item);

		((Desc) item).setParentContainer(null);

		return tmp;
	}

	@jsMethod
	public boolean hasDescList() {
		if (this.getDescList().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@jsMethod
	public List<IPVDesc> getDescList() {
		List<IPVDesc> res = Collections.emptyList();

		if (internalHasIDDescMap()) {
			res = internalGetIDDescMap();
		}

		return res;
	}

	@jsMethod
	public boolean hasDescWithID(ID value) {
		return internalHasIDDescMap() && (value != null) ? internalGetIDDescMap().containsKey(value.toString()) : false;
	}

	@jsMethod
	public IPVDesc getDescWithID(ID value) {
		IPVDesc ret = null;
		if ((internalHasIDDescMap()) && (value != null)) {
			ret = internalGetIDDescMap().get(value.toString());
		}
		return ret;
	}

	@jsMethod
	public IPVDesc getFirstDesc() {
		IPVDesc item = null;

		if (this.hasDescList()) {
			item = this.getDescList().get(0);
		}

		return item;
	}

	@jsMethod
	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}

	protected void clear() {
		super.clear();

		// reset runs before the fields are cleared, so the children still present get their own
		// reset and the cache is dropped.
		this.reset();

		// The identifier returns to the ID.EMPTY text rather than null, so hasID reports false
		// afterwards.
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Type = null;

		// The collections are emptied but kept, and the removed children's parent links are left
		// unchanged here.
		if (internalHasIDScriptMap()) {
			internalGetIDScriptMap().clear();
		}

		if (internalHasIDDescMap()) {
			internalGetIDDescMap().clear();
		}
	}

	public void reset() {
		// The superclass reset runs first, then every script and description that is a
		// BaseIdentifiable is reset, and the cache is discarded last.
		super.reset();

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (item instanceof BaseIdentifiable)) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		if (internalHasIDDescMap()) {
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (item instanceof BaseIdentifiable)) {
					((BaseIdentifiable) item).reset();
				}
			}
		}

		// After this the next getCache call builds a new, empty map.
		clearCache();
	}

	public void refresh() {
		// Passes the refresh down to each child that is a BaseIdentifiable; setParentContainer
		// relies on this to refresh the subtree after a move.
		super.refresh();

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (item instanceof BaseIdentifiable)) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
		if (internalHasIDDescMap()) {
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (item instanceof BaseIdentifiable)) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
	}

	public void dispose() {
		super.dispose();

		this.clear();

		// The parent link is cleared last, after clear has reset the children and emptied both
		// collections.
		m_Parent = null;
	}

	/**
	 * Synchronized on this object, like getCache, so discarding the map cannot interleave with a
	 * concurrent lazy creation.
	 */
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	/**
	 * The map is itself synchronized for single operations, but a caller iterating it must still
	 * hold the map's lock as usual for synchronized collections.
	 */
	public synchronized Map<Object, Object> getCache() {
		if (m_Cache == null) {
			m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
		}
		return m_Cache;
	}

	public IPVDepot getDepot() {
		IPVDepot depot = null;

		// Without a parent there is no depot; otherwise the parent's answer is returned unchanged,
		// and getModelContainer works the same way.
		depot = getParentContainer() != null ? getParentContainer().getDepot() : null;

		return depot;
	}

	@jsMethod
	public IPVModel getModelContainer() {
		IPVModel model = getParentContainer() != null ? getParentContainer().getModelContainer() : null;

		return model;
	}

	@jsMethod
	public IPVIdentifiable getParentContainer() {
		IPVIdentifiable parent = null;

		// The stored Object is cast on read, so the value must be an IPVIdentifiable or null.
		parent = (IPVIdentifiable) m_Parent;

		return parent;
	}

	protected void setParentContainer(IPVIdentifiable parent) {
		this.m_Parent = parent;
		// Setting a parent always refreshes this object and, through refresh, all of its children.
		this.refresh();
	}

	@jsMethod
	public List<IPVIdentifiable> getChildrenItems() {
		// A new list is built on each call, scripts first and then descriptions, in their stored
		// order, skipping null entries.
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();

		if (this.hasScriptList()) {
			Iterator<IPVScript> iter = this.getScriptList().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item != null) {
					children.add(item);
				}
			}
		}

		if (this.hasDescList()) {
			Iterator<IPVDesc> iter = this.getDescList().iterator();
			while (iter.hasNext()) {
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
		// Sorts the freshly built list in place, so the stored order of scripts and descriptions
		// is unaffected.
		Collections.sort(children, comparator);
		return children;
	}

	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
		List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();

		if (this.hasScriptList()) {
			Iterator<IPVScript> iter = this.getScriptList().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				// clazz.isInstance filters by runtime type, so passing a supertype keeps every
				// child of that type from both collections.
				if ((item != null) && (clazz.isInstance(item))) {
					children.add(item);
				}
			}
		}

		if (this.hasDescList()) {
			Iterator<IPVDesc> iter = this.getDescList().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null) && (clazz.isInstance(item))) {
					children.add(item);
				}
			}
		}

		return children;
	}

	@jsMethod
	public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
		List<IPVIdentifiable> children = getChildrenItems(clazz);
		Collections.sort(children, comparator);
		return children;
	}

	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();

		// When the superclass has no container ID, the question goes up to the parent, and only
		// through parents that are BaseIdentifiable; otherwise null is returned.
		if (ret == null) {
			IPVIdentifiable parent = this.getParentContainer();
			if (parent != null) {
				if (parent instanceof BaseIdentifiable) {
					ret = ((BaseIdentifiable) parent).getObjectContainerID();
				}
			}
		}

		return ret;
	}

	public void fromObject(IPVIdentifiable object) {
		IPVIdentifiable container = this.getParentContainer();
		// A snapshot of the current state is taken through the factory before clearing, so the
		// parent Property can be told what was replaced.
		Calculate old = this.getFactory().newCalculate(this);

		// Clearing first means a source that is not an IPVCalculate leaves only its ID here, with
		// both collections empty and no restriction or type.
		this.clear();

		// Any IPVIdentifiable supplies the ID; a null source ID leaves the identifier null, not
		// empty.
		if (object.getID() != null) {
			m_ID = object.getID().toString();
		} else {
			m_ID = null;
		}

		// Only a calculation source supplies restriction, type and children, which are copied
		// through the factory exactly as in the copy constructor.
		if (object instanceof IPVCalculate) {
			IPVCalculate copy = (IPVCalculate) object;

			if (copy.getRestrictionID() != null) {
				m_RestrictionID = copy.getRestrictionID().toString();
			} else {
				m_RestrictionID = null;
			}

			m_Type = copy.getType();

			Iterator<IPVScript> scriptIter = copy.getScriptList().iterator();
			while (scriptIter.hasNext()) {
				IPVScript script = scriptIter.next();
				Script item = this.getFactory().newScript(script);
				this.addScript(item);
			}

			Iterator<IPVDesc> descIter = copy.getDescList().iterator();
			while (descIter.hasNext()) {
				IPVDesc desc = descIter.next();
				Desc item = this.getFactory().newDesc(desc);
				this.addDesc(item);
			}

			// The Property parent is notified only on this branch, after all children are copied,
			// so it sees the finished state.
			if ((container != null) && (container instanceof Property)) {
				((Property) container).refreshCalculate(this, old);
			}


		}
	}

	/**
	* Method to convert this Object to an XML representation
	*
	* @param parent Parent node where the xml representation is inserted
	*/
	public void toXML(Node parent) {
		Node child = null;
		// A Document parent receives the new element as its root, created directly with the
		// namespace and the cm prefix; any other node gets a namespaced child through NodeEx.
		if (parent instanceof Document) {
			child = ((Document) parent).createElementNS(
				"http://www.pure-systems.com/consul/model",
				"cm:calculate"
			);
			parent.appendChild(child);
		} else {
			child = NodeEx.createChildNode(parent, "calculate", "http://www.pure-systems.com/consul/model", "cm");
		}

		// Attributes are written only for set values, so an unset restriction or an empty type
		// produces no attribute.
		if (this.hasID()) {
			NodeEx.setAttribute(child, "id", this.getID().toString());
		}
		if (this.hasRestrictionID()) {
			NodeEx.setAttribute(child, "restriction", this.getRestrictionID().toString());
		}
		if (this.hasType()) {
			NodeEx.setAttribute(child, "type", this.getType().toString());
		}

		// Scripts are written directly inside the calculate element, in collection order.
		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVScript item = iter.next();
				item.toXML(child);
			}
		}
		boolean createDescsContainer = false;

		// The desc wrapper is created only when at least one description exists, and all
		// descriptions go inside that single wrapper.
		createDescsContainer |= (!this.getDescList().isEmpty());

		if (createDescsContainer) {
			Node subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child).createElementNS(
					"http://www.pure-systems.com/consul/model",
					"cm:desc"
				);
				child.appendChild(subchild);
			} else {
				subchild = NodeEx.createChildNode(child, "desc", "http://www.pure-systems.com/consul/model", "cm");
			}

			if (internalHasIDDescMap()) {
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while (iter.hasNext()) {
					IPVDesc item = iter.next();
					item.toXML(subchild);
				}
			}
		}
	}

	/**
	* Method to convert this Object to an XML representation
	*
	* @param buffer Buffer the xml representation is appended to
	*/
	public void toXMLString(StringBuffer buffer) {
		// An empty buffer means this element is the document root, so it declares the cm namespace
		// itself; into a non-empty buffer it writes only the prefixed names. Example: empty buffer
		// and ID text "x1" gives <cm:calculate xmlns:cm="..." cm:id="x1"> followed by the children
		// and </cm:calculate> with a newline.
		boolean empty = buffer.length() == 0;
		buffer.append("<cm:calculate");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");

			empty = false;
		}

		if (this.hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(this.getID().toString());
			buffer.append("\"");
		}
		if (this.hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(this.getRestrictionID().toString());
			buffer.append("\"");
		}
		if (this.hasType()) {
			buffer.append(" cm:type=\"");
			// Only the type is passed through XML escaping; the ID and restriction texts are
			// appended as they are.
			XMLString.escape(this.getType().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVScript item = iter.next();
				item.toXMLString(buffer);
			}
		}
		boolean createDescsContainer = false;

		createDescsContainer |= (!this.getDescList().isEmpty());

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
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while (iter.hasNext()) {
					IPVDesc item = iter.next();
					item.toXMLString(buffer);
				}
			}
		buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:calculate>\n");
	}

	public void toXMLString(StringBuffer buffer, String encoding) throws java.io.UnsupportedEncodingException {
		// With an empty buffer an XML declaration naming the given encoding is written first; the
		// encoding is only a label here, since the buffer holds characters, and it is passed on to
		// each child.
		boolean empty = buffer.length() == 0;
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:calculate");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");

			empty = false;
		}

		if (this.hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(this.getID().toString());
			buffer.append("\"");
		}
		if (this.hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(this.getRestrictionID().toString());
			buffer.append("\"");
		}
		if (this.hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(this.getType().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVScript item = iter.next();
				// Children get the encoding as well, so their own output follows the same rules.
				item.toXMLString(buffer, encoding);
			}
		}
		boolean createDescsContainer = false;

		createDescsContainer |= (!this.getDescList().isEmpty());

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
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while (iter.hasNext()) {
					IPVDesc item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:calculate>\n");
	}

	public void toXMLStream(java.io.OutputStream stream) throws java.io.IOException {
		boolean empty = false;
		// Every fragment is turned into bytes with the platform's default charset.
		stream.write(("<cm:calculate").getBytes());
		if (empty) {
			stream.write((" xmlns:cm=\"").getBytes());
			stream.write(("http://www.pure-systems.com/consul/model").getBytes());
			stream.write(("\"").getBytes());

			empty = false;
		}

		if (this.hasID()) {
			stream.write((" cm:id=\"").getBytes());
			stream.write((this.getID().toString()).getBytes());
			stream.write(("\"").getBytes());
		}
		if (this.hasRestrictionID()) {
			stream.write((" cm:restriction=\"").getBytes());
			stream.write((this.getRestrictionID().toString()).getBytes());
			stream.write(("\"").getBytes());
		}
		if (this.hasType()) {
			stream.write((" cm:type=\"").getBytes());
			// The type is escaped into a separate string first, since a stream cannot take the
			// buffer form of escaping.
			stream.write(XMLString.escape(this.getType().toString()).getBytes());
			stream.write(("\"").getBytes());
		}
		stream.write((">").getBytes());

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVScript item = iter.next();
				item.toXMLStream(stream);
			}
		}
		boolean createDescsContainer = false;

		createDescsContainer |= (!this.getDescList().isEmpty());

		if (createDescsContainer) {
			stream.write(("<cm:desc").getBytes());
			if (empty) {
				stream.write((" xmlns:cm=\"").getBytes());
				stream.write(("http://www.pure-systems.com/consul/model").getBytes());
				stream.write(("\"").getBytes());

				empty = false;
			}
			stream.write((">").getBytes());

			if (internalHasIDDescMap()) {
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while (iter.hasNext()) {
					IPVDesc item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write(("</cm:desc>\n").getBytes());
		}
		stream.write(("</cm:calculate>\n").getBytes());
	}

	public void toXMLStream(java.io.OutputStream stream, String encoding) throws java.io.IOException {
		boolean empty = false;
		if (empty) {
			stream.write(("<?xml version=\"1.0\" encoding=\"").getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write(("\"?>\n").getBytes(encoding));
		}
		// Each fragment is encoded with the named charset; an unknown name raises
		// UnsupportedEncodingException, which is a kind of IOException.
		stream.write(("<cm:calculate").getBytes(encoding));
		if (empty) {
			stream.write((" xmlns:cm=\"").getBytes(encoding));
			stream.write(("http://www.pure-systems.com/consul/model").getBytes(encoding));
			stream.write(("\"").getBytes(encoding));

			empty = false;
		}

		if (this.hasID()) {
			stream.write((" cm:id=\"").getBytes(encoding));
			stream.write((this.getID().toString()).getBytes(encoding));
			stream.write(("\"").getBytes(encoding));
		}
		if (this.hasRestrictionID()) {
			stream.write((" cm:restriction=\"").getBytes(encoding));
			stream.write((this.getRestrictionID().toString()).getBytes(encoding));
			stream.write(("\"").getBytes(encoding));
		}
		if (this.hasType()) {
			stream.write((" cm:type=\"").getBytes(encoding));
			stream.write(XMLString.escape(this.getType().toString()).getBytes(encoding));
			stream.write(("\"").getBytes(encoding));
		}
		stream.write((">").getBytes(encoding));

		if (internalHasIDScriptMap()) {
			Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
			while (iter.hasNext()) {
				IPVScript item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}
		boolean createDescsContainer = false;

		createDescsContainer |= (!this.getDescList().isEmpty());

		if (createDescsContainer) {
			stream.write(("<cm:desc").getBytes(encoding));
			if (empty) {
				stream.write((" xmlns:cm=\"").getBytes(encoding));
				stream.write(("http://www.pure-systems.com/consul/model").getBytes(encoding));
				stream.write(("\"").getBytes(encoding));

				empty = false;
			}
			stream.write((">").getBytes(encoding));

			if (internalHasIDDescMap()) {
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while (iter.hasNext()) {
					IPVDesc item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write(("</cm:desc>\n").getBytes(encoding));
		}
		stream.write(("</cm:calculate>\n").getBytes(encoding));
	}

	/**
	* Method to convert this Object from an XML representation
	*
	* @param parent Node the xml representation is read from
	*/
	public void fromXML(Node parent) {
		IPVIdentifiable container = this.getParentContainer();
		// As in fromObject, a snapshot of the prior state is taken before clearing so the Property
		// parent can compare old and new.
		Calculate old = this.getFactory().newCalculate(this);

		// Clearing first means reading the same node twice gives the same result rather than
		// adding its children again.
		this.clear();

		if (parent != null) {
			Node node = parent;
			// A whole Document is read from its root element.
			if (parent instanceof Document) {
				node = ((Document) parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);

			ID idid = null;
			String idText = parentEx.getAttribute("id");
			// An attribute that is empty is skipped, and the field stays at its cleared value.
			if (!"".equals(idText)) {
				idid = new ID(idText);
				this.setID(idid);
			}

			ID restrictid = null;
			String restrictionText = parentEx.getAttribute("restriction");
			if (!"".equals(restrictionText)) {
				restrictid = new ID(restrictionText);
				this.setRestrictionID(restrictid);
			}

			String typeText = parentEx.getAttribute("type");
			if (!"".equals(typeText)) {
				String type = typeText;
				this.setType(PooledString.pool(type));
			}

			// Only direct children named script are read as scripts; a desc child is a wrapper
			// whose mimedesc children become descriptions, and all other elements are ignored.
			for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
				String nName = NodeEx.getName(n);

				if (nName.equals("script")) {
					Script object = this.getFactory().newScript();
					object.fromXML(n);

					this.addScript(object);
				} else if (nName.equals("desc")) {
					NodeEx nEx = new NodeEx(n);
					for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling()) {
						String descsnName = NodeEx.getName(descsn);

						// Other elements inside the desc wrapper are ignored.
						if (descsnName.equals("mimedesc")) {
							Desc object = this.getFactory().newDesc();
							object.fromXML(descsn);

							this.addDesc(object);
						}
					}
				}
			}

			// A node without an id attribute still yields an identified object, because a fresh ID
			// is generated; with a null node the identifier stays unset.
			if (!this.hasID()) {
				this.setID(new ID());
			}
		}

		// From the Node constructor no parent is set yet, so no notification happens; it happens
		// only when an attached object is read again.
		if ((container != null) && (container instanceof Property)) {
			((Property) container).refreshCalculate(this, old);
		}
	}

}
