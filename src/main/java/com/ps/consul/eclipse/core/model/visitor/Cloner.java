/*
 * Deep-copies a model tree and gives each visited node a fresh ID, recording every source-to-new
 * ID pair in a map. The static clone method resets one shared Cloner, dispatches the root to the
 * typed accept overload, then reads the result through getClone. Each typed overload lets the
 * inherited Copier do the copying, then asks createID for a replacement ID, records it and assigns
 * it. Whether a call handles the root is decided by whether the inherited copy is still null; for
 * a non-root object the overload also snapshots it beforehand and afterwards tells its parent
 * container through a type-specific refresh method.
 */
package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Map;

public class Cloner extends Copier {

	/**
	 * Keyed by the source ID. The static clone clears it at the start of each call, so the
	 * shared instance keeps only the pairs from its latest clone call.
	 */
	private final Map<ID, ID> m_IDMapping = new HashMap<ID, ID>();
	
	/**
	 * Lazily created shared instance; only clone reaches it through getDefault, so its creation
	 * and every use happen under the class lock that clone holds.
	 */
	private static Cloner m_Default = null;

	private static Cloner getDefault() {
		if (m_Default == null) {
			m_Default = new Cloner();
		}
		return m_Default;
	}
	
	/**
	 * The class-level lock serializes callers because they all share one instance, its inherited
	 * copy and its ID mapping.
	 */
	public static synchronized IPVIdentifiable clone(IPVIdentifiable identifiable) {
		Cloner cloner = getDefault();
		// Null here is what makes the root accept call take the original path, so the copy built
		// by Copier becomes the returned result.
		cloner.m_Copy = null;
		cloner.m_IDMapping.clear();
		// Dispatch by runtime type; an argument matching none of the listed interfaces, or null,
		// runs no typed overload and records no ID.
		cloner.accept(identifiable);
		IPVIdentifiable tmp = cloner.getClone();
		// Dropping the reference keeps the shared instance from holding the returned tree between
		// calls.
		cloner.m_Copy = null;
		return tmp;
	}

	/**
	 * Answers null, so callers using the public Copier accessor get nothing; the built tree is
	 * read through getClone, and the overloads below call super.getCopy() to bypass this override.
	 */
	@Override
	public IPVIdentifiable getCopy() {
		return null;
	}
	
	public IPVIdentifiable getClone() {
		return super.getCopy();
	}
	
	/**
	 * Returns the live map itself, so its contents change when the next clone call clears and
	 * refills it.
	 */
	public Map<ID, ID> getIDMapping() {
		return m_IDMapping;
	}
	
	/**
	 * Ignores the source ID and returns a brand-new one; the mapping keys stay the source IDs. A
	 * subclass can override this to derive the replacement from current.
	 */
	protected ID createID(ID current) {
		return new ID();
	}
	
	/**
	 * Redirect to the corresponding accept(class type) method.  
	 * 
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVIdentifiable identifiable) {
		int go = 0;
		if (go != 1) {
			// The first matching branch wins, so an object implementing several of these
			// interfaces is handled as the earliest one; for example an object that is both
			// IPVModel and IPVElement goes to accept(IPVModel).
			if (identifiable instanceof IPVModel) {
				go = accept((IPVModel) identifiable);
			}
			else if (identifiable instanceof IPVRestSet) {
				go = accept((IPVRestSet) identifiable);
			}
			else if (identifiable instanceof IPVRestriction) {
				go = accept((IPVRestriction) identifiable);
			}
			else if (identifiable instanceof IPVElement) {
				go = accept((IPVElement) identifiable);
			}
			else if (identifiable instanceof IPVVName) {
				go = accept((IPVVName) identifiable);
			}
			else if (identifiable instanceof IPVRelations) {
				go = accept((IPVRelations) identifiable);
			}
			else if (identifiable instanceof IPVRelation) {
				go = accept((IPVRelation) identifiable);
			}
			else if (identifiable instanceof IPVTarget) {
				go = accept((IPVTarget) identifiable);
			}
			else if (identifiable instanceof IPVProperty) {
				go = accept((IPVProperty) identifiable);
			}
			else if (identifiable instanceof IPVConstant) {
				go = accept((IPVConstant) identifiable);
			}
			else if (identifiable instanceof IPVCalculate) {
				go = accept((IPVCalculate) identifiable);
			}
			else if (identifiable instanceof IPVScript) {
				go = accept((IPVScript) identifiable);
			}
			else if (identifiable instanceof IPVDesc) {
				go = accept((IPVDesc) identifiable);
			}
		}
		// Passes on the typed overload's stop flag; 0 when no branch matched.
		return go;
	}
	
	/**
	 * Redirect to the corresponding accept(class type) method.  
	 * 
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVRestrictable restrictable) {
		int go = 0;
		if (go != 1) {
			// Same branch order as the IPVIdentifiable overload, so both routes reach the same
			// typed method for a given object.
			if (restrictable instanceof IPVModel) {
				go = accept((IPVModel) restrictable);
			}
			else if (restrictable instanceof IPVRestSet) {
				go = accept((IPVRestSet) restrictable);
			}
			else if (restrictable instanceof IPVRestriction) {
				go = accept((IPVRestriction) restrictable);
			}
			else if (restrictable instanceof IPVElement) {
				go = accept((IPVElement) restrictable);
			}
			else if (restrictable instanceof IPVVName) {
				go = accept((IPVVName) restrictable);
			}
			else if (restrictable instanceof IPVRelations) {
				go = accept((IPVRelations) restrictable);
			}
			else if (restrictable instanceof IPVRelation) {
				go = accept((IPVRelation) restrictable);
			}
			else if (restrictable instanceof IPVTarget) {
				go = accept((IPVTarget) restrictable);
			}
			else if (restrictable instanceof IPVProperty) {
				go = accept((IPVProperty) restrictable);
			}
			else if (restrictable instanceof IPVConstant) {
				go = accept((IPVConstant) restrictable);
			}
			else if (restrictable instanceof IPVCalculate) {
				go = accept((IPVCalculate) restrictable);
			}
			else if (restrictable instanceof IPVScript) {
				go = accept((IPVScript) restrictable);
			}
			else if (restrictable instanceof IPVDesc) {
				go = accept((IPVDesc) restrictable);
			}
		}
		return go;
	}
	
	/**
	 * Redirect to the corresponding accept(class type) method.  
	 * 
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVNameable nameable) {
		int go = 0;
		if (go != 1) {
			// Same branch order again, keeping the result independent of which static type the
			// caller held.
			if (nameable instanceof IPVModel) {
				go = accept((IPVModel) nameable);
			}
			else if (nameable instanceof IPVRestSet) {
				go = accept((IPVRestSet) nameable);
			}
			else if (nameable instanceof IPVRestriction) {
				go = accept((IPVRestriction) nameable);
			}
			else if (nameable instanceof IPVElement) {
				go = accept((IPVElement) nameable);
			}
			else if (nameable instanceof IPVVName) {
				go = accept((IPVVName) nameable);
			}
			else if (nameable instanceof IPVRelations) {
				go = accept((IPVRelations) nameable);
			}
			else if (nameable instanceof IPVRelation) {
				go = accept((IPVRelation) nameable);
			}
			else if (nameable instanceof IPVTarget) {
				go = accept((IPVTarget) nameable);
			}
			else if (nameable instanceof IPVProperty) {
				go = accept((IPVProperty) nameable);
			}
			else if (nameable instanceof IPVConstant) {
				go = accept((IPVConstant) nameable);
			}
			else if (nameable instanceof IPVCalculate) {
				go = accept((IPVCalculate) nameable);
			}
			else if (nameable instanceof IPVScript) {
				go = accept((IPVScript) nameable);
			}
			else if (nameable instanceof IPVDesc) {
				go = accept((IPVDesc) nameable);
			}
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param consulmodel the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVModel consulmodel) {
		// True only for the outermost call after clone reset the copy; any call made while a copy
		// already exists takes the non-root path.
		boolean original = (super.getCopy() == null);
		int go = super.accept(consulmodel);
		// One new ID per visit; the source ID is read before any setID, so the key is the
		// pre-clone ID, and a source ID met twice keeps only the later replacement.
		ID id = createID(consulmodel.getID());
		m_IDMapping.put(consulmodel.getID(), id);
		// For the root, the new ID goes onto the copy rather than the source, so the input tree
		// keeps its IDs.
		if (original) {
			consulmodel = (IPVModel) super.getCopy();
		}
		((ConsulModel) consulmodel).setID(id);
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param restset the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVRestSet restset) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		RestSet old = null;
		// Only a non-root object with a parent gets a snapshot, built by its factory before Copier
		// runs and before its ID is replaced, so the parent can later be given both the changed
		// object and its earlier form.
		if (!original) {
			container = restset.getParentContainer();
			if (container != null) {
				old = ((RestSet) restset).getFactory().newRestSet(restset);
			}
		}
		// Any nested accept calls made from inside the Copier visit finish before the ID work
		// below, so children receive their IDs before their parent does.
		int go = super.accept(restset);
		// Example: a RestSet with source ID a under a ConsulModel, reached as non-root: a snapshot
		// is taken, Copier runs, createID returns b, the map gets a to b, the RestSet's ID becomes
		// b, and refreshRestSet receives it together with the snapshot.
		ID id = createID(restset.getID());
		m_IDMapping.put(restset.getID(), id);
		if (original) {
			restset = (IPVRestSet) super.getCopy();
		}
		((RestSet) restset).setID(id);
		// Only a ConsulModel parent is told; a RestSet under any other container keeps its new ID
		// without a refresh call.
		if (!original && container != null && container instanceof ConsulModel) {
			((ConsulModel) container).refreshRestSet(restset, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param restriction the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVRestriction restriction) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Restriction old = null;
		if (!original) {
			container = restriction.getParentContainer();
			if (container != null) {
				old = ((Restriction) restriction).getFactory().newRestriction(restriction);
			}
		}
		int go = super.accept(restriction);
		ID id = createID(restriction.getID());
		m_IDMapping.put(restriction.getID(), id);
		if (original) {
			restriction = (IPVRestriction) super.getCopy();
		}
		((Restriction) restriction).setID(id);
		// A Restriction's parent is refreshed only when it is a RestSet; the snapshot is simply
		// discarded otherwise.
		if (!original && container != null && container instanceof RestSet) {
			((RestSet) container).refreshRestriction(restriction, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param element the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVElement element) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Element old = null;
		if (!original) {
			container = element.getParentContainer();
			if (container != null) {
				old = ((Element) element).getFactory().newElement(element);
			}
		}
		int go = super.accept(element);
		ID id = createID(element.getID());
		m_IDMapping.put(element.getID(), id);
		if (original) {
			element = (IPVElement) super.getCopy();
		}
		((Element) element).setID(id);
		// Elements report only to a ConsulModel parent.
		if (!original && container != null && container instanceof ConsulModel) {
			((ConsulModel) container).refreshElement(element, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param vname the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVVName vname) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		VName old = null;
		if (!original) {
			container = vname.getParentContainer();
			if (container != null) {
				old = ((VName) vname).getFactory().newVName(vname);
			}
		}
		int go = super.accept(vname);
		ID id = createID(vname.getID());
		m_IDMapping.put(vname.getID(), id);
		if (original) {
			vname = (IPVVName) super.getCopy();
		}
		((VName) vname).setID(id);
		// A VName reports only to an Element parent.
		if (!original && container != null && container instanceof Element) {
			((Element) container).refreshVName(vname, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param relations the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVRelations relations) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Relations old = null;
		if (!original) {
			container = relations.getParentContainer();
			if (container != null) {
				old = ((Relations) relations).getFactory().newRelations(relations);
			}
		}
		int go = super.accept(relations);
		ID id = createID(relations.getID());
		m_IDMapping.put(relations.getID(), id);
		if (original) {
			relations = (IPVRelations) super.getCopy();
		}
		((Relations) relations).setID(id);
		// Relations likewise report only to an Element parent.
		if (!original && container != null && container instanceof Element) {
			((Element) container).refreshRelations(relations, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param relation the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVRelation relation) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Relation old = null;
		if (!original) {
			container = relation.getParentContainer();
			if (container != null) {
				old = ((Relation) relation).getFactory().newRelation(relation);
			}
		}
		int go = super.accept(relation);
		ID id = createID(relation.getID());
		m_IDMapping.put(relation.getID(), id);
		if (original) {
			relation = (IPVRelation) super.getCopy();
		}
		((Relation) relation).setID(id);
		// A Relation reports only to a Relations parent.
		if (!original && container != null && container instanceof Relations) {
			((Relations) container).refreshRelation(relation, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param target the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVTarget target) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Target old = null;
		if (!original) {
			container = target.getParentContainer();
			if (container != null) {
				old = ((Target) target).getFactory().newTarget(target);
			}
		}
		int go = super.accept(target);
		ID id = createID(target.getID());
		m_IDMapping.put(target.getID(), id);
		if (original) {
			target = (IPVTarget) super.getCopy();
		}
		((Target) target).setID(id);
		// A Target reports only to a Relation parent.
		if (!original && container != null && container instanceof Relation) {
			((Relation) container).refreshTarget(target, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param property the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVProperty property) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Property old = null;
		if (!original) {
			container = property.getParentContainer();
			if (container != null) {
				old = ((Property) property).getFactory().newProperty(property);
			}
		}
		int go = super.accept(property);
		ID id = createID(property.getID());
		m_IDMapping.put(property.getID(), id);
		if (original) {
			property = (IPVProperty) super.getCopy();
		}
		((Property) property).setID(id);
		// Four parent types are handled; branch order matters only for a container that is more
		// than one of these classes, and any other container gets no refresh.
		if (!original && container != null) {
			if (container instanceof ConsulModel) {
				((ConsulModel) container).refreshProperty(property, old);
			}
			else if (container instanceof Restriction) {
				((Restriction) container).refreshProperty(property, old);
			}
			else if (container instanceof Element) {
				((Element) container).refreshProperty(property, old);
			}
			else if (container instanceof Relation) {
				((Relation) container).refreshProperty(property, old);
			}
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param value the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVValue value) {
		// Only the two concrete value kinds are routed; any other IPVValue, or null, returns 0
		// with nothing copied or mapped.
		int go = 0;
		if (go != 1) {
			if (value instanceof IPVConstant) {
				go = accept((IPVConstant) value);
			}
			else if (value instanceof IPVCalculate) {
				go = accept((IPVCalculate) value);
			}
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param constant the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVConstant constant) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Constant old = null;
		if (!original) {
			container = constant.getParentContainer();
			if (container != null) {
				old = ((Constant) constant).getFactory().newConstant(constant);
			}
		}
		int go = super.accept(constant);
		ID id = createID(constant.getID());
		m_IDMapping.put(constant.getID(), id);
		if (original) {
			constant = (IPVConstant) super.getCopy();
		}
		((Constant) constant).setID(id);
		// A Constant reports only to a Property parent, through refreshConstant.
		if (!original && container != null && container instanceof Property) {
			((Property) container).refreshConstant(constant, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param calculate the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVCalculate calculate) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Calculate old = null;
		if (!original) {
			container = calculate.getParentContainer();
			if (container != null) {
				old = ((Calculate) calculate).getFactory().newCalculate(calculate);
			}
		}
		int go = super.accept(calculate);
		ID id = createID(calculate.getID());
		m_IDMapping.put(calculate.getID(), id);
		if (original) {
			calculate = (IPVCalculate) super.getCopy();
		}
		((Calculate) calculate).setID(id);
		// A Calculate reports only to a Property parent, through refreshCalculate.
		if (!original && container != null && container instanceof Property) {
			((Property) container).refreshCalculate(calculate, old);
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param script the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVScript script) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Script old = null;
		if (!original) {
			container = script.getParentContainer();
			if (container != null) {
				old = ((Script) script).getFactory().newScript(script);
			}
		}
		int go = super.accept(script);
		ID id = createID(script.getID());
		m_IDMapping.put(script.getID(), id);
		if (original) {
			script = (IPVScript) super.getCopy();
		}
		((Script) script).setID(id);
		// Scripts are refreshed under a Restriction or a Calculate; under any other parent the new
		// ID is set without notice.
		if (!original && container != null) {
			if (container instanceof Restriction) {
				((Restriction) container).refreshScript(script, old);
			}
			else if (container instanceof Calculate) {
				((Calculate) container).refreshScript(script, old);
			}
		}
		return go;
	}
	
	/**
	 * Clone (deep copy) the input object and its descendants.  
	 * 
	 * @param desc the input object
	 * @return 1 to immediately stop; 0 otherwise
	 */
	public int accept(IPVDesc desc) {
		boolean original = (super.getCopy() == null);
		IPVIdentifiable container = null;
		Desc old = null;
		if (!original) {
			container = desc.getParentContainer();
			if (container != null) {
				old = ((Desc) desc).getFactory().newDesc(desc);
			}
		}
		int go = super.accept(desc);
		ID id = createID(desc.getID());
		m_IDMapping.put(desc.getID(), id);
		if (original) {
			desc = (IPVDesc) super.getCopy();
		}
		((Desc) desc).setID(id);
		// Six parent types are handled, checked in this order; a Desc under any other container is
		// renamed silently.
		if (!original && container != null) {
			if (container instanceof ConsulModel) {
				((ConsulModel) container).refreshDesc(desc, old);
			}
			else if (container instanceof Restriction) {
				((Restriction) container).refreshDesc(desc, old);
			}
			else if (container instanceof Element) {
				((Element) container).refreshDesc(desc, old);
			}
			else if (container instanceof Relation) {
				((Relation) container).refreshDesc(desc, old);
			}
			else if (container instanceof Property) {
				((Property) container).refreshDesc(desc, old);
			}
			else if (container instanceof Calculate) {
				((Calculate) container).refreshDesc(desc, old);
			}
		}
		// The stop flag from Copier is returned unchanged; the ID and refresh steps above run
		// whether it is 0 or 1.
		return go;
	}
	
}
