package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class Differ {

	/**
	 * Compares the referenced objects. Compares the scripts, properties and
     * descriptions of the restrictions.
     * 
	 * @param left The restriction to compare.
     * @param right The restriction to compare.
	 * @return The found differences.
	 */
	@SuppressWarnings("unchecked")
	protected List<IDiffAction> diffReferences(final IPVRestriction left, final IPVRestriction right) {
		// Stays null when no section yields a difference, so callers get null rather than an empty
		// list; add() receives null on its first call.
		List<IDiffAction> diffs = null;
        
        // Compare the scripts of the restrictions.
        DiffActionContainer container = new DiffActionContainer(DifferConstants.RESTRICTION_SCRIPT_LIST_CHANGED, left, right) { };
		// DiffList splits the two script lists by ID into IDs only in the right, only in the left,
		// and in both.
		DiffList<IPVScript> listdiffs = new DiffList<IPVScript>(left.getScriptList(),right.getScriptList());
		
		if (listdiffs.hasOnlyInRight()) {
			for (ID id : listdiffs.getRight()) {
				final IPVScript item = right.getScriptWithID(id);
				container.add(new ListDiffAction(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Only the "added" actions call ensureExistence on the left parent before
						// requesting a change copy; the "removed" actions go straight to
						// op.change.
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						// doit serves both merge directions: with a right item, a factory copy of
						// it is added to the left restriction; otherwise the left item is handed
						// to replaceValue with its factory copy and then removed.
						if (right != null) {	
							IPVScript toadd = ((Restriction) parentleft).getFactory().newScript((IPVScript)right);
							change.addScript(toadd);
						}
						else {
							IPVScript newLeft = ((Restriction) parentleft).getFactory().newScript((IPVScript)left);
							replaceValue(left, newLeft);
							change.remScript((IPVScript)left);
						}
					}
				});
			}
		}
		if (listdiffs.hasOnlyInLeft()) {
			for (ID id : listdiffs.getLeft()) {
				final IPVScript item = left.getScriptWithID(id);
				container.add(new ListDiffAction(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {
							IPVScript toadd = ((Restriction) parentleft).getFactory().newScript((IPVScript)right);
							change.addScript(toadd);
						}
						else {
							IPVScript newLeft = ((Restriction) parentleft).getFactory().newScript((IPVScript)left);
							replaceValue(left, newLeft);
							change.remScript((IPVScript)left);
						}						
					}
				});
			}
		}
		// Scripts get no order action, unlike properties; for shared IDs only their contents are
		// compared.
		if (listdiffs.hasInBoth()) {
			for (ID id : listdiffs.getBoth()) {
				IPVScript itemleft = left.getScriptWithID(id);
				IPVScript itemright = right.getScriptWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_CHANGED, itemleft, itemright) { };
				// diff may return null or an empty list; the per-item container is attached only
				// when it has children.
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		// A section container with no children is dropped, so unchanged sections add nothing.
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}
		
		// Compare the properties of the restrictions.
		DiffActionContainer container1 = new DiffActionContainer(DifferConstants.RESTRICTION_PROPERTY_LIST_CHANGED, left, right) { };
		DiffList<IPVProperty> listdiffs1 = new DiffList<IPVProperty>(left.getPropertyList(),right.getPropertyList());
		
		if (listdiffs1.hasOnlyInRight()) {
			for (ID id : listdiffs1.getRight()) {
				final IPVProperty item = right.getPropertyWithID(id);
				container1.add(new ListDiffAction(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {	
							IPVProperty toadd = ((Restriction) parentleft).getFactory().newProperty((IPVProperty)right);
							IPVProperty prev = null;
							IPVProperty cur = null;
							// Walks the right parent's properties up to and including the item
							// being added; prev ends as the last of them that the changed left
							// restriction already holds, or null if none. E.g. right [A,B,C], left
							// holding A and C, adding B: A sets prev, B stops the loop, so B goes
							// to addProperty with A as anchor.
							Iterator<IPVProperty> idx = ((IPVRestriction) parentright).getPropertyList().iterator();
							// Compares by identity, so right must be the same instance held in
							// parentright's list, or the walk runs to the end.
							while (idx.hasNext() && cur != right) {
								cur = idx.next();
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							change.addProperty(toadd,prev);
						}
						else {
							IPVProperty newLeft = ((Restriction) parentleft).getFactory().newProperty((IPVProperty)left);
							replaceValue(left, newLeft);
							change.remProperty((IPVProperty)left);
						}
					}
				});
			}
		}
		if (listdiffs1.hasOnlyInLeft()) {
			for (ID id : listdiffs1.getLeft()) {
				final IPVProperty item = left.getPropertyWithID(id);
				container1.add(new ListDiffAction(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {
							IPVProperty toadd = ((Restriction) parentleft).getFactory().newProperty((IPVProperty)right);
							IPVProperty prev = null;
							IPVProperty cur = null;
							Iterator<IPVProperty> idx = ((IPVRestriction) parentright).getPropertyList().iterator();
							while (idx.hasNext() && cur != right) {
								cur = idx.next();
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							change.addProperty(toadd,prev);
						}
						else {
							IPVProperty newLeft = ((Restriction) parentleft).getFactory().newProperty((IPVProperty)left);
							replaceValue(left, newLeft);
							change.remProperty((IPVProperty)left);
						}						
					}
				});
			}
		}
		if (listdiffs1.hasInBoth()) {
			// An order action is recorded only when the IDs common to both sides appear in a
			// different order.
			if (!listdiffs1.getCommonLeftList().equals(listdiffs1.getCommonRightList())) {
				container1.add(new OrderDiffAction(DifferConstants.RESTRICTION_PROPERTY_LIST_ORDER,left,right,listdiffs1.getCommonLeftList(),listdiffs1.getCommonRightList()) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) throws CoreException {
						Differ.this.ensureExistence(op, left);
						Restriction change = (Restriction) op.change(left);
						// Each left property with a right counterpart is removed and re-added,
						// following the right list's order; right properties absent from the left
						// give null and are skipped.
						for (IPVProperty item : ((IPVRestriction)right).getPropertyList()) {
							IPVProperty move = change.getPropertyWithID(item.getID());
							if (move != null) {
								change.remProperty(move);
								change.addProperty(move);
							}
						}
					}					
				});
			}
			// Per-property content differences are collected independently of the order action
			// above.
			for (ID id : listdiffs1.getBoth()) {		
				IPVProperty itemleft = left.getPropertyWithID(id);
				IPVProperty itemright = right.getPropertyWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_CHANGED, itemleft, itemright) { };
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container1.add(changeContainer);
				}
			}
		}
		if (!container1.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container1);
		}
		
		// Compare the descriptions of the restrictions.
		DiffActionContainer container2 = new DiffActionContainer(DifferConstants.RESTRICTION_DESC_LIST_CHANGED, left, right) { };
		DiffList<IPVDesc> listdiffs2 = new DiffList<IPVDesc>(left.getDescList(),right.getDescList());
		
		if (listdiffs2.hasOnlyInRight()) {
			for (ID id : listdiffs2.getRight()) {
				final IPVDesc item = right.getDescWithID(id);
				container2.add(new ListDiffAction(DifferConstants.RESTRICTION_DESC_LIST_DESC_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {	
							IPVDesc toadd = ((Restriction) parentleft).getFactory().newDesc((IPVDesc)right);
							change.addDesc(toadd);
						}
						else {
							IPVDesc newLeft = ((Restriction) parentleft).getFactory().newDesc((IPVDesc)left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc)left);
						}
					}
				});
			}
		}
		if (listdiffs2.hasOnlyInLeft()) {
			for (ID id : listdiffs2.getLeft()) {
				final IPVDesc item = left.getDescWithID(id);
				container2.add(new ListDiffAction(DifferConstants.RESTRICTION_DESC_LIST_DESC_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {
							IPVDesc toadd = ((Restriction) parentleft).getFactory().newDesc((IPVDesc)right);
							change.addDesc(toadd);
						}
						else {
							IPVDesc newLeft = ((Restriction) parentleft).getFactory().newDesc((IPVDesc)left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc)left);
						}						
					}
				});
			}
		}
		if (listdiffs2.hasInBoth()) {
			for (ID id : listdiffs2.getBoth()) {
				IPVDesc itemleft = left.getDescWithID(id);
				IPVDesc itemright = right.getDescWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTRICTION_DESC_LIST_DESC_CHANGED, itemleft, itemright) { };
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container2.add(changeContainer);
				}
			}
		}
		if (!container2.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container2);
		}
		
		return diffs;
	}
}
