package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Computes merge actions between two models by matching list entries on their ID. Each list gets
 * its own container, which lands in the result only if it holds at least one child action.
 */
public class Differ {

    /**
     * Covers the property, desc, rest-set and element lists, in that order, and the result keeps
     * that order. Returns null, not an empty list, when none of the four lists differ, because
     * diffs is assigned only through add.
     */
    protected List<IDiffAction> diffReferences(IPVModel left, IPVModel right) {
        // Stays null until the first non-empty container is added.
        List<IDiffAction> diffs = null;
        // Check the PropertyList !
        DiffActionContainer container = new DiffActionContainer(DifferConstants.CONSULMODEL_PROPERTY_LIST_CHANGED, left, right) {
        };
        /* Show differences in all Lists. */
        // **** CHECK LISTS FOR ADDED OR REMOVED ITEMS ****
        DiffList<IPVProperty> listdiffs = new DiffList<>(left.getPropertyList(),
                right.getPropertyList());
        // **** ADDED - EXISTING ONLY IN RIGHT ****
        if (listdiffs.hasOnlyInRight()) {
            // These IDs exist only in the right list, so each becomes an action that carries the
            // right item and a null left item.
            for (ID id : listdiffs.getRight()) {
                IPVProperty item = (IPVProperty) right.getPropertyWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // The model-level merge operation is used directly as the target model,
                        // unlike the rest-set case, which first resolves a change copy through
                        // op.change.
                        ModelMergeOperation change = op;
                        // The branch follows which side is non-null, so this body copes with both
                        // an added and a removed item. The removed-item body below is the same
                        // code.
                        if (right != null) {
                            // The item merged into the left side is built by the left model's
                            // factory from the right item, rather than the right-hand instance
                            // being inserted.
                            IPVProperty toadd = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                            IPVProperty prev = null;
                            IPVProperty cur = null;
                            // Finds the anchor: the last property before the new one in the right
                            // list that already exists in the target. For example, with right list
                            // [A, B, X, C], target holding A and C, and X being added, A sets
                            // prev, B is skipped and the loop stops at X, so prev is A.
                            Iterator<IPVProperty> idx = ((IPVModel) parentright).getPropertyList().iterator();
                            // The stop test compares by reference, so right must be the very
                            // instance held in parentright's list. Otherwise the loop runs to the
                            // end and prev becomes the last matching property in the whole list.
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasPropertyWithID(cur.getID())) {
                                    prev = change.getPropertyWithID(cur.getID());
                                }
                            }
                            // prev is null when no earlier sibling exists in the target, such as
                            // when the new item comes first in the right list.
                            change.addProperty(toadd, prev);
                        } else {
                            // The else branch runs when the action holds only a left item, meaning
                            // the item is dropped from the target.
                            IPVProperty newLeft = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) left);
                            // A factory copy of the left item is passed to replaceValue before the
                            // original is removed from the target.
                            replaceValue(left, newLeft);
                            change.remProperty((IPVProperty) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs.hasOnlyInLeft()) {
            for (ID id : listdiffs.getLeft()) {
                IPVProperty item = (IPVProperty) left.getPropertyWithID(id);
                // IDs here exist only in the left list, so the action carries the left item and a
                // null right item, which sends doit into the removal branch.
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVProperty toadd = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                            IPVProperty prev = null;
                            IPVProperty cur = null;
                            Iterator<IPVProperty> idx = ((IPVModel) parentright).getPropertyList().iterator();
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasPropertyWithID(cur.getID())) {
                                    prev = change.getPropertyWithID(cur.getID());
                                }
                            }
                            change.addProperty(toadd, prev);
                        } else {
                            IPVProperty newLeft = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) left);
                            replaceValue(left, newLeft);
                            change.remProperty((IPVProperty) left);
                        }
                    }
                });
            }
        }
        // **** CHECK ORDER & CHANGED ITEMS for ITEMS IN BOTH .... ****
        if (listdiffs.hasInBoth()) {
            // **** ORDER CHECK ****
            if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                // However the list has different order !
                container.add(new OrderDiffAction(DifferConstants.CONSULMODEL_PROPERTY_LIST_ORDER, left, right,
                        listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                    // Runs only when the shared IDs appear in a different order on the two sides.
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                        ModelMergeOperation change = op;
                        // Each property found in the target is removed and re-added at the end, in
                        // right-list order. For example, target [A, B, C] and right list [C, A]
                        // give [A, B, C], then [B, C, A]. Shared items end up in right order, and
                        // target-only items stay in front.
                        for (IPVProperty item : ((IPVModel) right).getPropertyList()) {
                            IPVProperty move = change.getPropertyWithID((item.getID()));
                            // An ID from the right list that is not in the target is skipped, so
                            // the reordering never adds items.
                            if (move != null) {
                                change.remProperty(move);
                                change.addProperty(move);
                            }
                        }
                    }
                });
            }
            // **** CHANGED - CHECK ITEMS IN BOTH LISTS ****
            for (ID id : listdiffs.getBoth()) {
                // Both lookups succeed because the ID came from the set shared by the two lists.
                IPVProperty itemleft = (IPVProperty) left.getPropertyWithID(id);
                IPVProperty itemright = (IPVProperty) right.getPropertyWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_CHANGED, itemleft,
                        itemright) {
                };
                // Compares the two items' own content through the matching diff overload. A null
                // or empty result means unchanged.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                // The per-item container is attached only when it has children, so unchanged items
                // leave no trace in the tree.
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        // An empty container is dropped, so a list with no differences adds nothing to the result.
        if (!container.getChildDiffActions().isEmpty()) {
            diffs = add(diffs, container);
        }
        // Check the DescList !
        container = new DiffActionContainer(DifferConstants.CONSULMODEL_DESC_LIST_CHANGED, left, right) {
        };
        /* Show differences in all Lists. */
        // **** CHECK LISTS FOR ADDED OR REMOVED ITEMS ****
        DiffList<IPVDesc> listdiffs1 = new DiffList<>(left.getDescList(), right.getDescList());
        // **** ADDED - EXISTING ONLY IN RIGHT ****
        if (listdiffs1.hasOnlyInRight()) {
            // Desc entries get no order check, so an added desc is appended without an anchor.
            for (ID id : listdiffs1.getRight()) {
                IPVDesc item = (IPVDesc) right.getDescWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_DESC_LIST_DESC_ADDED, null, item, left, right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            // As with properties, the left model's factory builds the copy that
                            // gets merged.
                            IPVDesc toadd = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) right);
                            change.addDesc(toadd);
                        } else {
                            IPVDesc newLeft = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) left);
                            replaceValue(left, newLeft);
                            change.remDesc((IPVDesc) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs1.hasOnlyInLeft()) {
            for (ID id : listdiffs1.getLeft()) {
                IPVDesc item = (IPVDesc) left.getDescWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_DESC_LIST_DESC_REMOVED, item, null, left, right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVDesc toadd = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) right);
                            change.addDesc(toadd);
                        } else {
                            IPVDesc newLeft = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) left);
                            replaceValue(left, newLeft);
                            change.remDesc((IPVDesc) left);
                        }
                    }
                });
            }
        }
        // **** CHECK ITEMS FOR ITEMS IN BOTH .... ****
        if (listdiffs1.hasInBoth()) {
            // **** CHANGED - CHECK ITEMS IN BOTH LISTS ****
            for (ID id : listdiffs1.getBoth()) {
                IPVDesc itemleft = (IPVDesc) left.getDescWithID(id);
                IPVDesc itemright = (IPVDesc) right.getDescWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_DESC_LIST_DESC_CHANGED, itemleft,
                        itemright) {
                };
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        // Same rule as for properties: the desc container is kept only when it has children.
        if (!container.getChildDiffActions().isEmpty()) {
            diffs = add(diffs, container);
        }
        // Check the RestSetList !
        container = new DiffActionContainer(DifferConstants.CONSULMODEL_RESTSET_LIST_CHANGED, left, right) {
        };
        /* Show differences in all Lists. */
        // **** CHECK LISTS FOR ADDED OR REMOVED ITEMS ****
        DiffList<IPVRestSet> listdiffs2 = new DiffList<>(left.getRestSetList(),
                right.getRestSetList());
        // **** ADDED - EXISTING ONLY IN RIGHT ****
        if (listdiffs2.hasOnlyInRight()) {
            // Rest sets are appended without an anchor and get no order check.
            for (ID id : listdiffs2.getRight()) {
                IPVRestSet item = (IPVRestSet) right.getRestSetWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVRestSet toadd = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) right);
                            change.addRestSet(toadd);
                        } else {
                            IPVRestSet newLeft = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) left);
                            replaceValue(left, newLeft);
                            change.remRestSet((IPVRestSet) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs2.hasOnlyInLeft()) {
            for (ID id : listdiffs2.getLeft()) {
                IPVRestSet item = (IPVRestSet) left.getRestSetWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVRestSet toadd = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) right);
                            change.addRestSet(toadd);
                        } else {
                            IPVRestSet newLeft = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) left);
                            replaceValue(left, newLeft);
                            change.remRestSet((IPVRestSet) left);
                        }
                    }
                });
            }
        }
        // **** CHECK CHANGED ITEMS for ITEMS IN BOTH .... ****
        if (listdiffs2.hasInBoth()) {
            // **** CHANGED - CHECK ITEMS IN BOTH LISTS ****
            for (ID id : listdiffs2.getBoth()) {
                IPVRestSet itemleft = (IPVRestSet) left.getRestSetWithID(id);
                IPVRestSet itemright = (IPVRestSet) right.getRestSetWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED, itemleft,
                        itemright) {
                };
                // A rest set's own restriction list is covered by the diff overload, which can
                // lead into the rest-set version of diffReferences below.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        if (!container.getChildDiffActions().isEmpty()) {
            diffs = add(diffs, container);
        }
        // Check the ElementList !
        container = new DiffActionContainer(DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED, left, right) {
        };
        /* Show differences in all Lists. */
        // **** CHECK LISTS FOR ADDED OR REMOVED ITEMS ****
        DiffList<IPVElement> listdiffs3 = new DiffList<>(left.getElementList(),
                right.getElementList());
        // **** ADDED - EXISTING ONLY IN RIGHT ****
        if (listdiffs3.hasOnlyInRight()) {
            // Elements are appended without an anchor and get no order check.
            for (ID id : listdiffs3.getRight()) {
                IPVElement item = (IPVElement) right.getElementWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVElement toadd = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) right);
                            change.addElement(toadd);
                        } else {
                            IPVElement newLeft = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) left);
                            replaceValue(left, newLeft);
                            change.remElement((IPVElement) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs3.hasOnlyInLeft()) {
            for (ID id : listdiffs3.getLeft()) {
                IPVElement item = (IPVElement) left.getElementWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            IPVElement toadd = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) right);
                            change.addElement(toadd);
                        } else {
                            IPVElement newLeft = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) left);
                            replaceValue(left, newLeft);
                            change.remElement((IPVElement) left);
                        }
                    }
                });
            }
        }
        // **** CHECK CHANGED ITEMS for ITEMS IN BOTH .... ****
        if (listdiffs3.hasInBoth()) {
            // **** CHANGED - CHECK ITEMS IN BOTH LISTS ****
            for (ID id : listdiffs3.getBoth()) {
                IPVElement itemleft = (IPVElement) left.getElementWithID(id);
                IPVElement itemright = (IPVElement) right.getElementWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED, itemleft,
                        itemright) {
                };
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        if (!container.getChildDiffActions().isEmpty()) {
            diffs = add(diffs, container);
        }
        // May be null, as described at the top of this method.
        return diffs;
    }

    /**
     * Handles the restriction list of one rest set. It follows the model version, but resolves a
     * change copy of the left rest set instead of writing to the operation itself.
     */
    protected List<IDiffAction> diffReferences(IPVRestSet left, IPVRestSet right) {
        // Stays null unless the restriction container ends up with at least one child.
        List<IDiffAction> diffs = null;
        // Check the RestrictionList !
        DiffActionContainer container = new DiffActionContainer(DifferConstants.RESTSET_RESTRICTION_LIST_CHANGED, left, right) {
        };
        /* Show differences in all Lists. */
        // **** CHECK LISTS FOR ADDED OR REMOVED ITEMS ****
        DiffList<IPVRestriction> listdiffs = new DiffList<>(left.getRestrictionList(),
                right.getRestrictionList());
        // **** ADDED - EXISTING ONLY IN RIGHT ****
        if (listdiffs.hasOnlyInRight()) {
            for (ID id : listdiffs.getRight()) {
                IPVRestriction item = (IPVRestriction) right.getRestrictionWithID(id);
                container.add(new ListDiffAction(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // The left rest set must exist in the merge target before a change copy of
                        // it can be fetched.
                        Differ.this.ensureExistence(op, (IPVRestSet) parentleft);
                        // Restrictions are added to and removed from this change copy, not from
                        // parentleft directly.
                        RestSet change = (RestSet) op.change(parentleft);
                        if (right != null) {
                            // The copy is built by the left rest set's factory.
                            IPVRestriction toadd = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) right);
                            IPVRestriction prev = null;
                            IPVRestriction cur = null;
                            Iterator<IPVRestriction> idx = ((IPVRestSet) parentright).getRestrictionList().iterator();
                            // Same anchor search as for properties. The reference comparison
                            // requires right to be the instance held in parentright's restriction
                            // list.
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasRestrictionWithID(cur.getID())) {
                                    prev = change.getRestrictionWithID(cur.getID());
                                }
                            }
                            // A null prev is passed when no earlier restriction from the right
                            // list exists in the change copy.
                            change.addRestriction(toadd, prev);
                        } else {
                            IPVRestriction newLeft = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) left);
                            replaceValue(left, newLeft);
                            change.remRestriction((IPVRestriction) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs.hasOnlyInLeft()) {
            for (ID id : listdiffs.getLeft()) {
                IPVRestriction item = (IPVRestriction) left.getRestrictionWithID(id);
                container.add(new ListDiffAction(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // The target restrictions are taken from the change copy of the left rest
                        // set.
                        RestSet change = (RestSet) op.change(parentleft);
                        if (right != null) {
                            IPVRestriction toadd = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) right);
                            IPVRestriction prev = null;
                            IPVRestriction cur = null;
                            Iterator<IPVRestriction> idx = ((IPVRestSet) parentright).getRestrictionList().iterator();
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasRestrictionWithID(cur.getID())) {
                                    prev = change.getRestrictionWithID(cur.getID());
                                }
                            }
                            change.addRestriction(toadd, prev);
                        } else {
                            IPVRestriction newLeft = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) left);
                            replaceValue(left, newLeft);
                            change.remRestriction((IPVRestriction) left);
                        }
                    }
                });
            }
        }
        // **** CHECK ORDER & CHANGED ITEMS for ITEMS IN BOTH .... ****
        if (listdiffs.hasInBoth()) {
            // **** ORDER CHECK ****
            if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                // However the list has different order !
                container.add(new OrderDiffAction(DifferConstants.RESTSET_RESTRICTION_LIST_ORDER, left, right,
                        listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                        // The rest set must exist in the merge target before its restrictions can
                        // be reordered.
                        Differ.this.ensureExistence(op, (IPVRestSet) left);
                        RestSet change = (RestSet) op.change(left);
                        // Moves each shared restriction to the end in right-list order, as in the
                        // property order action. Restrictions not on the right side stay in front.
                        for (IPVRestriction item : ((IPVRestSet) right).getRestrictionList()) {
                            IPVRestriction move = change.getRestrictionWithID((item.getID()));
                            if (move != null) {
                                change.remRestriction(move);
                                change.addRestriction(move);
                            }
                        }
                    }
                });
            }
            // **** CHANGED - CHECK ITEMS IN BOTH LISTS ****
            for (ID id : listdiffs.getBoth()) {
                IPVRestriction itemleft = (IPVRestriction) left.getRestrictionWithID(id);
                IPVRestriction itemright = (IPVRestriction) right.getRestrictionWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_CHANGED,
                        itemleft, itemright) {
                };
                // Each restriction found on both sides is diffed on its own content and wrapped
                // only when it differs.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        if (!container.getChildDiffActions().isEmpty()) {
            diffs = add(diffs, container);
        }
        // Null when the restriction lists match in content and in the order of shared IDs.
        return diffs;
    }

}
