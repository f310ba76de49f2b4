package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * An object used to find difference between two Model elements.
 */
public class Differ {

	/**
	 * Builds the diff actions between two elements across four child lists in a fixed order:
	 * relations, properties, vnames and descriptions. Each list gets one container, and the
	 * container is added only if it has children. Only the property list also tracks a change of
	 * order among shared items.
	 */
	protected List<IDiffAction> diffReferences(IPVElement left, IPVElement right) {
		// Stays null if no list differs, so callers must treat null as "no differences".
		List<IDiffAction> diffs = null;
		// Compare Relations ////////////////////////////////////////////
		final DiffActionContainer container = new DiffActionContainer(DifferConstants.ELEMENT_RELATIONS_LIST_CHANGED,
				left, right) {
		};
		// Items are matched by ID, so an item whose ID changed counts as one removal plus one
		// addition.
		DiffList<IPVRelations> listdiffs = new DiffList<IPVRelations>(left.getRelationsList(), right.getRelationsList());
		if (listdiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = listdiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVRelations item = right.getRelationsWithID(id);
				// The added action carries a null left item and the right item as the value.
				container.add(new ListDiffAction(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED, null, item,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Only added actions ensure the left parent exists first, because a
						// removed item implies the left parent is already there.
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						// A non-null right item means the item is copied into the left parent.
						// Otherwise the left item is dropped.
						if (right != null) {
							// The copy comes from the left parent's factory, so the new item
							// belongs to the left model.
							IPVRelations toadd = ((Element) parentleft).getFactory().newRelations((IPVRelations) right);
							change.addRelations(toadd);
						} else {
							IPVRelations newLeft = ((Element) parentleft).getFactory().newRelations((IPVRelations) left);
							// The copy is made and passed to replaceValue before the left item is
							// removed from the change copy.
							replaceValue(left, newLeft);
							change.remRelations((IPVRelations) left);
						}
					}
				});
			}
		}
		if (listdiffs.hasOnlyInLeft()) {
			for (Iterator<ID> i = listdiffs.getLeft().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVRelations item = left.getRelationsWithID(id);
				container.add(new ListDiffAction(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED, item, null,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVRelations toadd = ((Element) parentleft).getFactory().newRelations((IPVRelations) right);
							change.addRelations(toadd);
						} else {
							IPVRelations newLeft = ((Element) parentleft).getFactory().newRelations((IPVRelations) left);
							replaceValue(left, newLeft);
							change.remRelations((IPVRelations) left);
						}
					}
				});
			}
		}
		// Items present on both sides become a nested container only when their own diff is
		// non-null and non-empty.
		if (listdiffs.hasInBoth()) {
			for (Iterator<ID> i = listdiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVRelations itemleft = left.getRelationsWithID(id);
				IPVRelations itemright = right.getRelationsWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_CHANGED,
						itemleft, itemright) {

				};
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}
		// Compare Properties //////////////////////////////////////////
		DiffActionContainer propertyContainer = new DiffActionContainer(DifferConstants.ELEMENT_PROPERTY_LIST_CHANGED,
				left, right) {
		};
		DiffList<IPVProperty> propertyDiffs = new DiffList<IPVProperty>(left.getPropertyList(), right.getPropertyList());
		if (propertyDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = propertyDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVProperty item = right.getPropertyWithID(id);
				propertyContainer.add(new ListDiffAction(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_ADDED, null,
						item, left, right) {

					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVProperty toadd = ((Element) parentleft).getFactory().newProperty((IPVProperty) right);
							// The insertion anchor is the nearest property before the added one in
							// the right parent that also exists in the left copy. For example,
							// with right [a, b, x, c] and left holding a and c, adding x gives
							// prev = a. If no earlier property exists on the left, prev stays
							// null.
							IPVProperty prev = null;
							IPVProperty cur = null;
							Iterator<IPVProperty> rightProps = ((IPVElement) parentright).getPropertyList().iterator();
							// The loop stops after reaching the added property itself, using an
							// identity check. This works only if right is the same instance held
							// in parentright's list; otherwise the loop runs through the whole
							// list.
							while (rightProps.hasNext() && (cur != right)) {
								cur = rightProps.next();
								// The added property is not in the change copy yet, so it never
								// becomes its own anchor.
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							change.addProperty(toadd, prev);
						} else {
							IPVProperty newLeft = ((Element) parentleft).getFactory().newProperty((IPVProperty) left);
							replaceValue(left, newLeft);
							change.remProperty((IPVProperty) left);
						}
					}
				});
			}
		}
		if (propertyDiffs.hasOnlyInLeft()) {
			for (Iterator<ID> i = propertyDiffs.getLeft().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVProperty item = left.getPropertyWithID(id);
				propertyContainer.add(new ListDiffAction(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_REMOVED, item,
						null, left, right) {

					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVProperty toadd = ((Element) parentleft).getFactory().newProperty((IPVProperty) right);
							// Same anchor search as the added case, for when this action is
							// applied with a right item present.
							IPVProperty prev = null;
							IPVProperty cur = null;
							Iterator<IPVProperty> rightProps = ((IPVElement) parentright).getPropertyList().iterator();
							while (rightProps.hasNext() && (cur != right)) {
								cur = rightProps.next();
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							change.addProperty(toadd, prev);
						} else {
							IPVProperty newLeft = ((Element) parentleft).getFactory().newProperty((IPVProperty) left);
							replaceValue(left, newLeft);
							change.remProperty((IPVProperty) left);
						}
					}
				});
			}
		}
		if (propertyDiffs.hasInBoth()) {
			// An order action is needed only when the shared properties appear in a different
			// order on each side. Additions and removals alone do not trigger it.
			if (!propertyDiffs.getCommonLeftList().equals(propertyDiffs.getCommonRightList())) {
				propertyContainer.add(new OrderDiffAction(DifferConstants.ELEMENT_PROPERTY_LIST_ORDER, left, right,
						propertyDiffs.getCommonLeftList(), propertyDiffs.getCommonRightList()) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) throws CoreException {
						// The left element may not exist yet, so it is ensured before it is
						// changed.
						Differ.this.ensureExistence(op, left);
						Element change = (Element) op.change(left);
						// Each shared property is removed and re-added in right-hand order.
						// Properties that exist only on the left are never moved.
						for (IPVProperty item : ((IPVElement) right).getPropertyList()) {
							IPVProperty move = change.getPropertyWithID(item.getID());
							// Right-hand properties missing from the left copy are skipped here.
							// Adding them is left to the added actions.
							if (move != null) {
								change.remProperty(move);
								change.addProperty(move);
							}
						}
					}
				});
			}
			// Each shared property is also diffed on its own, separately from any order change.
			for (Iterator<ID> i = propertyDiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVProperty itemleft = left.getPropertyWithID(id);
				IPVProperty itemright = right.getPropertyWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_CHANGED,
						itemleft, itemright) {

				};
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					propertyContainer.add(changeContainer);
				}
			}
		}
		if (!propertyContainer.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, propertyContainer);
		}

		// Compare VNames //////////////////////////////////////////
		DiffActionContainer vNameContainer = new DiffActionContainer(DifferConstants.ELEMENT_VNAME_LIST_CHANGED, left,
				right) {
		};
		DiffList<IPVVName> vNameDiffs = new DiffList<IPVVName>(left.getVNameList(), right.getVNameList());
		if (vNameDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = vNameDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVVName item = right.getVNameWithID(id);
				vNameContainer.add(new ListDiffAction(DifferConstants.ELEMENT_VNAME_LIST_VNAME_ADDED, null, item, left,
						right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVVName toadd = ((Element) parentleft).getFactory().newVName((IPVVName) right);
							change.addVName(toadd);
						} else {
							IPVVName newLeft = ((Element) parentleft).getFactory().newVName((IPVVName) left);
							replaceValue(left, newLeft);
							change.remVName((IPVVName) left);
						}
					}
				});
			}
		}
		if (vNameDiffs.hasOnlyInLeft()) {
			for (Iterator<ID> i = vNameDiffs.getLeft().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVVName item = left.getVNameWithID(id);
				// The removed action carries the left item and a null right item. It does not
				// ensure the parent exists.
				vNameContainer.add(new ListDiffAction(DifferConstants.ELEMENT_VNAME_LIST_VNAME_REMOVED, item, null,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVVName toadd = ((Element) parentleft).getFactory().newVName((IPVVName) right);
							change.addVName(toadd);
						} else {
							IPVVName newLeft = ((Element) parentleft).getFactory().newVName((IPVVName) left);
							replaceValue(left, newLeft);
							change.remVName((IPVVName) left);
						}
					}
				});
			}
		}
		if (vNameDiffs.hasInBoth()) {
			for (Iterator<ID> i = vNameDiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVVName itemleft = left.getVNameWithID(id);
				IPVVName itemright = right.getVNameWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_VNAME_LIST_VNAME_CHANGED,
						itemleft, itemright) {

				};
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					vNameContainer.add(changeContainer);
				}
			}
		}
		if (!vNameContainer.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, vNameContainer);
		}

		// Compare Descriptions //////////////////////////////////////////
		DiffActionContainer descContainer = new DiffActionContainer(DifferConstants.ELEMENT_DESC_LIST_CHANGED, left,
				right) {
		};
		// Descriptions follow the same added, removed and changed pattern as vnames, with no order
		// tracking.
		DiffList<IPVDesc> descDiffs = new DiffList<IPVDesc>(left.getDescList(), right.getDescList());
		if (descDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = descDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVDesc item = right.getDescWithID(id);
				descContainer.add(new ListDiffAction(DifferConstants.ELEMENT_DESC_LIST_DESC_ADDED, null, item, left,
						right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVDesc toadd = ((Element) parentleft).getFactory().newDesc((IPVDesc) right);
							change.addDesc(toadd);
						} else {
							IPVDesc newLeft = ((Element) parentleft).getFactory().newDesc((IPVDesc) left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc) left);
						}
					}
				});
			}
		}
		if (descDiffs.hasOnlyInLeft()) {
			for (Iterator<ID> i = descDiffs.getLeft().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVDesc item = left.getDescWithID(id);
				descContainer.add(new ListDiffAction(DifferConstants.ELEMENT_DESC_LIST_DESC_REMOVED, item, null, left,
						right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVDesc toadd = ((Element) parentleft).getFactory().newDesc((IPVDesc) right);
							change.addDesc(toadd);
						} else {
							IPVDesc newLeft = ((Element) parentleft).getFactory().newDesc((IPVDesc) left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc) left);
						}
					}
				});
			}
		}
		if (descDiffs.hasInBoth()) {
			for (Iterator<ID> i = descDiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVDesc itemleft = left.getDescWithID(id);
				IPVDesc itemright = right.getDescWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_DESC_LIST_DESC_CHANGED,
						itemleft, itemright) {

				};
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					descContainer.add(changeContainer);
				}
			}
		}
		if (!descContainer.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, descContainer);
		}

		// Returns null, or a list of up to four containers in the order relations, properties,
		// vnames, descriptions.
		return diffs;
	}

	/**
	 * Builds the diff actions between two relations groups from their single-relation lists. It
	 * follows the element version but has only one list and no order tracking. Returns null when
	 * nothing differs.
	 */
	protected List<IDiffAction> diffReferences(IPVRelations left, IPVRelations right) {
		List<IDiffAction> diffs = null;
		// Compare Relation ////////////////////////////////////////////
		final DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATIONS_RELATION_LIST_CHANGED,
				left, right) {
		};
		DiffList<IPVRelation> listdiffs = new DiffList<IPVRelation>(left.getRelationList(), right.getRelationList());
		if (listdiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = listdiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVRelation item = right.getRelationWithID(id);
				container.add(new ListDiffAction(DifferConstants.RELATIONS_RELATION_LIST_RELATION_ADDED, null, item,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						// The change copy and the factory come from the left parent, which must be
						// a Relations instance for the casts to hold.
						Relations change = (Relations) op.change(parentleft);
						if (right != null) {
							IPVRelation toadd = ((Relations) parentleft).getFactory().newRelation((IPVRelation) right);
							change.addRelation(toadd);
						} else {
							// As with elements, the copy goes to replaceValue before the left
							// relation is removed.
							IPVRelation newLeft = ((Relations) parentleft).getFactory().newRelation((IPVRelation) left);
							replaceValue(left, newLeft);
							change.remRelation((IPVRelation) left);
						}
					}
				});
			}
		}
		if (listdiffs.hasOnlyInLeft()) {
			for (Iterator<ID> i = listdiffs.getLeft().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVRelation item = left.getRelationWithID(id);
				container.add(new ListDiffAction(DifferConstants.RELATIONS_RELATION_LIST_RELATION_REMOVED, item, null,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Relations change = (Relations) op.change(parentleft);
						if (right != null) {
							IPVRelation toadd = ((Relations) parentleft).getFactory().newRelation((IPVRelation) right);
							change.addRelation(toadd);
						} else {
							IPVRelation newLeft = ((Relations) parentleft).getFactory().newRelation((IPVRelation) left);
							replaceValue(left, newLeft);
							change.remRelation((IPVRelation) left);
						}
					}
				});
			}
		}
		if (listdiffs.hasInBoth()) {
			for (Iterator<ID> i = listdiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVRelation itemleft = left.getRelationWithID(id);
				IPVRelation itemright = right.getRelationWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RELATIONS_RELATION_LIST_RELATION_CHANGED,
						itemleft, itemright) {

				};
				// Shared relations are diffed recursively. A null or empty result adds nothing to
				// the container.
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}
		return diffs;
	}

}
