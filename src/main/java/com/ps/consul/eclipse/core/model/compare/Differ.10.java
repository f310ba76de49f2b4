package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Builds trees of diff actions between two versions of relations and properties. Each list is
 * matched by ID into right-only, left-only and shared entries, and each action's doit later
 * applies the change to the object that op.change returns for the left parent.
 */
public class Differ {

    /**
     * Collects the differences of the target, property and description lists of two relations.
     */
    protected List<IDiffAction> diffReferences(IPVRelation left, IPVRelation right) {
        // Stays null unless a block finds a difference, so the method returns null, not an empty
        // list, when the relations match. Callers must check for null, as the item-level checks
        // below do.
        List<IDiffAction> diffs = null;

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_TARGET_LIST_CHANGED, left,
                    right) {
            };
            // DiffList splits the two target lists by ID into entries only on the right, only on
            // the left, and on both sides.
            DiffList<IPVTarget> listdiffs = new DiffList<>(left.getTargetList(), right.getTargetList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    // item is the object the right relation holds under this ID. The insertion
                    // loop in doit relies on finding that same instance, compared by identity, in
                    // parentright's target list.
                    final IPVTarget item = right.getTargetWithID(id);

                    container.add(new ListDiffAction(DifferConstants.RELATION_TARGET_LIST_TARGET_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Runs before op.change(parentleft), so the changed relation is taken
                            // after ensureExistence has acted on the left parent.
                            Differ.this.ensureExistence(op, parentleft);

                            // op.change must return a Relation for a relation argument, or this
                            // cast fails. The factory casts further down also need parentleft to
                            // be a Relation and not only an IPVRelation.
                            Relation change = (Relation) op.change(parentleft);

                            // The added and removed actions share one body. A non-null right item
                            // is copied into the changed left parent, and otherwise the left item
                            // is removed from it.
                            if (right != null) {
                                // The new target is built by the left parent's factory from the
                                // right target, so the right model's object is never inserted into
                                // the left one.
                                IPVTarget toadd = ((Relation) parentleft).getFactory()
                                    .newTarget((IPVTarget) right);
                                IPVTarget prev = null;
                                IPVTarget cur = null;

                                // insert after the last preceding target that already exists on the changed side
                                for (Iterator<IPVTarget> idx = ((IPVRelation) parentright).getTargetList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasTargetWithID(cur.getID())) {
                                        prev = change.getTargetWithID(cur.getID());
                                    }
                                }

                                // prev belongs to the changed relation, found through
                                // getTargetWithID on change, not to either input relation.
                                change.addTarget(toadd, prev);
                            } else {
                                // When only the left item is present, a copy from the left
                                // parent's factory is passed to replaceValue before the original
                                // is removed from the changed relation.
                                IPVTarget newLeft = ((Relation) parentleft).getFactory().newTarget((IPVTarget) left);
                                replaceValue(left, newLeft);
                                change.remTarget((IPVTarget) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVTarget item = left.getTargetWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_TARGET_LIST_TARGET_REMOVED, item, null,
                            left, right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Unlike the added action, this body does not call ensureExistence
                            // before op.change.
                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVTarget toadd = ((Relation) parentleft).getFactory()
                                    .newTarget((IPVTarget) right);
                                IPVTarget prev = null;
                                IPVTarget cur = null;

                                for (Iterator<IPVTarget> idx = ((IPVRelation) parentright).getTargetList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasTargetWithID(cur.getID())) {
                                        prev = change.getTargetWithID(cur.getID());
                                    }
                                }

                                change.addTarget(toadd, prev);
                            } else {
                                IPVTarget newLeft = ((Relation) parentleft).getFactory().newTarget((IPVTarget) left);
                                replaceValue(left, newLeft);
                                change.remTarget((IPVTarget) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasInBoth()) {
                // Only the common sublists are compared, so an added or removed target alone never
                // produces an order action. Example: left [a, b, c] and right [a, x, b, c] both
                // give [a, b, c], so nothing is reordered. Left [a, b] and right [b, a] do produce
                // one.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.RELATION_TARGET_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            Differ.this.ensureExistence(op, left);

                            Relation change = (Relation) op.change(left);

                            // Walks the right list and removes and re-adds every target the
                            // changed side also has. Targets found only on the changed side are
                            // not touched, and right-only targets are skipped because move is
                            // null.
                            for (IPVTarget item : ((IPVRelation) right).getTargetList()) {
                                IPVTarget move = change.getTargetWithID(item.getID());

                                if (move != null) {
                                    change.remTarget(move);
                                    change.addTarget(move);
                                }
                            }
                        }
                    });
                }

                // Each target present on both sides is diffed recursively. A changed container is
                // attached only when that diff returns a non-null, non-empty list, so unchanged
                // targets leave no entry.
                for (ID id : listdiffs.getBoth()) {
                    IPVTarget itemleft = left.getTargetWithID(id);
                    IPVTarget itemright = right.getTargetWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.RELATION_TARGET_LIST_TARGET_CHANGED, itemleft, itemright) {
                        };

                        {
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            // Empty containers are dropped, so a list with no differences adds nothing to the
            // result.
            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_PROPERTY_LIST_CHANGED,
                    left, right) {
            };
            DiffList<IPVProperty> listdiffs = new DiffList<>(left.getPropertyList(), right.getPropertyList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVProperty item = right.getPropertyWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_ADDED, null, item,
                            left, right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Differ.this.ensureExistence(op, parentleft);

                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVProperty toadd = ((Relation) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                                IPVProperty prev = null;
                                IPVProperty cur = null;

                                // Same identity-stopped walk as for targets. The new property goes
                                // after the last property preceding it in the right list that the
                                // changed side already has, and prev stays null if there is none.
                                for (Iterator<IPVProperty> idx = ((IPVRelation) parentright)
                                    .getPropertyList().iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasPropertyWithID(cur.getID())) {
                                        prev = change.getPropertyWithID(cur.getID());
                                    }
                                }

                                change.addProperty(toadd, prev);
                            } else {
                                IPVProperty newLeft = ((Relation) parentleft).getFactory()
                                    .newProperty((IPVProperty) left);
                                replaceValue(left, newLeft);
                                change.remProperty((IPVProperty) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVProperty item = left.getPropertyWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_REMOVED, item,
                            null, left, right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVProperty toadd = ((Relation) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                                IPVProperty prev = null;
                                IPVProperty cur = null;

                                for (Iterator<IPVProperty> idx = ((IPVRelation) parentright)
                                    .getPropertyList().iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasPropertyWithID(cur.getID())) {
                                        prev = change.getPropertyWithID(cur.getID());
                                    }
                                }

                                change.addProperty(toadd, prev);
                            } else {
                                IPVProperty newLeft = ((Relation) parentleft).getFactory()
                                    .newProperty((IPVProperty) left);
                                replaceValue(left, newLeft);
                                change.remProperty((IPVProperty) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasInBoth()) {
                // Compares only properties present on both sides, so adding or removing a property
                // does not by itself trigger reordering.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.RELATION_PROPERTY_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            Differ.this.ensureExistence(op, left);

                            Relation change = (Relation) op.change(left);

                            // Reorders by removing and re-adding each shared property while
                            // walking the right list. Properties missing from the changed side are
                            // skipped.
                            for (IPVProperty item : ((IPVRelation) right).getPropertyList()) {
                                IPVProperty move = change.getPropertyWithID(item.getID());

                                if (move != null) {
                                    change.remProperty(move);
                                    change.addProperty(move);
                                }
                            }
                        }
                    });
                }

                for (ID id : listdiffs.getBoth()) {
                    IPVProperty itemleft = left.getPropertyWithID(id);
                    IPVProperty itemright = right.getPropertyWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_CHANGED, itemleft, itemright) {
                        };

                        {
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_DESC_LIST_CHANGED, left,
                    right) {
            };
            // Description lists are checked for added, removed and changed entries only. No order
            // action is created for them.
            DiffList<IPVDesc> listdiffs = new DiffList<>(left.getDescList(), right.getDescList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVDesc item = right.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_DESC_LIST_DESC_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Differ.this.ensureExistence(op, parentleft);

                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVDesc toadd = ((Relation) parentleft).getFactory().newDesc((IPVDesc) right);
                                // Descriptions are appended with no position, and this block has
                                // no order action, so differences in description order are not
                                // reported.
                                change.addDesc(toadd);
                            } else {
                                IPVDesc newLeft = ((Relation) parentleft).getFactory().newDesc((IPVDesc) left);
                                replaceValue(left, newLeft);
                                change.remDesc((IPVDesc) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVDesc item = left.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_DESC_LIST_DESC_REMOVED, item, null, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVDesc toadd = ((Relation) parentleft).getFactory().newDesc((IPVDesc) right);
                                change.addDesc(toadd);
                            } else {
                                IPVDesc newLeft = ((Relation) parentleft).getFactory().newDesc((IPVDesc) left);
                                replaceValue(left, newLeft);
                                change.remDesc((IPVDesc) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasInBoth()) {
                for (ID id : listdiffs.getBoth()) {
                    IPVDesc itemleft = left.getDescWithID(id);
                    IPVDesc itemright = right.getDescWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.RELATION_DESC_LIST_DESC_CHANGED, itemleft, itemright) {
                        };

                        {
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        // Null when none of the three blocks found a difference. Otherwise it holds up to three
        // containers in the order targets, properties, descriptions.
        return diffs;
    }

    /**
     * Collects the differences of the value and description lists of two properties.
     */
    protected List<IDiffAction> diffReferences(IPVProperty left, IPVProperty right) {
        // Same contract as the relation variant: null when both the value list and the description
        // list match, and otherwise one container for each list that differs.
        List<IDiffAction> diffs = null;

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.PROPERTY_VALUE_LIST_CHANGED, left,
                    right) {
            };
            DiffList<IPVValue> listdiffs = new DiffList<>(left.getValueList(), right.getValueList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVValue item = right.getValueWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_VALUE_LIST_VALUE_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Differ.this.ensureExistence(op, parentleft);

                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                IPVValue toadd = ((Property) parentleft).getFactory().newValue((IPVValue) right);
                                IPVValue prev = null;
                                IPVValue cur = null;

                                // The new value goes after the last value before it in the right
                                // list that the changed property already has. Example: right [v1,
                                // v2, v3] and changed side [v1], adding v3. The loop ends at v3
                                // with prev = v1.
                                for (Iterator<IPVValue> idx = ((IPVProperty) parentright).getValueList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasValueWithID(cur.getID())) {
                                        prev = change.getValueWithID(cur.getID());
                                    }
                                }

                                change.addValue(toadd, prev);
                            } else {
                                IPVValue newLeft = ((Property) parentleft).getFactory().newValue((IPVValue) left);
                                replaceValue(left, newLeft);
                                change.remValue((IPVValue) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVValue item = left.getValueWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_VALUE_LIST_VALUE_REMOVED, item, null,
                            left, right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // The removed action casts the changed object to Property without
                            // calling ensureExistence first.
                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                IPVValue toadd = ((Property) parentleft).getFactory().newValue((IPVValue) right);
                                IPVValue prev = null;
                                IPVValue cur = null;

                                for (Iterator<IPVValue> idx = ((IPVProperty) parentright).getValueList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasValueWithID(cur.getID())) {
                                        prev = change.getValueWithID(cur.getID());
                                    }
                                }

                                change.addValue(toadd, prev);
                            } else {
                                IPVValue newLeft = ((Property) parentleft).getFactory().newValue((IPVValue) left);
                                replaceValue(left, newLeft);
                                change.remValue((IPVValue) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasInBoth()) {
                // Values present on only one side are left out of this comparison. Reordering is
                // created only when the shared values appear in a different sequence.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.PROPERTY_VALUE_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            Differ.this.ensureExistence(op, left);

                            Property change = (Property) op.change(left);

                            // Walks the right value list and removes and re-adds each shared value
                            // on the changed property. Values it does not have are skipped.
                            for (IPVValue item : ((IPVProperty) right).getValueList()) {
                                IPVValue move = change.getValueWithID(item.getID());

                                if (move != null) {
                                    change.remValue(move);
                                    change.addValue(move);
                                }
                            }
                        }
                    });
                }

                for (ID id : listdiffs.getBoth()) {
                    IPVValue itemleft = left.getValueWithID(id);
                    IPVValue itemright = right.getValueWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.PROPERTY_VALUE_LIST_VALUE_CHANGED, itemleft, itemright) {
                        };

                        {
                            // The recursive value diff may return null, and this method itself
                            // returns null when nothing differs, so both null and empty mean no
                            // change.
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.PROPERTY_DESC_LIST_CHANGED, left,
                    right) {
            };
            DiffList<IPVDesc> listdiffs = new DiffList<>(left.getDescList(), right.getDescList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVDesc item = right.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_DESC_LIST_DESC_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Differ.this.ensureExistence(op, parentleft);

                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                // Property descriptions are appended like relation descriptions,
                                // with no position taken from the right list.
                                IPVDesc toadd = ((Property) parentleft).getFactory().newDesc((IPVDesc) right);
                                change.addDesc(toadd);
                            } else {
                                IPVDesc newLeft = ((Property) parentleft).getFactory().newDesc((IPVDesc) left);
                                replaceValue(left, newLeft);
                                change.remDesc((IPVDesc) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVDesc item = left.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_DESC_LIST_DESC_REMOVED, item, null, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                IPVDesc toadd = ((Property) parentleft).getFactory().newDesc((IPVDesc) right);
                                change.addDesc(toadd);
                            } else {
                                IPVDesc newLeft = ((Property) parentleft).getFactory().newDesc((IPVDesc) left);
                                replaceValue(left, newLeft);
                                change.remDesc((IPVDesc) left);
                            }
                        }
                    });
                }
            }

            if (listdiffs.hasInBoth()) {
                for (ID id : listdiffs.getBoth()) {
                    IPVDesc itemleft = left.getDescWithID(id);
                    IPVDesc itemright = right.getDescWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.PROPERTY_DESC_LIST_DESC_CHANGED, itemleft, itemright) {
                        };

                        {
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        return diffs;
    }
}
