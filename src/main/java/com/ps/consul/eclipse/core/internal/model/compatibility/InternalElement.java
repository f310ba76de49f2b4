/*
 * Adds navigation helpers, each marked @jsMethod, to a generated element base. Restriction and
 * constraint sets, the parent and linked elements are all resolved through the depot from
 * getDepot(), and each lookup yields null or an empty result when there is no depot. The parent
 * link is read from the "ps:parents" relations through ModelLogic. Children and dependencies come
 * from the "ps:children" and "ps:dependencies" relation groups, which the klass-based methods
 * reach by forwarding to the ID-based relation methods. Inherited properties and the variation
 * type are found by walking up through getParent(), and description and name texts are read
 * through a new MimeDescContainer on each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.model.gen.BaseElement;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVInheritedProperty;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.InheritedProperty;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class InternalElement extends BaseElement implements
		IPVElement {
	
	/**
	 * Shared instance returned by getParentID whenever no usable parent is found, so every caller
	 * gets this same object and not a new ID.
	 */
	private static final ID m_EmptyID = new ID("");

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		if (hasRestrictionID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}
	
	@jsMethod
	public IPVRestSet getConstraintSet() {
		IPVRestSet restset = null;
		if (hasConstraintID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getConstraintID());
		}
		return restset;
	}
	
	@jsMethod
	public boolean hasParent() {
		// True only when the "ps:parents" relations hold exactly one target; zero targets, or two
		// or more, both count as no parent, and getParentID then returns the empty ID.
		if (ModelLogic.getRelationTargets(this, "ps:parents", "*").size() == 1) {
			return true;
		}
		return false;
	}
	
	@jsMethod
	public ID getParentID() {
		ID res = m_EmptyID;
		if (hasParent()) {
			List<IPVTarget> vec = ModelLogic.getRelationTargets(this, "ps:parents", "*");
			if (!vec.isEmpty()) {
				// The first target must be an InternalTarget, or this cast throws
				// ClassCastException.
				InternalTarget parent = (InternalTarget) vec.iterator().next();
				// A parent that is not local is ignored and the empty ID is kept, because only the
				// element part is kept and it is later looked up in this element's own depot.
				if (parent != null && parent.isLocal()) {
					res = new ID(parent.getElementPart());
				}
			}
		}
		return res;
	}
	
	@jsMethod
	public IPVElement getParent() {
		IPVElement parent = null;
		if (this.getDepot() != null) {
			// The lookup still runs when there is no parent, using the shared empty ID.
			parent = this.getDepot().getElementWithID(getParentID());
		}
		return parent;
	}

	/**
	 * Each klass-based method below finds the relation group for the klass and forwards to the
	 * matching ID-based method with that group's ID; when no group of that klass exists it does
	 * nothing and returns null, false or an empty list.
	 */
	public void refreshRelationOfKlass(String value, IPVRelation item,
			IPVRelation old) {
		if (hasRelationsWithKlass(value)) {
			refreshRelationOfID(getRelationsWithKlass(value).getID(), item, old);
		}
	}

	@jsMethod
	public Relation addRelationToKlass(String value, IPVRelation item) {
		Relation res = null;
		if (hasRelationsWithKlass(value)) {
			// The cast requires the ID-based method to return a Relation; any other IPVRelation
			// type throws ClassCastException.
			res = (Relation) addRelationToID(getRelationsWithKlass(value)
					.getID(), item);
		}
		return res;
	}

	@jsMethod
	public Relation addRelationToKlass(String value, IPVRelation item,
			IPVRelation prev) {
		Relation res = null;
		if (hasRelationsWithKlass(value)) {
			res = (Relation) addRelationToID(getRelationsWithKlass(value)
					.getID(), item, prev);
		}
		return res;
	}

	@jsMethod
	public void moveRelationInKlass(String value, IPVRelation item,
			IPVRelation prev) {
		if (hasRelationsWithKlass(value)) {
			moveRelationInID(getRelationsWithKlass(value).getID(), item, prev);
		}
	}

	@jsMethod
	public Relation remRelationFromKlass(String value, IPVRelation item) {
		Relation res = null;
		if (hasRelationsWithKlass(value)) {
			res = (Relation) remRelationFromID(getRelationsWithKlass(value)
					.getID(), item);
		}
		return res;
	}

	@jsMethod
	public List<IPVRelation> getRelationListOfKlass(String value) {
		// A fresh empty list is returned only when the klass is absent; otherwise the caller gets
		// whatever list the relation group returns.
		List<IPVRelation> list = new ArrayList<IPVRelation>();
		if (hasRelationsWithKlass(value)) {
			list = getRelationsWithKlass(value).getRelationList();
		}
		return list;
	}

	@jsMethod
	public IPVRelation getRelationOfKlassWithID(String klass, ID value) {
		IPVRelation res = null;
		if (hasRelationsWithKlass(klass)) {
			res = getRelationOfIDWithID(getRelationsWithKlass(klass).getID(),
					value);
		}
		return res;
	}

	@jsMethod
	public IPVRelation getRelationOfKlassWithName(String klass, String value) {
		IPVRelation res = null;
		if (hasRelationsWithKlass(klass)) {
			res = getRelationOfIDWithName(
					getRelationsWithKlass(klass).getID(), value);
		}
		return res;
	}

	@jsMethod
	public boolean hasRelationOfKlassWithID(String klass, ID value) {
		boolean res = false;
		if (hasRelationsWithKlass(klass)) {
			res = hasRelationOfIDWithID(getRelationsWithKlass(klass).getID(),
					value);
		}
		return res;
	}

	@jsMethod
	public boolean hasRelationOfKlassWithName(String klass, String value) {
		boolean res = false;
		if (hasRelationsWithKlass(klass)) {
			res = hasRelationOfIDWithName(
					getRelationsWithKlass(klass).getID(), value);
		}
		return res;
	}

	/**
	 * Returns the type of the first "ps:children" relation of the parent that has a target
	 * pointing to this element. Example: for parent relations [type X → {A}, type Y → {B, this}]
	 * the result is Y. With no parent or no match the result is "ps:mandatory". A match whose type
	 * is null also falls through to later relations and, failing those, to the default.
	 */
	@jsMethod
	public String getVariationType() {
		String type = null;
		IPVElement parent = this.getParent();
		if (parent != null) {
			List<IPVRelation> relations = parent
					.getRelationListOfKlass("ps:children");
			for (IPVRelation relation : relations) {
				List<IPVTarget> targets = relation.getTargetList();
				for (IPVTarget target : targets) {
					if (target.pointsTo(this)) {
						type = relation.getType();
						// This break only leaves the target loop; the null check below ends the
						// relation loop.
						break;
					}
				}
				if (type != null) {
					break;
				}
			}
		}
		return type == null ? "ps:mandatory" : type;
	}
	
	/**
	 * @return the linked elements of this object with the specified type.
	 */
	private List<IPVElement> getLinkedElements(String klass, String type) {
		// Relations of the klass are used when their type equals type or type is "*". A target is
		// resolved when it is local or its model part equals this depot's ID. Its element part is
		// then looked up in this depot, and elements that are not found are skipped. The new list
		// keeps relation-then-target order and is not deduplicated, so an element targeted twice
		// appears twice.
		List<IPVElement> children = new ArrayList<IPVElement>();
		if (this.getDepot() != null) {
			List<IPVRelation> relations = this.getRelationListOfKlass(klass);
			for (IPVRelation relation : relations) {
				if (relation.getType().equals(type) || "*".equals(type)) {
					List<IPVTarget> targets = relation.getTargetList();
					for (IPVTarget target : targets) {
						if (target.isLocal() || this.getDepot().getID().toString().equals(target.getModelPart())) {
							IPVElement child = this.getDepot().getElementWithID(new ID(target.getElementPart()));
							if (child != null)
								children.add(child);
						}
					}
				}
			}
			return children;
		}
		return children;

	}

	@jsMethod
	public List<IPVElement> getChildren() {
		// "*" selects children under every relation type.
		List<IPVElement> children = this.getChildren("*");
		return children;
	}

	@jsMethod
	public List<IPVElement> getChildren(String type) {
		List<IPVElement> children = this.getLinkedElements("ps:children", type);
		return children;
	}

	@jsMethod
	public List<IPVElement> getChildren(Comparator<IPVElement> comparator) {
		List<IPVElement> children = this.getChildren();
		// Sorting in place leaves the model unchanged because getLinkedElements builds a new list
		// on each call; Collections.sort is stable, so equal elements keep relation order.
		Collections.sort(children, comparator);
		return children;
	}
	
	@jsMethod
	public List<IPVElement> getChildren(Comparator<IPVElement> comparator, String type) {
		List<IPVElement> children = this.getChildren(type);
		Collections.sort(children, comparator);
		return children;
	}

	@jsMethod
	public List<IPVElement> getDependencies() {
		List<IPVElement> elements = this.getDependencies("*");
		return elements;
	}

	@jsMethod
	public List<IPVElement> getDependencies(String type) {
		List<IPVElement> elements = this.getLinkedElements("ps:dependencies", type);
		return elements;
	}
	
	/**
	 * Collects inheritable properties of all ancestors that no nearer element, this one included,
	 * redefines by name: first the parent's inherited list, then the parent's own inheritable
	 * properties wrapped with the parent as source. Example, with ancestors using this method:
	 * this defines a; parent defines a, b (inheritable) and c (not); grandparent defines b and d
	 * (inheritable). The parent's list is [d], and the result is [d, b from parent].
	 */
	@jsMethod
	public List<IPVInheritedProperty> getInheritedPropertyList() {
		Set<String> names = new HashSet<String>();
		for (IPVProperty property : this.getPropertyList()) {
			names.add(property.getName());
		}
		List<IPVInheritedProperty> properties = new ArrayList<IPVInheritedProperty>();
		IPVElement parent = this.getParent();
		if (parent != null) {
			for (IPVInheritedProperty property : parent.getInheritedPropertyList()) {
				if (!names.contains(property.getName())) {
					properties.add(property);
				}
			}
			for (IPVProperty property : parent.getPropertyList()) {
				if (!names.contains(property.getName()) && property.isInheritable()) {
					InheritedProperty iproperty = new InheritedProperty(property, parent);
					properties.add(iproperty);
				}
			}
			return properties;
		}
		return properties;
	}

	@jsMethod
	public String getDesc(String mimetype) {
		// Each accessor wraps the current list in a new MimeDescContainer, so nothing is cached
		// and later list changes show on the next call.
		return new MimeDescContainer(this.getDescList()).get(mimetype);
	}

	@jsMethod
	public String getDesc(String lang, String mimetype) {
		return new MimeDescContainer(this.getDescList()).get(lang, mimetype);
	}

	@jsMethod
	public String getText() {
		return new MimeDescContainer(this.getDescList()).getText();
	}

	@jsMethod
	public String getText(String lang) {
		return new MimeDescContainer(this.getDescList()).getText(lang);
	}
	
	@jsMethod
	public String getVName() {
		// Same lookups as the description accessors, applied to the VName list.
		return new MimeDescContainer(this.getVNameList()).getText();
	}

	@jsMethod
	public String getVName(String lang, String mimetype) {
		return new MimeDescContainer(this.getVNameList()).get(lang, mimetype);
	}

	@jsMethod
	public String getVName(String lang) {
		return new MimeDescContainer(this.getVNameList()).getText(lang);
	}

}
