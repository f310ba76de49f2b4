/*
 * Each accept override first runs mapIDs on the visited object and then maps any extra ID
 * reference of its type: the model's root element, an element's constraint or a target's content.
 * It then returns what the Visitor base returns, so the walk order and subtree skipping stay with
 * the base class. mapIDs maps the restriction ID and then the object's own ID. When the own ID
 * changes and the object has a container, a copy taken beforehand is passed with the object to
 * refreshContainer. refreshContainer picks the matching refresh method by item type and container
 * type. Combinations not listed there change the ID without any refresh.
 */
package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.xml.ID;

import java.util.Map;

/**
 * Rewrites the IDs of the visited objects in place through a mapping: the objects' own IDs, their
 * restriction and constraint IDs, the model's root element ID, and both parts of target contents.
 * IDs without a mapping stay as they are. When an object in a container gets a new ID, its
 * container is refreshed so its index follows. Returning 1 from an accept skips that subtree.
 */
public class ModelCloner extends Visitor {

	/** Old ID to new ID. */
	protected Map<ID, ID> m_IDMapping = null;

	/**
	 * The mapping may be null, in which case getMappedID returns every ID unchanged and a visit
	 * changes nothing.
	 */
	public ModelCloner(Map<ID, ID> mapping) {
		m_IDMapping = mapping;
	}

	/**
	 * Returns the mapped ID, or id itself when it has no mapping.
	 */
	public ID getMappedID(ID id) {
		// A null id or a null mapping gives res null, so the next line returns id itself. With the
		// mapping {A→B}, A gives B, C gives C and null gives null.
		ID res = (id != null && m_IDMapping != null) ? m_IDMapping.get(id) : null;
		return res != null ? res : id;
	}

	@Override
	public int accept(IPVModel consulmodel) {
		// The model's own ID is mapped first. The root element ID is a separate reference, mapped
		// only on ConsulModel, which offers the setter, and only when one is set.
		mapIDs(consulmodel);
		if (consulmodel instanceof ConsulModel && consulmodel.hasElementsRootID()) {
			((ConsulModel) consulmodel).setElementsRootID(getMappedID(consulmodel.getElementsRootID()));
		}
		// The mapping above happens before the base result is returned, so even a model whose
		// subtree is skipped has its own IDs mapped.
		return super.accept(consulmodel);
	}

	@Override
	public int accept(IPVRestSet restset) {
		mapIDs(restset);
		return super.accept(restset);
	}

	@Override
	public int accept(IPVRestriction restriction) {
		mapIDs(restriction);
		return super.accept(restriction);
	}

	@Override
	public int accept(IPVElement element) {
		mapIDs(element);
		// The constraint ID is mapped only on Element instances. Other IPVElement implementations
		// keep theirs.
		if (element instanceof Element && element.hasConstraintID()) {
			((Element) element).setConstraintID(getMappedID(element.getConstraintID()));
		}
		return super.accept(element);
	}

	@Override
	public int accept(IPVVName vname) {
		mapIDs(vname);
		return super.accept(vname);
	}

	@Override
	public int accept(IPVRelations relations) {
		mapIDs(relations);
		return super.accept(relations);
	}

	@Override
	public int accept(IPVRelation relation) {
		mapIDs(relation);
		return super.accept(relation);
	}

	/**
	 * Maps the model part and the element part of the content ("./e", "e" or "m/e").
	 */
	@Override
	public int accept(IPVTarget target) {
		// The target's own ID is mapped like any object's. The content is a reference that is
		// rewritten separately below.
		mapIDs(target);
		String content = target.getContent();
		if (content != null && target instanceof Target) {
			// The element part is always looked up. For content "e1" with no delimiter and the
			// mapping {e1→e2}, mapped becomes "e2".
			String epart = getMappedID(new ID(TargetResolver.getElementPart(content))).toString();
			String mapped = epart;
			if (content.indexOf(TargetResolver.ID_DELIMITER) != -1) {
				String mpart = TargetResolver.getModelPart(content);
				// The local model part is not an ID and stays as it is. With the mapping {m1→m2,
				// e1→e2}, "m1/e1" becomes createTarget("m2", "e2").
				if (!TargetResolver.LOCAL_PART.equals(mpart)) {
					mpart = getMappedID(new ID(mpart)).toString();
				}
				mapped = TargetResolver.createTarget(mpart, epart);
			}
			// Content is written only when something changed, so targets with no mapped parts are
			// not touched.
			if (!mapped.equals(content)) {
				((Target) target).setContent(mapped);
			}
		}
		return super.accept(target);
	}

	@Override
	public int accept(IPVProperty property) {
		mapIDs(property);
		return super.accept(property);
	}

	@Override
	public int accept(IPVConstant constant) {
		mapIDs(constant);
		return super.accept(constant);
	}

	@Override
	public int accept(IPVCalculate calculate) {
		mapIDs(calculate);
		return super.accept(calculate);
	}

	@Override
	public int accept(IPVScript script) {
		mapIDs(script);
		return super.accept(script);
	}

	@Override
	public int accept(IPVDesc desc) {
		mapIDs(desc);
		return super.accept(desc);
	}

	/**
	 * Maps the restriction ID and the own ID of item. A container holding item is refreshed with a
	 * copy taken before the ID changed.
	 */
	protected void mapIDs(IPVIdentifiable item) {
		// Only BaseRestrictable has setRestrictionID. The equality check avoids a write when the
		// ID has no mapping.
		if (item instanceof BaseRestrictable) {
			BaseRestrictable restrictable = (BaseRestrictable) item;
			if (restrictable.hasRestrictionID()) {
				ID rid = restrictable.getRestrictionID();
				ID mapped = getMappedID(rid);
				if (!mapped.equals(rid)) {
					restrictable.setRestrictionID(mapped);
				}
			}
		}
		ID id = item.getID();
		ID mapped = getMappedID(id);
		// A null ID, an unmapped ID or an object without the BaseIdentifiable setter leaves the
		// object as it is.
		if (id != null && !mapped.equals(id) && item instanceof BaseIdentifiable) {
			IPVIdentifiable container = item.getParentContainer();
			// The copy is taken before setID, so it still carries the old ID. The container's
			// refresh method receives it next to the changed item. Without a container, no copy is
			// made.
			IPVIdentifiable old = (container != null) ? Copier.copy(item) : null;
			((BaseIdentifiable) item).setID(mapped);
			if (old != null) {
				refreshContainer(container, item, old);
			}
		}
	}

	/**
	 * Tells the container that item replaced old, so its index follows the new ID.
	 */
	private static void refreshContainer(IPVIdentifiable container, IPVIdentifiable item, IPVIdentifiable old) {
		// The first matching item type wins, and for each type only the listed container classes
		// are refreshed. Any other container keeps its index unchanged.
		if (item instanceof IPVElement) {
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshElement((IPVElement) item, (IPVElement) old);
		}
		else if (item instanceof IPVRestSet) {
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshRestSet((IPVRestSet) item, (IPVRestSet) old);
		}
		else if (item instanceof IPVRestriction) {
			if (container instanceof RestSet)
				((RestSet) container).refreshRestriction((IPVRestriction) item, (IPVRestriction) old);
		}
		else if (item instanceof IPVVName) {
			if (container instanceof Element)
				((Element) container).refreshVName((IPVVName) item, (IPVVName) old);
		}
		else if (item instanceof IPVRelations) {
			if (container instanceof Element)
				((Element) container).refreshRelations((IPVRelations) item, (IPVRelations) old);
		}
		else if (item instanceof IPVRelation) {
			if (container instanceof Relations)
				((Relations) container).refreshRelation((IPVRelation) item, (IPVRelation) old);
		}
		else if (item instanceof IPVTarget) {
			if (container instanceof Relation)
				((Relation) container).refreshTarget((IPVTarget) item, (IPVTarget) old);
		}
		else if (item instanceof IPVProperty) {
			// Properties can sit in a model, an element, a relation or a restriction, and each has
			// its own refresh method.
			IPVProperty prop = (IPVProperty) item;
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshProperty(prop, (IPVProperty) old);
			else if (container instanceof Element)
				((Element) container).refreshProperty(prop, (IPVProperty) old);
			else if (container instanceof Relation)
				((Relation) container).refreshProperty(prop, (IPVProperty) old);
			else if (container instanceof Restriction)
				((Restriction) container).refreshProperty(prop, (IPVProperty) old);
		}
		else if (item instanceof IPVValue) {
			// Values are refreshed only inside a Property.
			if (container instanceof Property)
				((Property) container).refreshValue((IPVValue) item, (IPVValue) old);
		}
		else if (item instanceof IPVScript) {
			if (container instanceof Restriction)
				((Restriction) container).refreshScript((IPVScript) item, (IPVScript) old);
			else if (container instanceof Calculate)
				((Calculate) container).refreshScript((IPVScript) item, (IPVScript) old);
		}
		else if (item instanceof IPVDesc) {
			// Descriptions can belong to six container kinds, and each has its own refresh method.
			IPVDesc desc = (IPVDesc) item;
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshDesc(desc, (IPVDesc) old);
			else if (container instanceof Element)
				((Element) container).refreshDesc(desc, (IPVDesc) old);
			else if (container instanceof Property)
				((Property) container).refreshDesc(desc, (IPVDesc) old);
			else if (container instanceof Relation)
				((Relation) container).refreshDesc(desc, (IPVDesc) old);
			else if (container instanceof Restriction)
				((Restriction) container).refreshDesc(desc, (IPVDesc) old);
			else if (container instanceof Calculate)
				((Calculate) container).refreshDesc(desc, (IPVDesc) old);
		}
	}
}
