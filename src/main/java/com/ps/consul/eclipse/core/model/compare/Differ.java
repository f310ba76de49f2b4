/*
 * Finds the differences between two corresponding model trees and turns each one into an action
 * that can later replay it into a ModelMergeOperation. For each entity kind a public diff joins
 * diffAttributes, which compares scalar attributes, with diffReferences, which matches child lists
 * by ID, reports added, removed and reordered children and recurses into children found on both
 * sides. Each action's doit first calls the matching ensureExistence, which climbs the parent
 * chain and adds a copy of any item the operation lacks, and then edits the object op.change
 * returns. Result lists may be null and are built with the add helpers, null meaning no
 * difference.
 */
package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.IPVMimeDesc;

/**
 * A differ is an utility that determines differences (and applies differences) between corresponding Consul model entities.
 * It is a singleton.
 * To get the singleton, use {@link Differ#getDefault()}
 *
 */

public class Differ {
	
	/**
	 * Shared instance handed out by getDefault. It is the only field, so every diff result depends
	 * only on its two arguments, and every applied action only on the operation passed to it.
	 */
	private static Differ m_Default=null;
	
	/**
	 * Get the Singleton.
	 */
	public static Differ getDefault() {
		// Created on the first call and reused afterwards, so all callers share one Differ;
		// because it keeps no per-call data, sharing it does not mix the results of separate
		// diffs.
		if (m_Default==null)
			m_Default=new Differ();
		return m_Default;
	}
	
	/**
	 * Util to add an element to list.
	 * This is useful to handle a null base list
	 */
	protected List<IDiffAction> add(List<IDiffAction> list,IDiffAction d) {
		// Null stands for "no differences yet" and is replaced by a fresh ArrayList only when the
		// first action arrives, so callers must keep the returned reference: diffs=add(diffs,a)
		// turns null into [a], while a list that already exists is extended in place.
		if (list==null)
			list=new ArrayList<IDiffAction>(); 
		list.add(d);
		return list;
	}

	/**
	 * Util to add all elements of a list to a list
	 * This is useful to handle a null base list or a null source list
	 */
	protected List<IDiffAction> add(List<IDiffAction> list, List<IDiffAction> diffs) {
		// A null source returns the base untouched, even a null base, so add(null,null) stays null
		// and the "no difference" meaning survives; with a null base and a source [x,y], a new
		// list [x,y] is built rather than reusing the source list.
		if (diffs==null)
			return list;
		if (list==null)
			list=new ArrayList<IDiffAction>(); 
		// When the base already exists it grows in place, so in diff the list returned by
		// diffAttributes is the same object that ends up also holding the actions from
		// diffReferences.
		list.addAll(diffs);
		return list;
	}

	/**
	 * Model overload of ensureExistence: it changes nothing and always returns false. Branches
	 * whose parent is a model do not recurse here; they use op itself as the changed model, and
	 * only the dispatching overload reaches this one, for a model argument.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVModel to) throws CoreException {
		boolean done=false;
		return done;
	}

	/**
	 * Compares the model's version, type and elements root ID. Version and type are read without a
	 * has-check and compared with equals on the left value, so both left values must be non-null;
	 * the root ID is optional. Every action built here throws when applied, so these differences
	 * can be reported but not merged.
	 */
	protected List<IDiffAction> diffAttributes(IPVModel left, IPVModel right) {
		List<IDiffAction> diffs=null;
		{	//VERSION
			// Unlike the optional attributes below, getVersion is read directly; a null left
			// version would fail at the equals call rather than count as absent.
			String leftVersion=left.getVersion();
			String rightVersion=right.getVersion();
			if (!leftVersion.equals(rightVersion)) {
				// AttrDiffAction carries the change kind, both old values, both owners and a
				// display label; each anonymous subclass supplies only doit, which decides how the
				// difference is applied.
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_VERSION_CHANGED,leftVersion,rightVersion,left,right,"Version") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The UnsupportedOperationException leaves doit before anything is written
						// to op, so applying this action never alters the merge result; the
						// exception propagates to whoever applies it.
						throw new UnsupportedOperationException("attribute version can not be changed");
					}
				});
			}
		}
		{	//TYPE
			// Same pattern as version: plain equals on the left value, a single changed kind, and
			// an action that refuses to be applied.
			String leftType=left.getType();
			String rightType=right.getType();
			if (!leftType.equals(rightType)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_TYPE_CHANGED,leftType,rightType,left,right,"Type") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// As with version, applying a type difference always throws; the model's
						// type cannot be merged through this action.
						throw new UnsupportedOperationException("attribute type can not be changed");
					}
				});
			}
		}
		{	//ELEMENTSROOTID
			// The has-check maps an absent root ID to null so one null test covers both cases.
			// Left absent and right R gives ADDED; left R and right absent gives REMOVED; R
			// against S gives CHANGED; both absent or both R gives no action.
			ID leftRootId=left.hasElementsRootID() ? left.getElementsRootID() : null;
			ID rightRootId=right.hasElementsRootID() ? right.getElementsRootID() : null;
			if ((leftRootId==null) && (rightRootId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_ADDED,leftRootId,rightRootId,left,right,"ElementsRootID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Added, removed and changed root IDs all refuse to apply in the same way.
						throw new UnsupportedOperationException("attribute elementsrootid can not be changed");
					}
				});
			} else if ((leftRootId!=null) && (rightRootId==null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_REMOVED,leftRootId,rightRootId,left,right,"ElementsRootID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						throw new UnsupportedOperationException("attribute elementsrootid can not be changed");
					}
				});
			} else if ((leftRootId!=null) && (!leftRootId.equals(rightRootId))) {
				// Reached only with both IDs present, because the two earlier branches took every
				// case where exactly one side is null; ID.equals then decides whether they differ.
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_CHANGED,leftRootId,rightRootId,left,right,"ElementsRootID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						throw new UnsupportedOperationException("attribute elementsrootid can not be changed");
					}
				});
			}
		}
		
		// Null when version, type and root ID all match.
		return diffs;
	}

	/**
	 * Adds a copy of a rest set the operation lacks; op.getInstance(to) returning null is the
	 * trigger. `to` must be a RestSet, since its factory is reached through that cast. Only a
	 * model parent is handled: op itself stands for the changed model, so the copy goes straight
	 * in through addRestSet with no sibling anchor. Returns true only when something was added; an
	 * existing counterpart or any other parent kind gives false.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVRestSet to) throws CoreException {
		boolean done=false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			// The factory copy is built before the parent kind is checked, so it is made even when
			// no branch ends up using it.
			IPVRestSet toadd=((RestSet)to).getFactory().newRestSet(to);
			if (parentTo instanceof IPVModel) {
				ModelMergeOperation parentChange=op;
				// No recursion is needed: the model level is op itself, so a rest set is the top
				// of every ensureExistence chain that climbs through one, such as from a
				// restriction.
				parentChange.addRestSet(toadd);
				done=true;
			}
		}
		// True tells a restriction's ensureExistence that the rest set was added during this call,
		// so it does not insert the restriction separately.
		return done;
	}

	/**
	 * Compares the rest set's optional restriction ID and its boolean constraint flag, appending
	 * at most one action for each, restriction ID first.
	 */
	protected List<IDiffAction> diffAttributes(IPVRestSet left, IPVRestSet right) {
		List<IDiffAction> diffs=null;
		{	//RESTRICTIONID
			// Absent restriction IDs become null so the three branches below can tell added,
			// removed and changed apart; both absent or both equal yields no action.
			ID leftRestrictionId=left.hasRestrictionID() ? left.getRestrictionID() : null;
			ID rightRestrictionId=right.hasRestrictionID() ? right.getRestrictionID() : null;
			if ((leftRestrictionId==null) && (rightRestrictionId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_ADDED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// ensureExistence must come before op.change: if the operation has no rest
						// set yet, a copy is added first, and only then is the changed RestSet
						// fetched and edited.
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						// The source is re-read at apply time rather than using the values
						// captured while diffing, so the changed rest set ends up matching `from`
						// as it is then: unset if `from` has no restriction ID, otherwise the same
						// ID.
						if (!((IPVRestSet)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestSet)from).getRestrictionID());
					}
				});
			} else if ((leftRestrictionId!=null) && (rightRestrictionId==null)) {
				// The removed action has the same body as the added one; since doit inspects
				// `from`, whichever side is passed as `from` decides whether the ID is unset or
				// copied.
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_REMOVED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Ensuring existence here also covers the case where the rest set itself
						// is missing from op, so a removed attribute can be applied to a rest set
						// not yet copied in.
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						if (!((IPVRestSet)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestSet)from).getRestrictionID());
					}
				});
			} else if ((leftRestrictionId!=null) && (!leftRestrictionId.equals(rightRestrictionId))) {
				// Changed case, reached only with both IDs present and unequal; applying copies
				// the `from` ID onto the changed rest set.
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_CHANGED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						if (!((IPVRestSet)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestSet)from).getRestrictionID());
					}
				});
			}
		}
		{	//CONSTRAINT
			// Constraint is a plain boolean and always present, so only one changed kind exists;
			// the two values are autoboxed when passed to the action.
			boolean leftConstraint=left.isConstraint();
			boolean rightConstraint=right.isConstraint();
			if (leftConstraint!=rightConstraint) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_CONSTRAINT_CHANGED,leftConstraint,rightConstraint,left,right,"Constraint") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						// A boolean needs no unset branch: the `from` flag is simply copied onto
						// the changed rest set.
						change.setConstraint(((IPVRestSet)from).isConstraint());
					}
				});
			}
		}
		// Null when both the restriction ID and the constraint flag match.
		return diffs;
	}

	/**
	 * Adds a copy of a missing restriction under its rest set, first making sure that rest set is
	 * in the operation. The restriction is inserted into the changed rest set only when the
	 * recursive call returns false; a true result means the rest set was added during this call,
	 * and nothing more is done here. A parent that is not a rest set leaves op untouched and gives
	 * false.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVRestriction to) throws CoreException {
		boolean done=false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			// Copy built through the Restriction factory, so `to` must be a Restriction instance;
			// like the rest set case, it is made before the parent kind is known.
			IPVRestriction toadd=((Restriction)to).getFactory().newRestriction(to);
			if (parentTo instanceof IPVRestSet) {
				// Recursion climbs one level: ensureExistence for the rest set either adds it and
				// returns true, ending the work here, or returns false, so the restriction is
				// inserted below.
				done=ensureExistence(op,(IPVRestSet)parentTo);
				if (!done) {
					// op.change(parentTo) yields the changed rest set that receives the new
					// restriction.
					RestSet parentChange=(RestSet)op.change(parentTo);
					IPVRestriction prev=null;
					IPVRestriction cur=null;
					// Finds the insertion anchor by walking `to`'s siblings in order and keeping
					// the changed counterpart of the last one the changed rest set already holds;
					// cur!=to is an identity test and the walk ends once `to` has been visited.
					// Example: siblings [A,B,C,D], to=C, changed set holds A and D: prev becomes
					// A's counterpart, B is skipped, C ends the walk, so D is never consulted.
					for(Iterator<IPVRestriction> iterator=((IPVRestSet)parentTo).getRestrictionList().iterator();iterator.hasNext() && (cur!=to);) {
						cur=iterator.next();
						if (parentChange.hasRestrictionWithID(cur.getID()))
							prev=parentChange.getRestrictionWithID(cur.getID());
					}
					// prev is null when none of the earlier siblings exist on the changed side;
					// otherwise it is that side's own object, not the one from `to`'s parent.
					parentChange.addRestriction(toadd,prev);
					// Reporting true lets a caller one level down, such as a property or script
					// under this restriction, know that it must not add its own child separately.
					done=true;
				}
			}
		}
		return done;
	}

	/**
	 * Compares a restriction's optional restriction ID and optional name, restriction ID first;
	 * each attribute contributes at most one action.
	 */
	protected List<IDiffAction> diffAttributes(IPVRestriction left, IPVRestriction right) {
		List<IDiffAction> diffs=null;
		{	//RESTRICTIONID
			ID leftRestrictionId=left.hasRestrictionID() ? left.getRestrictionID() : null;
			ID rightRestrictionId=right.hasRestrictionID() ? right.getRestrictionID() : null;
			if ((leftRestrictionId==null) && (rightRestrictionId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_ADDED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The cast selects the restriction overload, which may add the restriction
						// and, through its own recursion, its rest set before op.change is called.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						// Decided from `from` when applied: a `from` without a restriction ID
						// unsets it on the changed restriction, otherwise the ID is copied.
						if (!((IPVRestriction)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestriction)from).getRestrictionID());
					}
				});
			} else if ((leftRestrictionId!=null) && (rightRestrictionId==null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_REMOVED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Same body as the added case; the kind constant differs only for
						// reporting, while the effect depends on `from` at apply time.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						if (!((IPVRestriction)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestriction)from).getRestrictionID());
					}
				});
			} else if ((leftRestrictionId!=null) && (!leftRestrictionId.equals(rightRestrictionId))) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_CHANGED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Changed case: both sides had an ID and they differ, so applying writes
						// the `from` ID over the existing one.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						if (!((IPVRestriction)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestriction)from).getRestrictionID());
					}
				});
			}
		}
		{	//NAME
			// Names follow the same null-for-absent mapping: absent→n is ADDED, n→absent is
			// REMOVED, n→m is CHANGED, and equal names give nothing.
			String leftName=left.hasName() ? left.getName() : null;
			String rightName=right.hasName() ? right.getName() : null;
			if ((leftName==null) && (rightName!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_ADDED,leftName,rightName,left,right,"Name") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Applying a name difference also goes through ensureExistence, so a name
						// change on a restriction the operation lacks first copies that
						// restriction in.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						if (!((IPVRestriction)from).hasName())
							change.unsetName();
						else
							change.setName(((IPVRestriction)from).getName());
					}
				});
			} else if ((leftName!=null) && (rightName==null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_REMOVED,leftName,rightName,left,right,"Name") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// When `from` has no name the changed restriction's name is unset; if
						// `from` has one, it is copied instead.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						if (!((IPVRestriction)from).hasName())
							change.unsetName();
						else
							change.setName(((IPVRestriction)from).getName());
					}
				});
			} else if ((leftName!=null) && (!leftName.equals(rightName))) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_CHANGED,leftName,rightName,left,right,"Name") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Both had names that differ by String.equals, so names differing only in
						// letter case also produce this action.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
						if (!((IPVRestriction)from).hasName())
							change.unsetName();
						else
							change.setName(((IPVRestriction)from).getName());
					}
				});
			}
		}
		// Null when neither the restriction ID nor the name differs.
		return diffs;
	}

	/**
	 * Adds a copy of a missing element. As with rest sets, only a model parent is handled and op
	 * itself is the changed model, so addElement is called without a sibling anchor and the
	 * element's position among its siblings is not matched.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVElement to) throws CoreException {
		boolean done=false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			// The cast requires `to` to be an Element; the factory copy is made before the parent
			// kind is checked.
			IPVElement toadd=((Element)to).getFactory().newElement(to);
			if (parentTo instanceof IPVModel) {
				ModelMergeOperation parentChange=op;
				parentChange.addElement(toadd);
				// True tells callers below, such as names, relations containers, properties and
				// descriptions under this element, that the element was just added and their own
				// item need not be added separately.
				done=true;
			}
		}
		return done;
	}


	/**
	 * Compares six element attributes in a fixed order: restriction ID, name, type, klass, default
	 * and constraint ID. Klass is read without a has-check and compared with equals, so the left
	 * klass must be non-null; the other five are optional. The returned list keeps this order, one
	 * action per differing attribute.
	 */
	protected List<IDiffAction> diffAttributes(IPVElement left, IPVElement right) {
		@SuppressWarnings("unchecked")
		List<IDiffAction> diffs = null;
        //restrictionID check
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		// The null mapping lets the three branches below cover every combination: exactly one side
		// null, or both present and unequal.
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		if(leftRestrictionId == null && rightRestrictionId != null){
			//target will acquire restrictionID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId, rightRestrictionId,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Differ.this names the outer instance from inside the anonymous action; the
					// IPVElement cast picks the element overload, which may add the element to op
					// before it is edited.
					Differ.this.ensureExistence(op, (IPVElement)to);
					// op.change returns the element that receives the edit, cast to the concrete
					// Element class so the setters can be reached.
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasRestrictionID()){
						// Unset when `from` lacks the ID, so applying with an ID-less `from`
						// clears the attribute on the changed element.
						change.unsetRestrictionID();
					}else{
						change.setRestrictionID(((IPVElement)from).getRestrictionID());
					}
					
				}
			});
			
		}else if(leftRestrictionId != null && rightRestrictionId == null){
			//target will lose restrictionID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId, rightRestrictionId,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Removed case, same body as the added one: the outcome depends only on
					// whether `from` has a restriction ID when the action is applied.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasRestrictionID()){
						change.unsetRestrictionID();
					}else{
						change.setRestrictionID(((IPVElement)from).getRestrictionID());
					}
					
				}
			});
		}else if(leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId)){
			//target's restrictionID will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId, rightRestrictionId,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Changed case: both elements had IDs that differ, so the `from` ID overwrites
					// the changed element's one.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasRestrictionID()){
						change.unsetRestrictionID();
					}else{
						change.setRestrictionID(((IPVElement)from).getRestrictionID());
					}
					
				}
			});

		}

		//name attribute check 
		String leftName = left.hasName() ? left.getName() : null;
		// Element names are optional; String.equals is exact, so names differing only in letter
		// case produce a CHANGED action.
		String rightName = right.hasName() ? right.getName() : null;
		if(leftName == null && rightName != null){
			//target will acquire name
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_ADDED, leftName, rightName,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// Ensuring the element first means a name added on an element that op lacks
					// brings in a copy of that element before the name is set.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasName()){
						change.unsetName();
					}else{
						change.setName(((IPVElement)from).getName());
					}
					
				}
			});
			
		}else if(leftName != null && rightName == null){
			//target will lose name
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_REMOVED, leftName, rightName,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Removing a name unsets it when `from` has none; the same code would copy a
					// name if `from` had one.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasName()){
						change.unsetName();
					}else{
						change.setName(((IPVElement)from).getName());
					}
					
				}
			});
		}else if(leftName != null && !leftName.equals(rightName)){
			//target's name will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_CHANGED, leftName, rightName,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// Changed name: the `from` name replaces the existing one on the changed
					// element.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasName()){
						change.unsetName();
					}else{
						change.setName(((IPVElement)from).getName());
					}
					
				}
			});

		}
		
		//type attribute check
		String leftType = left.hasType() ? left.getType() : null;
		// Element type is optional here, unlike the model's type, which is read directly and
		// compared with equals.
		String rightType = right.hasType() ? right.getType() : null;
		if(leftType == null && rightType != null){
			//target will acquire type
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_ADDED, leftType, rightType,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// Type added: the element is ensured, then the `from` type is set, or unset if
					// `from` has none.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasType()){
						change.unsetType();
					}else{
						change.setType(((IPVElement)from).getType());
					}
					
				}
			});
			
		}else if(leftType != null && rightType == null){
			//target will lose type
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_REMOVED, leftType, rightType,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Type removed: same body as the added case, driven by `from` at apply time.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasType()){
						change.unsetType();
					}else{
						change.setType(((IPVElement)from).getType());
					}
					
				}
			});
		}else if(leftType != null && !leftType.equals(rightType)){
			//target's type will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_CHANGED, leftType, rightType,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Changed type: both sides had a type and they differ; the `from` type is
					// written.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasType()){
						change.unsetType();
					}else{
						change.setType(((IPVElement)from).getType());
					}
					
				}
			});

		}
		
		//klass attribute check
		String leftKlass = left.getKlass();
		String rightKlass = right.getKlass();
		// Klass has no has-check: it is treated as always present and compared with equals on the
		// left value, so a null left klass would fail here.
		if(!leftKlass.equals(rightKlass)){
			//target's klass will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_KLASS_CHANGED, leftKlass, rightKlass,left,right,"Klass"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					// Klass is copied outright; with no optional form there is no unset branch.
					change.setKlass(((IPVElement)from).getKlass());		
				}
			});
		}
		
		//default attribute check
		String leftDefault = left.hasDefault() ? left.getDefault() : null;
		// Default is optional. Example: left without a default and right with x gives
		// DEFAULT_ADDED, and applying it with the right side as `from` sets x on the changed
		// element.
		String rightDefault = right.hasDefault() ? right.getDefault() : null;
		if(leftDefault == null && rightDefault != null){
			//target will acquire default
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_ADDED, leftDefault, rightDefault,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// The added default is set only after the element is ensured, so the setter
					// always acts on an element op already holds.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasDefault()){
						change.unsetDefault();
					}else{
						change.setDefault(((IPVElement)from).getDefault());
					}
					
				}
			});
			
		}else if(leftDefault != null && rightDefault == null){
			//target will lose default
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_REMOVED, leftDefault, rightDefault,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Default removed: unset when `from` has no default, otherwise copied.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasDefault()){
						change.unsetDefault();
					}else{
						change.setDefault(((IPVElement)from).getDefault());
					}
					
				}
			});
		}else if(leftDefault != null && !leftDefault.equals(rightDefault)){
			//target's default will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_CHANGED, leftDefault, rightDefault,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Changed default: both sides had one and they differ by equals.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasDefault()){
						change.unsetDefault();
					}else{
						change.setDefault(((IPVElement)from).getDefault());
					}
					
				}
			});
		}
		
		//constraintID check
		ID leftConstraintId = left.hasConstraintID() ? left.getConstraintID() : null;
		// Constraint ID, the last element attribute, uses the same three-way scheme; its actions
		// come after all others in the result.
		ID rightConstraintId = right.hasConstraintID() ? right.getConstraintID() : null;
		if(leftConstraintId == null && rightConstraintId != null){
			//target will acquire constraintID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_ADDED, leftConstraintId, rightConstraintId,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// Applying the constraint ID change ensures the element, then sets or unsets
					// the ID to match `from`.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasConstraintID()){
						change.unsetConstraintID();
					}else{
						change.setConstraintID(((IPVElement)from).getConstraintID());
					}
					
				}
			});
			
		}else if(leftConstraintId != null && rightConstraintId == null){
			//target will lose constraintID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_REMOVED, leftConstraintId, rightConstraintId,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// Removed constraint ID: same body as added; the effect depends on `from` when
					// applied.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasConstraintID()){
						change.unsetConstraintID();
					}else{
						change.setConstraintID(((IPVElement)from).getConstraintID());
					}
					
				}
			});
		}else if(leftConstraintId != null && !leftConstraintId.equals(rightConstraintId)){
			//target's constraintID will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_CHANGED, leftConstraintId, rightConstraintId,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					// Changed constraint ID: the `from` ID is written over the existing one.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasConstraintID()){
						change.unsetConstraintID();
					}else{
						change.setConstraintID(((IPVElement)from).getConstraintID());
					}
					
				}
			});

		}
		
		// Null when none of the six attributes differ.
		return diffs;	
	}



	/**
	 * ensure existence of the target virtual name for a change operation
	 * <br>if the target does not exist, its parent element is ensured first and,
	 * <br>if that parent already existed, a copy of the name is added to it.
	 * @throws CoreException 
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVVName to) throws CoreException {
		boolean done = false;
		if(op.getInstance(to) == null){ // if target does not exist
			IPVIdentifiable parentTo = to.getParentContainer();
			IPVVName toadd = ((VName)to).getFactory().newVName(to);//copy of the source name
			// Only an element parent is handled; a name under anything else leaves op untouched
			// and the method returns false.
			if(parentTo instanceof IPVElement){
				// Recursing on the element may add it to op and return true, in which case the
				// name is not added here.
				done = ensureExistence(op,(IPVElement)parentTo);
				if(!done){ //parent exists but parent does not have this name
					// op.change(parentTo) yields the changed element; addVName takes no anchor, so
					// the name's position among the element's names is not matched.
					Element parentChange = (Element)op.change(parentTo);
					parentChange.addVName(toadd);
					done = true;
				}
			}
		}
		// True when the name or its element was added during this call.
		return done;
	}

  /**
   * Compares five name attributes in order: restriction ID, mime type, lang, encoding and content.
   * Mime type is compared with equals on the left value and has a single changed kind; the other
   * four distinguish added, removed and changed. Null is returned when nothing differs.
   */
  protected List<IDiffAction> diffAttributes(IPVVName left, IPVVName right)
  {
    List<IDiffAction> diffs = null;  // null means no changes

    // ** RestrictionID
    // Three styles (Added/Removed/Changed)
    ID leftRestriction = left.hasRestrictionID() ? left.getRestrictionID() : null;
    // Both sides absent or equal fall through all three branches without adding an action.
    ID rightRestriction = right.hasRestrictionID() ? right.getRestrictionID() : null;
    if (leftRestriction == null && rightRestriction != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_ADDED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // The cast selects the name overload, so a name missing from op is copied
                         // under its element, adding the element first if needed.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         // Decided from `from` at apply time: no restriction ID there unsets it on
                         // the changed name, otherwise it is copied.
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && rightRestriction == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_REMOVED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Removed restriction ID: same body as the added case; the result still
                         // follows `from` when the action is applied.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && !leftRestriction.equals(rightRestriction))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_CHANGED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed restriction ID: both sides had one and they differ, so the
                         // `from` value is written.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }

    // ** MimeType
    // Mime type is always present on IPVVName, so only a change is checked
    String leftMime = left.getMimeType();
    String rightMime = right.getMimeType();
    // equals is called on the left mime type, so it must be non-null; any difference, including
    // letter case, yields one MIMETYPE_CHANGED action.
    if (!leftMime.equals(rightMime))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_MIMETYPE_CHANGED,
                                        leftMime, rightMime, left, right, "MimeType")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // The mime type edit also ensures the name, and with it its element,
                         // before fetching the changed copy.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         // Don't bother checking to see if never set in from; simple set
                         change.setMimeType(((IPVVName)from).getMimeType());
                       }
                     });
    }

    // ** Lang
    // Three styles (Added/Removed/Changed)
    String leftLang = left.hasLang() ? left.getLang() : null;
    // Lang absent on one side only gives ADDED or REMOVED; present on both but different gives
    // CHANGED.
    String rightLang = right.hasLang() ? right.getLang() : null;
    if (leftLang == null && rightLang != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_ADDED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Lang added: the name is ensured, then lang is set from `from`, or unset
                         // if `from` lacks it.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }
    else if (leftLang != null && rightLang == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_REMOVED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Lang removed: unset when `from` has no lang; the same body would copy
                         // one if present.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }
    else if (leftLang != null && !leftLang.equals(rightLang))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_CHANGED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed lang: the `from` value replaces the current one.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }

    // ** Encoding
    // Three styles (Added/Removed/Changed)
    String leftEncoding = left.hasEncoding() ? left.getEncoding() : null;
    // Encoding follows the same three-way scheme as lang, compared by exact string equality.
    String rightEncoding = right.hasEncoding() ? right.getEncoding() : null;
    if (leftEncoding == null && rightEncoding != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_ADDED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Encoding added: ensure, fetch the changed name, then set or unset from
                         // `from`.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }
    else if (leftEncoding != null && rightEncoding == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_REMOVED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Encoding removed: the changed name loses its encoding when `from` has
                         // none.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }
    else if (leftEncoding != null && !leftEncoding.equals(rightEncoding))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_CHANGED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed encoding: the `from` encoding overwrites the existing value.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }

    // ** Content
    // Three styles (Added/Removed/Changed)
    String leftContent = left.hasContent() ? left.getContent() : null;
    // Content is optional on names, unlike on targets, constants and scripts, where it is read
    // directly and compared with equals.
    String rightContent = right.hasContent() ? right.getContent() : null;
    if (leftContent == null && rightContent != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_ADDED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Content added: the name is ensured, then content is set from `from` or
                         // unset.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }
    else if (leftContent != null && rightContent == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_REMOVED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Content removed: same body as added, so the outcome follows `from` at
                         // apply time.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }
    else if (leftContent != null && !leftContent.equals(rightContent))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_CHANGED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed content: the whole `from` content string replaces the old one.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }

    // Null when all five attributes match.
    return diffs;
  }

  /**
   * This method will add the IPVRelations (and its parent IPVElement as needed) to acquiesce the
   * merge operation. If its parent is not an IPVElement, then no work is done.
   */
  protected boolean ensureExistence(ModelMergeOperation op, IPVRelations to) throws CoreException
  {
    boolean done = false;
    // A counterpart already in op means there is nothing to add, and the result is false.
    if (op.getInstance(to) == null)
    {
      IPVIdentifiable parentTo = to.getParentContainer();
      // Copy made through the Relations factory, so `to` must be a Relations instance.
      IPVRelations toadd = ((Relations)to).getFactory().newRelations(to);
      if (parentTo instanceof IPVElement)
      {
        // The element is ensured first; true means the element was just added, so the relations
        // container is not added on its own.
        done = ensureExistence(op, (IPVElement)parentTo);
        if (!done)
        {
          Element parentChange = (Element)op.change(parentTo);
          // addRelations takes no anchor, so the container's position among the element's
          // relations containers is not matched.
          parentChange.addRelations(toadd);
          done = true;
        }
      }

    }
    return done;
  }

  /**
   * Relations containers have a single compared attribute, klass, which is mandatory and compared
   * with equals on the left value.
   */
  protected List<IDiffAction> diffAttributes(IPVRelations left, IPVRelations right)
  {
    List<IDiffAction> diffs = null;  // null means no changes
    String leftKlass = left.getKlass();
    String rightKlass = right.getKlass();
    // A null left klass would fail at equals; otherwise any difference gives one KLASS_CHANGED
    // action.
    if (!leftKlass.equals(rightKlass))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATIONS_ATTRIBUTE_KLASS_CHANGED,
                                        leftKlass, rightKlass, left, right, "Klass")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Ensures the relations container, and through it its element, before the
                         // changed container is fetched.
                         Differ.this.ensureExistence(op, (IPVRelations)to);
                         Relations change = (Relations)op.change(to);
                         // No need to understand Remove v. Change, just set Klass, which is not
                         // optional
                         change.setKlass(((IPVRelations)from).getKlass());
                       }
                     });

    }
    // Null when the klass values match.
    return diffs;
  }

  /**
   * This method will add the IPVRelation (and its parent IPVRelations and IPVElement as needed) to
   * acquiesce the merge operation. If its parent is not an IPVRelations, then no work is done.
   */
  protected boolean ensureExistence(ModelMergeOperation op, IPVRelation to) throws CoreException
  {
    // Adds a copy of a missing relation under its relations container; any other parent kind
    // leaves op unchanged and gives false.
    boolean done = false;
    if (op.getInstance(to) == null)
    {
      IPVIdentifiable parentTo = to.getParentContainer();
      // Cast to Relation reaches the factory; the copy is built before the parent kind is checked.
      IPVRelation toadd = ((Relation)to).getFactory().newRelation(to);
      if (parentTo instanceof IPVRelations)
      {
        // Recursion climbs to the relations container, which in turn may climb to the element; the
        // level that adds itself returns true and that result passes back down.
        done = ensureExistence(op, (IPVRelations)parentTo);
        if (!done)
        {
          Relations parentChange = (Relations)op.change(parentTo);
          // Appended through addRelation with no anchor, unlike targets and properties, whose
          // sibling position is matched.
          parentChange.addRelation(toadd);
          done = true;
        }
      }

    }
    return done;
  }

  /**
   * Compares a relation's restriction ID, name, type and range, all optional, each with the added,
   * removed and changed kinds and in that order.
   */
  protected List<IDiffAction> diffAttributes(IPVRelation left, IPVRelation right)
  {
    List<IDiffAction> diffs = null;  // null means no changes

    // ** RestrictionID
    // Three styles (Added/Removed/Changed)
    ID leftRestriction = left.hasRestrictionID() ? left.getRestrictionID() : null;
    ID rightRestriction = right.hasRestrictionID() ? right.getRestrictionID() : null;
    // Both absent or equal fall through without an action, so an unchanged relation contributes
    // nothing for this attribute.
    if (leftRestriction == null && rightRestriction != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_ADDED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // The relation overload may add the relation, its relations container and
                         // its element before op.change is reached.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         // Unset when `from` lacks a restriction ID, otherwise copied onto the
                         // changed relation.
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && rightRestriction == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_REMOVED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Removed restriction ID: same body as added; the effect depends on
                         // `from` at apply time.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && !leftRestriction.equals(rightRestriction))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_CHANGED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed restriction ID: both present and unequal, so the `from` ID is
                         // written.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }

    // ** Name
    // Three styles (Added/Removed/Changed)
    String leftName = left.hasName() ? left.getName() : null;
    // Relation names are optional and compared exactly, so a case-only difference is CHANGED.
    String rightName = right.hasName() ? right.getName() : null;
    if (leftName == null && rightName != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_ADDED, leftName,
                                        rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Name added: the relation is ensured, then the name is set or unset from
                         // `from`.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }
    else if (leftName != null && rightName == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_REMOVED,
                                        leftName, rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Name removed: the changed relation's name is unset when `from` has
                         // none.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }
    else if (leftName != null && !leftName.equals(rightName))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_CHANGED,
                                        leftName, rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed name: the `from` name replaces the existing one.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }

    // ** Type
    // Three styles (Added/Removed/Changed)
    String leftType = left.hasType() ? left.getType() : null;
    // Relation type follows the same three-way scheme as its name.
    String rightType = right.hasType() ? right.getType() : null;
    if (leftType == null && rightType != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_ADDED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Type added: ensure, fetch the changed relation, then set or unset from
                         // `from`.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }
    else if (leftType != null && rightType == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_REMOVED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Type removed: same body as added, decided by `from`.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }
    else if (leftType != null && !leftType.equals(rightType))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_CHANGED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed type: the `from` type overwrites the old value.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }

    // ** Range
    // Three styles (Added/Removed/Changed)
    String leftRange = left.hasRange() ? left.getRange() : null;
    // Range is kept as a string and compared exactly, so r1 against r2 with any textual difference
    // gives RANGE_CHANGED, while equal strings give nothing.
    String rightRange = right.hasRange() ? right.getRange() : null;
    if (leftRange == null && rightRange != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_ADDED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Range added: the relation is ensured, then range is set from `from`, or
                         // unset.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }
    else if (leftRange != null && rightRange == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_REMOVED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Range removed: unset when `from` has no range.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }
    else if (leftRange != null && !leftRange.equals(rightRange))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_CHANGED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // Changed range: the `from` range string replaces the old one.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }

    // Null when none of the four attributes differ.
    return diffs;
  }


	/**
	 * Adds a copy of a missing target under its relation, keeping the target's place among its
	 * siblings; a parent that is not a relation leaves op unchanged.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVTarget to) throws CoreException {
		boolean done = false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo =  to.getParentContainer();
			// The cast requires a Target instance; the copy is made before the parent kind is
			// checked.
			IPVTarget toadd = ((Target)to).getFactory().newTarget(to);
			if (parentTo instanceof IPVRelation) {
				// Climbing to the relation may add the relation, its container and its element; a
				// true result means the target is not added separately.
				done = ensureExistence(op,((IPVRelation)parentTo));
				if (!done) {
					Relation parentChange =  (Relation)op.change(parentTo);
					IPVTarget prev = null;
					IPVTarget cur = null;
					// Anchor walk over the relation's targets up to and including `to`, compared
					// by identity: prev becomes the changed relation's counterpart of the last
					// earlier target it holds. Example: targets [T1,T2,T3], to=T3, changed
					// relation holds only T1: prev is T1's counterpart; holding none leaves prev
					// null.
					Iterator<IPVTarget> idx =  ((IPVRelation)parentTo).getTargetList().iterator();
					while (idx.hasNext() && cur!=to) {
						cur =  idx.next();
						if (parentChange.hasTargetWithID(cur.getID()))
						   prev =  parentChange.getTargetWithID(cur.getID());
					}
					// addTarget receives the anchor found above, or null when no earlier target is
					// present on the changed side.
					parentChange.addTarget(toadd, prev);
					done = true;
				}
			}
		}
		return done;
	}
		
	/**
	 * Compares a target's optional restriction ID and its content; content is read without a
	 * has-check and compared with equals on the left value, so the left content must be non-null.
	 */
	protected List<IDiffAction> diffAttributes(IPVTarget left, IPVTarget right) {
	    List<IDiffAction> diffs = null;
		ID leftRestrictionId = (left.hasRestrictionID()?left.getRestrictionID():null);
		ID rightRestrictionId = (right.hasRestrictionID()?right.getRestrictionID():null);
		if (leftRestrictionId==null && rightRestrictionId!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_ADDED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Unqualified call that resolves to the Differ overload for targets, adding
					// the target under its relation when op lacks it.
					ensureExistence(op, (IPVTarget)to);
					Target change = (Target)op.change(to);
					// Unset when `from` has no restriction ID, otherwise copied onto the changed
					// target.
					if (!((IPVTarget)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVTarget)from).getRestrictionID());

	            }
	        }); 
		}
		else
		if (leftRestrictionId!=null && rightRestrictionId==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_REMOVED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Removed restriction ID: same body as added, so the result follows `from` at
					// apply time.
					ensureExistence(op, (IPVTarget)to);
					Target change = (Target)op.change(to);
					if (!((IPVTarget)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVTarget)from).getRestrictionID());
	            }
	        }); 
		}
		else 
		if (leftRestrictionId!=null && !leftRestrictionId.equals(rightRestrictionId)) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_CHANGED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Changed restriction ID: both present and unequal; the `from` ID is written.
					ensureExistence(op, (IPVTarget)to);
	    			Target change = (Target)op.change(to);
					if (!((IPVTarget)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVTarget)from).getRestrictionID());
	            }
	        }); 
		}
		
		String leftContent = left.getContent();
		String rightContent = right.getContent();
        // Content is always compared: any textual difference, even whitespace, gives one
        // CONTENT_CHANGED action.
        if (!leftContent.equals(rightContent)) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_CONTENT_CHANGED,leftContent,rightContent,left,right,"Content") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVTarget)to);
	    			Target change = (Target)op.change(to);
	    			// Content is copied without an unset branch, since it is treated as always
	    			// present.
	    			change.setContent(((IPVTarget)from).getContent());
               }
	        }); 
        }	
        // Null when the restriction ID and content match.
        return diffs;
	}
	
	/**
	 * Adds a copy of a missing property under whichever kind of owner holds it: the model, a
	 * restriction, an element or a relation. The model branch needs no recursion because op is the
	 * changed model; the other three first ensure the owner and insert the property only when that
	 * returned false. In every branch the copy is anchored on the nearest earlier sibling already
	 * present on the changed side.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVProperty to) throws CoreException {
		boolean done = false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo =  to.getParentContainer();
			// The copy is made before the owner kind is known and is used by whichever branch
			// matches.
			IPVProperty toadd = ((Property)to).getFactory().newProperty(to);
			if (parentTo instanceof IPVModel) {
				// op itself is the changed model, so its property lookup and insertion stand in
				// for the parent's.
				ModelMergeOperation parentChange =  op;
				IPVProperty prev = null;
				IPVProperty cur = null;
				// Same anchor walk as for restrictions. Example: model properties [P1,P2,P3],
				// to=P2, op holds P1 and P3: P1's counterpart becomes prev, and P2 ends the walk
				// before P3 is seen.
				Iterator<IPVProperty> idx =  ((IPVModel)parentTo).getPropertyList().iterator();
				while (idx.hasNext() && cur!=to) {
					cur =  idx.next();
					if (parentChange.hasPropertyWithID(cur.getID()))
					   prev =  parentChange.getPropertyWithID(cur.getID());
				}
				parentChange.addProperty(toadd, prev);
				// The model branch reports success whenever it runs, since no ancestor can be
				// missing.
				done = true;
			}
			// Each owner kind has its own independent if; a branch that matches sets done from its
			// own outcome.
			if (parentTo instanceof IPVRestriction) {
				// Ensuring the restriction may also add its rest set; true means the restriction
				// was added in this call and the property is not inserted separately.
				done = ensureExistence(op,((IPVRestriction)parentTo));
				if (!done) {
					Restriction parentChange =  (Restriction)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
					// Anchor walk over the restriction's properties, stopping once `to` has been
					// visited by identity.
					Iterator<IPVProperty> idx =  ((IPVRestriction)parentTo).getPropertyList().iterator();
					while (idx.hasNext() && cur!=to) {
						cur =  idx.next();
						if (parentChange.hasPropertyWithID(cur.getID()))
						   prev =  parentChange.getPropertyWithID(cur.getID());
					}
					parentChange.addProperty(toadd, prev);
					done = true;
				}
			}
			if (parentTo instanceof IPVElement) {
				// Element owner: ensured first, then the property is anchored on the nearest
				// earlier sibling the changed element already has.
				done = ensureExistence(op,((IPVElement)parentTo));
				if (!done) {
					Element parentChange =  (Element)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
					// Anchor walk over the element's own property list; prev stays null when no
					// earlier sibling is present on the changed element.
					Iterator<IPVProperty> idx =  ((IPVElement)parentTo).getPropertyList().iterator();
					while (idx.hasNext() && cur!=to) {
						cur =  idx.next();
						if (parentChange.hasPropertyWithID(cur.getID()))
						   prev =  parentChange.getPropertyWithID(cur.getID());
					}
					parentChange.addProperty(toadd, prev);
					done = true;
				}
			}
			if (parentTo instanceof IPVRelation) {
				// Relation owner: ensuring it may add the relation, its container and its element.
				done = ensureExistence(op,((IPVRelation)parentTo));
				if (!done) {
					Relation parentChange =  (Relation)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
					// Anchor walk over the relation's properties, same rule as for the other
					// owners.
					Iterator<IPVProperty> idx =  ((IPVRelation)parentTo).getPropertyList().iterator();
					while (idx.hasNext() && cur!=to) {
						cur =  idx.next();
						if (parentChange.hasPropertyWithID(cur.getID()))
						   prev =  parentChange.getPropertyWithID(cur.getID());
					}
					parentChange.addProperty(toadd, prev);
					done = true;
				}
			}
		}		
		// False when op already had the property or the owner is of none of the four kinds.
		return done;
	}
	
	/**
	 * Compares nine property attributes in a fixed order: restriction ID, type, the invisible,
	 * inheritable, fixed and readonly flags, then container, name and range. Type is read without
	 * a has-check and compared with equals; each flag has a single changed kind; restriction ID,
	 * container, name and range are optional with added, removed and changed kinds.
	 */
	protected List<IDiffAction> diffAttributes(IPVProperty left, IPVProperty right) {
	    List<IDiffAction> diffs = null;
		ID leftRestrictionId = (left.hasRestrictionID()?left.getRestrictionID():null);
		ID rightRestrictionId = (right.hasRestrictionID()?right.getRestrictionID():null);
		// Optional restriction ID: the three branches cover exactly-one-present and
		// both-present-but-different.
		if (leftRestrictionId==null && rightRestrictionId!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_ADDED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Resolves to the property overload, which inserts a missing property under
					// its owner before the edit.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					// Unset when `from` lacks the ID, otherwise copied onto the changed property.
					if (!((IPVProperty)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVProperty)from).getRestrictionID());
	            }
	        }); 
		}
		else
		if (leftRestrictionId!=null && rightRestrictionId==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_REMOVED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Removed restriction ID: same body as added; the outcome follows `from`.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVProperty)from).getRestrictionID());
	            }
	        }); 
		}
		else 
		if (leftRestrictionId!=null && !leftRestrictionId.equals(rightRestrictionId)) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_CHANGED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Changed restriction ID: the `from` ID replaces the existing one.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVProperty)from).getRestrictionID());
	            }
	        }); 
		}
		
		String leftType = left.getType();
		String rightType = right.getType();
        // Type must be non-null on the left for equals; any difference gives one TYPE_CHANGED
        // action.
        if (!leftType.equals(rightType)) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_TYPE_CHANGED,leftType,rightType,left,right,"Type") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			// Type is copied outright, without an unset branch, since it is treated as
	    			// always present.
	    			change.setType(((IPVProperty)from).getType());
               }
	        }); 
        }	
		
		boolean leftInvisible = left.isInvisible();
		boolean rightInvisible = right.isInvisible();
        // Flags compare by value: true against false yields one action, and applying copies the
        // `from` flag.
        if (leftInvisible !=rightInvisible) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_INVISIBLE_CHANGED,leftInvisible,rightInvisible,left,right,"Invisible") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			// Ensured first, so toggling invisibility on a property op lacks brings the
	    			// property in before the flag is set.
	    			change.setInvisible(((IPVProperty)from).isInvisible());
               }
	        }); 
        }	
        
		boolean leftInheritable = left.isInheritable();
		boolean rightInheritable = right.isInheritable();
        // Inheritable, like the other flags, has only a changed kind because a boolean has no
        // absent state.
        if (leftInheritable !=rightInheritable) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_INHERITABLE_CHANGED,leftInheritable,rightInheritable,left,right,"Inheritable") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setInheritable(((IPVProperty)from).isInheritable());
               }
	        }); 
        }
        
		boolean leftFixed = left.isFixed();
		boolean rightFixed = right.isFixed();
        // Fixed flag: one action when the two sides disagree, none otherwise.
        if (leftFixed !=rightFixed) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_FIXED_CHANGED,leftFixed,rightFixed,left,right,"Fixed") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setFixed(((IPVProperty)from).isFixed());
               }
	        }); 
        }
        
		boolean leftReadonly = left.isReadonly();
		boolean rightReadonly = right.isReadonly();
        // Readonly flag: the last boolean compared; its action follows those of the other three
        // flags.
        if (leftReadonly !=rightReadonly) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_READONLY_CHANGED,leftReadonly,rightReadonly,left,right,"Readonly") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setReadonly(((IPVProperty)from).isReadonly());
               }
	        }); 
        }
        
		String leftContainer = (left.hasContainer()?left.getContainer():null);
		String rightContainer = (right.hasContainer()?right.getContainer():null);
		// Container is optional: absent→c is ADDED, c→absent is REMOVED, c→d is CHANGED.
		if (leftContainer==null && rightContainer!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_ADDED,
			                                       leftContainer,rightContainer,left,right,"Container") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Container added: ensure the property, then set or unset the container to
					// match `from`.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasContainer())
					   change.unsetContainer();
					else
					   change.setContainer(((IPVProperty)from).getContainer());
	            }
	        }); 
		}
		else
		if (leftContainer!=null && rightContainer==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_REMOVED,
			                                       leftContainer,rightContainer,left,right,"Container") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Container removed: unset when `from` has none.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasContainer())
					   change.unsetContainer();
					else
					   change.setContainer(((IPVProperty)from).getContainer());
	            }
	        }); 
		}
		else 
		if (leftContainer!=null && !leftContainer.equals(rightContainer)) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_CHANGED,
			                                       leftContainer,rightContainer,left,right,"Container") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Changed container: the `from` value overwrites the old one.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasContainer())
					   change.unsetContainer();
					else
					   change.setContainer(((IPVProperty)from).getContainer());
	            }
	        }); 
		}
		
		// Property name is optional and compared exactly.
		String leftName = (left.hasName()?left.getName():null);
		String rightName = (right.hasName()?right.getName():null);
		if (leftName==null && rightName!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_NAME_ADDED,
			                                       leftName,rightName,left,right,"Name") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Name added: the property is ensured, then the name is set or unset from
					// `from`.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasName())
					   change.unsetName();
					else
					   change.setName(((IPVProperty)from).getName());
	            }
	        }); 
		}
		else
		if (leftName!=null && rightName==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_NAME_REMOVED,
			                                       leftName,rightName,left,right,"Name") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Name removed: same body as added, decided by `from`.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasName())
					   change.unsetName();
					else
					   change.setName(((IPVProperty)from).getName());
	            }
	        }); 
		}
		else 
		if (leftName!=null && !leftName.equals(rightName)) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_NAME_CHANGED,
			                                       leftName,rightName,left,right,"Name") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Changed name: the `from` name replaces the current one.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasName())
					   change.unsetName();
					else
					   change.setName(((IPVProperty)from).getName());
	            }
	        }); 
		}
		
		// Range, the last attribute, is optional and compared as a plain string.
		String leftRange = (left.hasRange()?left.getRange():null);
		String rightRange = (right.hasRange()?right.getRange():null);
		if (leftRange==null && rightRange!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_ADDED,
			                                       leftRange,rightRange,left,right,"Range") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Range added: ensure, fetch the changed property, set or unset from `from`.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRange())
					   change.unsetRange();
					else
					   change.setRange(((IPVProperty)from).getRange());
	            }
	        }); 
		}
		else
		if (leftRange!=null && rightRange==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_REMOVED,
			                                       leftRange,rightRange,left,right,"Range") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Range removed: unset when `from` has no range.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRange())
					   change.unsetRange();
					else
					   change.setRange(((IPVProperty)from).getRange());
	            }
	        }); 
		}
		else 
		if (leftRange!=null && !leftRange.equals(rightRange)) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_CHANGED,
			                                       leftRange,rightRange,left,right,"Range") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Changed range: the `from` string is written.
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRange())
					   change.unsetRange();
					else
					   change.setRange(((IPVProperty)from).getRange());
	            }
	        }); 
		}
		
        // Null when all nine attributes match.
        return diffs;
	}
	protected boolean ensureExistence(ModelMergeOperation op,
			IPVConstant to) throws CoreException {
		// Adds a copy of a missing constant under its property, anchored on the nearest earlier
		// constant already on the changed side; returns true when the constant or an ancestor was
		// added here.
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVConstant toadd = ((Constant)to).getFactory().newConstant(to);

			// Only a property owner is handled; a constant under anything else leaves op
			// untouched.
			if ( parentTo instanceof IPVProperty ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVProperty) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Property parentChange = (Property) op.change(parentTo);
					IPVConstant prev = null;
					IPVConstant cur = null;
					// Anchor walk over the property's constant list, stopping after `to` by
					// identity; prev is the last earlier constant the changed property already
					// holds, or null.
					for(Iterator<IPVConstant> idx=((IPVProperty)parentTo).getConstantList().iterator();
					idx.hasNext() && cur != to;) {
						cur = idx.next();
						if ( parentChange.hasConstantWithID(cur.getID())) {
							prev = parentChange.getConstantWithID(cur.getID());
						}
					}
					// addConstant gets the anchor so the copy takes the same relative place that
					// `to` has among its siblings.
					parentChange.addConstant(toadd, prev);
					done=true;
				}
			}
		}
		
		// False when op already held the constant or its owner is not a property.
		return done;
	}
	/**
	 * Compares a constant's optional restriction ID and type and its mandatory content; content is
	 * compared with equals on the left value, so it must be non-null.
	 */
	protected List<IDiffAction> diffAttributes(final IPVConstant left, final IPVConstant right ) {
		List<IDiffAction> diffs = null;
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		// Restriction ID: the three branches cover one side absent or both present and unequal.
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// The constant overload may add the constant and, climbing further, its
						// property and that property's owner.
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						// Unset when `from` lacks the ID, otherwise copied.
						if ( !((IPVConstant)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVConstant)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && rightRestrictionId == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Removed restriction ID: same body as added.
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						if ( !((IPVConstant)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVConstant)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId,
					rightRestrictionId, left, right, "RestrictionID"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed restriction ID: the `from` ID is written.
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					if ( !((IPVConstant)from).hasRestrictionID() )
						change.unsetRestrictionID();
					else
						change.setRestrictionID(((IPVConstant)from).getRestrictionID());
				}
			});
		}	
		// Constant type is optional, unlike property type, which is compared directly.
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type added: ensure the constant, then set or unset the type from `from`.
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						if ( !((IPVConstant)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVConstant)from).getType());
					}
				});			
		} else if ( leftType != null && rightType == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_REMOVED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type removed: unset when `from` has no type.
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						if ( !((IPVConstant)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVConstant)from).getType());
					}
				});			
		} else if ( leftType != null && !leftType.equals(rightType) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_CHANGED, leftType,
					rightType, left, right, "Type"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed type: the `from` type replaces the old one.
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					if ( !((IPVConstant)from).hasType() )
						change.unsetType();
					else
						change.setType(((IPVConstant)from).getType());
				}
			});
		}	
		String leftContent = left.getContent();
		String rightContent = right.getContent();
		// Content always exists on constants; any textual difference gives one CONTENT_CHANGED
		// action.
		if ( !leftContent.equals(rightContent) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_CONTENT_CHANGED, leftContent,
					rightContent, left, right, "Content"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					// Copied outright, no unset branch.
					change.setContent(((IPVConstant)from).getContent());
				}
			});					
		}
		// Null when restriction ID, type and content all match.
		return diffs;
	}
	protected boolean ensureExistence(ModelMergeOperation op,
			IPVCalculate to) throws CoreException {
		// Adds a copy of a missing calculate under its property, anchored like constants but
		// through the calculate list.
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVCalculate toadd = ((Calculate)to).getFactory()
					.newCalculate(to);

			// Only a property owner is handled here, as for constants.
			if ( parentTo instanceof IPVProperty ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVProperty) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Property parentChange = (Property) op.change(parentTo);
					IPVCalculate prev = null;
					IPVCalculate cur = null;
					// Walks the property's calculate list, kept apart from its constant list, so
					// the anchor is always another calculate.
					for(Iterator<IPVCalculate> idx=((IPVProperty)parentTo).getCalculateList().iterator();
					idx.hasNext() && cur != to;) {
						cur = idx.next();
						if ( parentChange.hasCalculateWithID(cur.getID())) {
							prev = parentChange.getCalculateWithID(cur.getID());
						}
					}
					// The copy goes after the anchor, or is passed a null anchor when no earlier
					// calculate is present.
					parentChange.addCalculate(toadd, prev);
					done=true;
				}
			}
		}
		
		// True when the calculate, its property or a higher ancestor was added during this call.
		return done;
	}
	/**
	 * Compares a calculate's optional restriction ID and optional type; its scripts and
	 * descriptions are compared separately by diffReferences.
	 */
	protected List<IDiffAction> diffAttributes(final IPVCalculate left, final IPVCalculate right ) {
		List<IDiffAction> diffs = null;
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		// Added restriction ID: only the right calculate has one.
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// The calculate overload may add the calculate under its property before
						// the edit.
						ensureExistence(op,(IPVCalculate)to);
						Calculate change = (Calculate) op.change(to);
						// Unset when `from` lacks the ID, otherwise copied.
						if ( !((IPVCalculate)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVCalculate)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && rightRestrictionId == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Removed restriction ID: same body as the added one.
						ensureExistence(op,(IPVCalculate)to);
						Calculate change = (Calculate) op.change(to);
						if ( !((IPVCalculate)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVCalculate)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId,
					rightRestrictionId, left, right, "RestrictionID"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed restriction ID: `from` overwrites.
					ensureExistence(op,(IPVCalculate)to);
					Calculate change = (Calculate) op.change(to);
					if ( !((IPVCalculate)from).hasRestrictionID() )
						change.unsetRestrictionID();
					else
						change.setRestrictionID(((IPVCalculate)from).getRestrictionID());
				}
			});
		}	
		// Calculate type is optional and compared exactly.
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type added: ensure, then set or unset from `from`.
						ensureExistence(op,(IPVCalculate)to);
						Calculate change = (Calculate) op.change(to);
						if ( !((IPVCalculate)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVCalculate)from).getType());
					}
				});			
		} else if ( leftType != null && rightType == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_REMOVED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type removed: unset when `from` has no type.
						ensureExistence(op,(IPVCalculate)to);
						Calculate change = (Calculate) op.change(to);
						if ( !((IPVCalculate)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVCalculate)from).getType());
					}
				});			
		} else if ( leftType != null && !leftType.equals(rightType) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_CHANGED, leftType,
					rightType, left, right, "Type"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed type: the `from` type is written.
					ensureExistence(op,(IPVCalculate)to);
					Calculate change = (Calculate) op.change(to);
					if ( !((IPVCalculate)from).hasType() )
						change.unsetType();
					else
						change.setType(((IPVCalculate)from).getType());
				}
			});
		}	
		// Null when neither attribute differs.
		return diffs;
	}
	protected boolean ensureExistence(
			ModelMergeOperation op, IPVScript to) throws CoreException {
		// Adds a copy of a missing script under a restriction or a calculate, the two owner kinds
		// tested; addScript takes no anchor, so script order is not matched.
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVScript toadd = ((Script)to).getFactory()
					.newScript(to);

			// Restriction owner: ensured first; a true result means the script is not added
			// separately.
			if ( parentTo instanceof IPVRestriction ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVRestriction) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Restriction parentChange = (Restriction) op.change(parentTo);
					// Appended through the changed restriction's addScript without an anchor.
					parentChange.addScript(toadd);
					done=true;
				}
			}
			// Calculate owner: same pattern, climbing through the calculate to its property and
			// beyond.
			if ( parentTo instanceof IPVCalculate ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVCalculate) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Calculate parentChange = (Calculate) op.change(parentTo);
					parentChange.addScript(toadd);
					done=true;
				}
			}
		}
		
		// False when op already held the script or the owner is neither kind.
		return done;
	}
	/**
	 * Compares a script's optional restriction ID, mandatory language, optional type and mandatory
	 * content, in that order; language and content use equals on the left value, so both must be
	 * non-null.
	 */
	protected List<IDiffAction> diffAttributes(final IPVScript left, final IPVScript right ) {
		List<IDiffAction> diffs = null;
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		// Restriction ID: the usual added, removed and changed kinds.
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// The script overload may add the script under its restriction or
						// calculate before the edit.
						ensureExistence(op,(IPVScript)to);
						Script change = (Script) op.change(to);
						// Unset when `from` lacks the ID, otherwise copied.
						if ( !((IPVScript)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVScript)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && rightRestrictionId == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Removed restriction ID: same body as added.
						ensureExistence(op,(IPVScript)to);
						Script change = (Script) op.change(to);
						if ( !((IPVScript)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVScript)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId,
					rightRestrictionId, left, right, "RestrictionID"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed restriction ID: `from` overwrites.
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					if ( !((IPVScript)from).hasRestrictionID() )
						change.unsetRestrictionID();
					else
						change.setRestrictionID(((IPVScript)from).getRestrictionID());
				}
			});
		}	
		String leftLanguage = left.getLanguage();
		String rightLanguage = right.getLanguage();
		// Language is always present; any difference yields one LANGUAGE_CHANGED action.
		if ( !leftLanguage.equals(rightLanguage) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_LANGUAGE_CHANGED, leftLanguage,
					rightLanguage, left, right, "Language"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					// Copied outright with no unset branch.
					change.setLanguage(((IPVScript)from).getLanguage());
				}
			});					
		}
		// Script type is optional, compared exactly.
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type added: ensure the script, then set or unset from `from`.
						ensureExistence(op,(IPVScript)to);
						Script change = (Script) op.change(to);
						if ( !((IPVScript)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVScript)from).getType());
					}
				});			
		} else if ( leftType != null && rightType == null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_REMOVED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Type removed: unset when `from` has no type.
						ensureExistence(op,(IPVScript)to);
						Script change = (Script) op.change(to);
						if ( !((IPVScript)from).hasType() )
							change.unsetType();
						else
							change.setType(((IPVScript)from).getType());
					}
				});			
		} else if ( leftType != null && !leftType.equals(rightType) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_CHANGED, leftType,
					rightType, left, right, "Type"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					// Changed type: the `from` type is written.
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					if ( !((IPVScript)from).hasType() )
						change.unsetType();
					else
						change.setType(((IPVScript)from).getType());
				}
			});
		}	
		String leftContent = left.getContent();
		String rightContent = right.getContent();
		// Content is mandatory on scripts; any textual difference gives CONTENT_CHANGED.
		if ( !leftContent.equals(rightContent) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_CONTENT_CHANGED, leftContent,
					rightContent, left, right, "Content"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					// The whole `from` content replaces the old content.
					change.setContent(((IPVScript)from).getContent());
				}
			});					
		}
		// Null when all four attributes match.
		return diffs;
	}
	/**
	 * Ensures that this ancestory of the given <code>IPVDesc</code> exists.
	 * If beneficial, adds the description to appropriate change-enabled ancestor.
	 * @throws CoreException 
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVDesc to) throws CoreException
	{
		boolean done = false;
		// `from` here is op's instance for `to`, not a diff side; null means the description is
		// missing from op.
		IPVIdentifiable from = op.getInstance(to);
		if (from == null)
		{
			IPVIdentifiable parentTo = to.getParentContainer();
			// The copy is built before the owner kind is known; `to` must be a Desc.
			IPVDesc toadd = ((Desc)to).getFactory().newDesc(to);
			// Add the copy to the changed instance of whichever kind of owner holds it.
			{
				// The model owner needs no recursion: op is the changed model and takes the copy
				// through addDesc.
				if (parentTo instanceof IPVModel)
				{
					ModelMergeOperation parentChange = op;
					parentChange.addDesc(toadd);
					done = true;
				}
				// Restriction owner: ensured first; only a false result leads to adding the
				// description here.
				if (parentTo instanceof IPVRestriction)
				{
					done = ensureExistence(op, (IPVRestriction)parentTo);
					if (!done)
					{
						Restriction parentChange = (Restriction)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				// Element owner: same ensure-then-add pattern, without an anchor.
				if (parentTo instanceof IPVElement)
				{
					done = ensureExistence(op, (IPVElement)parentTo);
					if (!done)
					{
						Element parentChange = (Element)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				// Relation owner: ensuring it may add the relation, its container and its element.
				if (parentTo instanceof IPVRelation)
				{
					done = ensureExistence(op, (IPVRelation)parentTo);
					if (!done)
					{
						Relation parentChange = (Relation)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				// Property owner: the property may in turn be added under its own owner.
				if (parentTo instanceof IPVProperty)
				{
					done = ensureExistence(op, (IPVProperty)parentTo);
					if (!done)
					{
						Property parentChange = (Property)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				// Calculate owner: the last of the six owner kinds tested.
				if (parentTo instanceof IPVCalculate)
				{
					done = ensureExistence(op, (IPVCalculate)parentTo);
					if (!done)
					{
						Calculate parentChange = (Calculate)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
			}
		}
		// False when op already holds the description or its owner is of none of the six kinds.
		return done;
	}
	/**
	 * Compares a description's optional restriction ID, mandatory mime type and optional lang,
	 * encoding and content, in that order; mime type is compared with equals on the left value.
	 */
	protected List<IDiffAction> diffAttributes(IPVDesc left, IPVDesc right)
	{
		List<IDiffAction> diffs = null;
		// RestrictionID
		{
			ID leftRestrictionId = ( left.hasRestrictionID() ? left.getRestrictionID() : null );
			ID rightRestrictionId = ( right.hasRestrictionID() ? right.getRestrictionID() : null );
			// Restriction ID: one side absent gives ADDED or REMOVED, both present and unequal
			// gives CHANGED.
			if (leftRestrictionId == null && rightRestrictionId != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The description overload may add the description under its owner before
						// op.change.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						// Unset when `from` lacks the ID, otherwise copied.
						if (!((IPVDesc)from).hasRestrictionID())
						{
							change.unsetRestrictionID();
						}
						else
						{
							change.setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
			else
			if (leftRestrictionId != null && rightRestrictionId == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Removed restriction ID: same body as added.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasRestrictionID())
						{
							change.unsetRestrictionID();
						}
						else
						{
							change.setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
			else
			if (leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Changed restriction ID: `from` overwrites.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasRestrictionID())
						{
							change.unsetRestrictionID();
						}
						else
						{
							change.setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
		}
		// MimeType
		{
			String leftMimeType = left.getMimeType();
			String rightMimeType = right.getMimeType();
			// A null left mime type would fail at equals; any difference gives one
			// MIMETYPE_CHANGED action.
			if (!leftMimeType.equals(rightMimeType))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_MIMETYPE_CHANGED, leftMimeType, rightMimeType, left, right, "MimeType"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						// Copied outright, with no unset branch.
						change.setMimeType(((IPVDesc)from).getMimeType());
					}
				});
			}
		}
		// Lang
		{
			String leftLang = ( left.hasLang() ? left.getLang() : null );
			String rightLang = ( right.hasLang() ? right.getLang() : null );
			// Lang: the usual three-way scheme on an optional string.
			if (leftLang == null && rightLang != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_ADDED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Lang added: ensure, then set or unset from `from`.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							change.unsetLang();
						}
						else
						{
							change.setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
			else
			if (leftLang != null && rightLang == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_REMOVED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Lang removed: unset when `from` has no lang.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							change.unsetLang();
						}
						else
						{
							change.setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
			else
			if (leftLang != null && !leftLang.equals(rightLang))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_CHANGED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Changed lang: the `from` value is written.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							change.unsetLang();
						}
						else
						{
							change.setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
		}
		// Encoding
		{
			String leftEncoding = ( left.hasEncoding() ? left.getEncoding() : null );
			String rightEncoding = ( right.hasEncoding() ? right.getEncoding() : null );
			// Encoding: optional, compared exactly.
			if (leftEncoding == null && rightEncoding != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_ADDED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Encoding added: ensure, then set or unset from `from`.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							change.unsetEncoding();
						}
						else
						{
							change.setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
			else
			if (leftEncoding != null && rightEncoding == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_REMOVED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Encoding removed: same body as added.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							change.unsetEncoding();
						}
						else
						{
							change.setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
			else
			if (leftEncoding != null && !leftEncoding.equals(rightEncoding))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_CHANGED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Changed encoding: `from` overwrites.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							change.unsetEncoding();
						}
						else
						{
							change.setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
		}
		// Content
		{
			String leftContent = ( left.hasContent() ? left.getContent() : null );
			String rightContent = ( right.hasContent() ? right.getContent() : null );
			// Content is optional on descriptions, so one side lacking it gives ADDED or REMOVED
			// rather than a changed pair.
			if (leftContent == null && rightContent != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_ADDED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Content added: ensure, then set or unset from `from`.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							change.unsetContent();
						}
						else
						{
							change.setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
			else
			if (leftContent != null && rightContent == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_REMOVED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Content removed: unset when `from` has none.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							change.unsetContent();
						}
						else
						{
							change.setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
			else
			if (leftContent != null && !leftContent.equals(rightContent))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_CHANGED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// Changed content: the `from` content replaces the old text.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							change.unsetContent();
						}
						else
						{
							change.setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
		}
		// Null when none of the five attributes differ.
		return diffs;
	}

    /**
     * Compares the model's four child lists in turn: properties, descriptions, rest sets and
     * elements. For each, DiffList splits the lists by ID into right-only items (added), left-only
     * items (removed) and shared IDs; shared items are diffed recursively, and only the property
     * list is also checked for order. A list container joins the result only when it collected at
     * least one child action.
     */
    protected List<IDiffAction> diffReferences(IPVModel left, IPVModel right) {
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
            // IDs found only on the right: one ADDED action per ID, carrying a null left item and
            // the right item, with the two models as parents.
            for (ID id : listdiffs.getRight()) {
                IPVProperty item = right.getPropertyWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // At model level op is the changed model, so no ensureExistence step
                        // precedes the edit.
                        ModelMergeOperation change = op;
                        // The branch is chosen at apply time from the `right` argument alone:
                        // non-null inserts a copy of it, null removes the left item.
                        if (right != null) {
                            // The copy comes from the left model's factory, so parentleft must be
                            // a ConsulModel.
                            IPVProperty toadd = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                            IPVProperty prev = null;
                            IPVProperty cur = null;
                            // Anchor walk over the right model's properties, by identity with
                            // `right`: prev becomes op's counterpart of the last earlier property
                            // op already holds.
                            Iterator<IPVProperty> idx = ((IPVModel) parentright).getPropertyList().iterator();
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasPropertyWithID(cur.getID())) {
                                    prev = change.getPropertyWithID(cur.getID());
                                }
                            }
                            change.addProperty(toadd, prev);
                        } else {
                            // Removal path: a factory copy of the left property is handed to
                            // replaceValue before the property is removed from op.
                            IPVProperty newLeft = (IPVProperty) ((ConsulModel) parentleft).getFactory()
                                    .newProperty((IPVProperty) left);
                            replaceValue(left, newLeft);
                            change.remProperty((IPVProperty) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs.hasOnlyInLeft()) {
            // IDs found only on the left: one REMOVED action each, with the left item and a null
            // right.
            for (ID id : listdiffs.getLeft()) {
                IPVProperty item = left.getPropertyWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        // Same body as the added action; the `right`-null test alone decides
                        // between inserting and removing.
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
                            // Removal path, as in the added action: copy, replaceValue, then
                            // remProperty on op.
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
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                        ModelMergeOperation change = op;
                        // Reorders op's properties to the right model's order: each right property
                        // op also holds, matched by ID, is removed and re-added. If the
                        // one-argument addProperty appends, op [A,B,C] against right [C,A,B]
                        // passes through [A,B,C] and [B,C,A] and ends as [C,A,B]; properties op
                        // holds but the right lacks are never moved.
                        for (IPVProperty item : ((IPVModel) right).getPropertyList()) {
                            // Lookup by ID yields op's own object; null means op lacks it, and it
                            // is skipped.
                            IPVProperty move = change.getPropertyWithID((item.getID()));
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
                // Both lookups use an ID from getBoth, so both items are expected to exist.
                IPVProperty itemleft = left.getPropertyWithID(id);
                IPVProperty itemright = right.getPropertyWithID(id);
                // A fresh per-item container, kept only if the recursive diff finds something.
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_CHANGED, itemleft,
                        itemright) {
                };
                // Recurses through diff for properties, which covers attributes, values and
                // descriptions, so nested differences arrive as nested containers.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        // Empty containers are dropped, so unchanged lists add nothing and diffs may stay null.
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
            // Right-only descriptions become ADDED actions on the model's description list.
            for (ID id : listdiffs1.getRight()) {
                IPVDesc item = right.getDescWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_DESC_LIST_DESC_ADDED, null, item, left, right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            // Descriptions are added without an anchor, and this list has no order
                            // check, so description order is not compared at model level.
                            IPVDesc toadd = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) right);
                            change.addDesc(toadd);
                        } else {
                            IPVDesc newLeft = (IPVDesc) ((ConsulModel) parentleft).getFactory().newDesc((IPVDesc) left);
                            // Removal path: copy passed to replaceValue, then the left description
                            // is removed from op.
                            replaceValue(left, newLeft);
                            change.remDesc((IPVDesc) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs1.hasOnlyInLeft()) {
            // Left-only descriptions become REMOVED actions.
            for (ID id : listdiffs1.getLeft()) {
                IPVDesc item = left.getDescWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_DESC_LIST_DESC_REMOVED, item, null, left, right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            // Same insert branch as the added action, reached when `right` is
                            // non-null at apply time.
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
                IPVDesc itemleft = left.getDescWithID(id);
                IPVDesc itemright = right.getDescWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_DESC_LIST_DESC_CHANGED, itemleft,
                        itemright) {
                };
                // diff for descriptions compares attributes only.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        // The description container joins diffs only when it collected something.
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
            // Right-only rest sets become ADDED actions.
            for (ID id : listdiffs2.getRight()) {
                IPVRestSet item = right.getRestSetWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            // Rest sets are added through addRestSet without an anchor, and their
                            // order is not checked.
                            IPVRestSet toadd = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) right);
                            change.addRestSet(toadd);
                        } else {
                            IPVRestSet newLeft = (IPVRestSet) ((ConsulModel) parentleft).getFactory()
                                    .newRestSet((IPVRestSet) left);
                            // Removal path for rest sets: copy, replaceValue, remRestSet.
                            replaceValue(left, newLeft);
                            change.remRestSet((IPVRestSet) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs2.hasOnlyInLeft()) {
            // Left-only rest sets become REMOVED actions.
            for (ID id : listdiffs2.getLeft()) {
                IPVRestSet item = left.getRestSetWithID(id);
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
                IPVRestSet itemleft = left.getRestSetWithID(id);
                IPVRestSet itemright = right.getRestSetWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED, itemleft,
                        itemright) {
                };
                // Recursion into diff for rest sets compares attributes and the restriction list.
                List<IDiffAction> itemdiffs = diff(itemleft, itemright);
                if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                    changeContainer.addAll(itemdiffs);
                    container.add(changeContainer);
                }
            }
        }
        // The rest set container is kept only when non-empty.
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
            // Right-only elements become ADDED actions.
            for (ID id : listdiffs3.getRight()) {
                IPVElement item = right.getElementWithID(id);
                container.add(new ListDiffAction(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        ModelMergeOperation change = op;
                        if (right != null) {
                            // Elements are added through addElement without an anchor, and element
                            // order is not checked.
                            IPVElement toadd = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) right);
                            change.addElement(toadd);
                        } else {
                            IPVElement newLeft = (IPVElement) ((ConsulModel) parentleft).getFactory()
                                    .newElement((IPVElement) left);
                            // Removal path for elements: copy, replaceValue, remElement on op.
                            replaceValue(left, newLeft);
                            change.remElement((IPVElement) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs3.hasOnlyInLeft()) {
            // Left-only elements become REMOVED actions.
            for (ID id : listdiffs3.getLeft()) {
                IPVElement item = left.getElementWithID(id);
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
                IPVElement itemleft = left.getElementWithID(id);
                IPVElement itemright = right.getElementWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED, itemleft,
                        itemright) {
                };
                // diff for elements recurses into relations containers, properties, names and
                // descriptions.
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
        // Up to four containers, one per differing list, or null.
        return diffs;
    }

    /**
     * Compares a rest set's restriction list: added, removed, reordered and changed restrictions,
     * all gathered in one container.
     */
    protected List<IDiffAction> diffReferences(IPVRestSet left, IPVRestSet right) {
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
            // Right-only restrictions become ADDED actions with the two rest sets as parents.
            for (ID id : listdiffs.getRight()) {
                IPVRestriction item = right.getRestrictionWithID(id);
                container.add(new ListDiffAction(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_ADDED, null, item, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // The changed rest set may not be in op yet, so it is ensured first; the
                        // explicit cast picks the rest-set overload.
                        Differ.this.ensureExistence(op, (IPVRestSet) parentleft);
                        RestSet change = (RestSet) op.change(parentleft);
                        if (right != null) {
                            IPVRestriction toadd = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) right);
                            IPVRestriction prev = null;
                            IPVRestriction cur = null;
                            // Anchor walk over the right rest set's restrictions, by identity with
                            // `right`.
                            Iterator<IPVRestriction> idx = ((IPVRestSet) parentright).getRestrictionList().iterator();
                            while (idx.hasNext() && (cur != right)) {
                                cur = idx.next();
                                if (change.hasRestrictionWithID(cur.getID())) {
                                    prev = change.getRestrictionWithID(cur.getID());
                                }
                            }
                            // Inserted after the anchor, or given a null anchor when no earlier
                            // restriction is on the changed side.
                            change.addRestriction(toadd, prev);
                        } else {
                            IPVRestriction newLeft = (IPVRestriction) ((RestSet) parentleft).getFactory()
                                    .newRestriction((IPVRestriction) left);
                            // Removal path: copy passed to replaceValue, then remRestriction on
                            // the changed rest set.
                            replaceValue(left, newLeft);
                            change.remRestriction((IPVRestriction) left);
                        }
                    }
                });
            }
        }
        // **** REMOVED - EXISTING ONLY IN LEFT ****
        if (listdiffs.hasOnlyInLeft()) {
            // Left-only restrictions become REMOVED actions.
            for (ID id : listdiffs.getLeft()) {
                IPVRestriction item = left.getRestrictionWithID(id);
                container.add(new ListDiffAction(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_REMOVED, item, null, left,
                        right) {
                    @Override
                    protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                        // op.change is called directly here, without the ensureExistence step of
                        // the added case.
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
                        // The left rest set is ensured before reordering, so op.change has a
                        // counterpart to return.
                        Differ.this.ensureExistence(op, (IPVRestSet) left);
                        RestSet change = (RestSet) op.change(left);
                        // Same remove-and-re-add reorder as at model level, driven by the right
                        // rest set's restriction order and matched by ID.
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
                IPVRestriction itemleft = left.getRestrictionWithID(id);
                IPVRestriction itemright = right.getRestrictionWithID(id);
                DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_CHANGED,
                        itemleft, itemright) {
                };
                // Recursion into diff for restrictions, which covers scripts, properties and
                // descriptions.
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
        // Null or a single container for the restriction list.
        return diffs;
    }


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
		// Three containers, for scripts, properties and descriptions; each is added to diffs only
		// when non-empty, in that order.
		List<IDiffAction> diffs = null;
        
        // Compare the scripts of the restrictions.
        DiffActionContainer container = new DiffActionContainer(DifferConstants.RESTRICTION_SCRIPT_LIST_CHANGED, left, right) { };
		DiffList<IPVScript> listdiffs = new DiffList<IPVScript>(left.getScriptList(),right.getScriptList());
		
		if (listdiffs.hasOnlyInRight()) {
			// Right-only scripts become ADDED actions.
			for (ID id : listdiffs.getRight()) {
				final IPVScript item = right.getScriptWithID(id);
				container.add(new ListDiffAction(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// parentleft has the static type IPVIdentifiable, so this calls the
						// dispatching overload, which picks the restriction one at run time.
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {	
							// Scripts are added without an anchor, and the script list has no
							// order check.
							IPVScript toadd = ((Restriction) parentleft).getFactory().newScript((IPVScript)right);
							change.addScript(toadd);
						}
						else {
							IPVScript newLeft = ((Restriction) parentleft).getFactory().newScript((IPVScript)left);
							// Removal path: copy passed to replaceValue, then remScript.
							replaceValue(left, newLeft);
							change.remScript((IPVScript)left);
						}
					}
				});
			}
		}
		if (listdiffs.hasOnlyInLeft()) {
			// Left-only scripts become REMOVED actions.
			for (ID id : listdiffs.getLeft()) {
				final IPVScript item = left.getScriptWithID(id);
				container.add(new ListDiffAction(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// No ensureExistence before op.change here, unlike the added case.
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
		if (listdiffs.hasInBoth()) {
			for (ID id : listdiffs.getBoth()) {
				IPVScript itemleft = left.getScriptWithID(id);
				IPVScript itemright = right.getScriptWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_CHANGED, itemleft, itemright) { };
				// diff for scripts compares attributes only.
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		// The script container joins diffs only when non-empty.
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}
		
		// Compare the properties of the restrictions.
		DiffActionContainer container1 = new DiffActionContainer(DifferConstants.RESTRICTION_PROPERTY_LIST_CHANGED, left, right) { };
		// Property list of the restriction, the only one of its three lists checked for order.
		DiffList<IPVProperty> listdiffs1 = new DiffList<IPVProperty>(left.getPropertyList(),right.getPropertyList());
		
		if (listdiffs1.hasOnlyInRight()) {
			for (ID id : listdiffs1.getRight()) {
				final IPVProperty item = right.getPropertyWithID(id);
				container1.add(new ListDiffAction(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Dispatching ensureExistence, resolved at run time to the restriction
						// overload.
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {	
							IPVProperty toadd = ((Restriction) parentleft).getFactory().newProperty((IPVProperty)right);
							IPVProperty prev = null;
							IPVProperty cur = null;
							// Anchor walk over the right restriction's properties, by identity
							// with `right`.
							Iterator<IPVProperty> idx = ((IPVRestriction) parentright).getPropertyList().iterator();
							while (idx.hasNext() && cur != right) {
								cur = idx.next();
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							// Inserted after the anchor found, or with a null anchor.
							change.addProperty(toadd,prev);
						}
						else {
							// Removal path: copy, replaceValue, remProperty.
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
						// Removed case: op.change on the left restriction with no prior ensure.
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
			// Runs only when the sides share IDs, comparing DiffList's common left and right
			// lists; any inequality adds one ORDER action for the whole list.
			if (!listdiffs1.getCommonLeftList().equals(listdiffs1.getCommonRightList())) {
				container1.add(new OrderDiffAction(DifferConstants.RESTRICTION_PROPERTY_LIST_ORDER,left,right,listdiffs1.getCommonLeftList(),listdiffs1.getCommonRightList()) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) throws CoreException {
						// The left restriction is ensured through the dispatching overload before
						// it is reordered.
						Differ.this.ensureExistence(op, left);
						Restriction change = (Restriction) op.change(left);
						// Remove-and-re-add each right-side property, matched by ID, that the
						// changed restriction holds.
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
			for (ID id : listdiffs1.getBoth()) {		
				IPVProperty itemleft = left.getPropertyWithID(id);
				IPVProperty itemright = right.getPropertyWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_CHANGED, itemleft, itemright) { };
				// Recursion into diff for properties, covering values and descriptions.
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container1.add(changeContainer);
				}
			}
		}
		// The property container joins diffs only when non-empty.
		if (!container1.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container1);
		}
		
		// Compare the descriptions of the restrictions.
		DiffActionContainer container2 = new DiffActionContainer(DifferConstants.RESTRICTION_DESC_LIST_CHANGED, left, right) { };
		// Description list of the restriction, with no order check.
		DiffList<IPVDesc> listdiffs2 = new DiffList<IPVDesc>(left.getDescList(),right.getDescList());
		
		if (listdiffs2.hasOnlyInRight()) {
			for (ID id : listdiffs2.getRight()) {
				final IPVDesc item = right.getDescWithID(id);
				container2.add(new ListDiffAction(DifferConstants.RESTRICTION_DESC_LIST_DESC_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Dispatching ensureExistence before the changed restriction is fetched.
						Differ.this.ensureExistence(op, parentleft);
						Restriction change = (Restriction) op.change(parentleft);
						if (right != null) {	
							// Descriptions are added without an anchor.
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
						// Removed case: op.change directly, then insert or remove depending on
						// `right`.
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
				// diff for descriptions compares attributes only.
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
		
		// Up to three containers, or null.
		return diffs;
	}

	/**
	 * Compares an element's four child lists: relations containers, properties, names and
	 * descriptions; only properties get an order check. Each list's container joins diffs only
	 * when it collected something.
	 */
	protected List<IDiffAction> diffReferences(IPVElement left, IPVElement right) {
		List<IDiffAction> diffs = null;
		// Compare Relations ////////////////////////////////////////////
		final DiffActionContainer container = new DiffActionContainer(DifferConstants.ELEMENT_RELATIONS_LIST_CHANGED,
				left, right) {
		};
		DiffList<IPVRelations> listdiffs = new DiffList<IPVRelations>(left.getRelationsList(), right.getRelationsList());
		if (listdiffs.hasOnlyInRight()) {
			// Iterator loop over right-only IDs; each yields an ADDED action with the right item.
			for (Iterator<ID> i = listdiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVRelations item = right.getRelationsWithID(id);
				container.add(new ListDiffAction(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED, null, item,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Dispatching ensureExistence, resolved at run time to the element
						// overload.
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							// Relations containers are added without an anchor.
							IPVRelations toadd = ((Element) parentleft).getFactory().newRelations((IPVRelations) right);
							change.addRelations(toadd);
						} else {
							IPVRelations newLeft = ((Element) parentleft).getFactory().newRelations((IPVRelations) left);
							// Removal path: copy, replaceValue, remRelations.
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
						// Removed case: op.change directly on the left element.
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
		if (listdiffs.hasInBoth()) {
			for (Iterator<ID> i = listdiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVRelations itemleft = left.getRelationsWithID(id);
				IPVRelations itemright = right.getRelationsWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_CHANGED,
						itemleft, itemright) {

				};
				// diff for relations containers covers klass and the relation list.
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		// The relations container list joins diffs only when non-empty.
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}
		// Compare Properties //////////////////////////////////////////
		DiffActionContainer propertyContainer = new DiffActionContainer(DifferConstants.ELEMENT_PROPERTY_LIST_CHANGED,
				left, right) {
		};
		// Property list of the element, compared with order.
		DiffList<IPVProperty> propertyDiffs = new DiffList<IPVProperty>(left.getPropertyList(), right.getPropertyList());
		if (propertyDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = propertyDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVProperty item = right.getPropertyWithID(id);
				propertyContainer.add(new ListDiffAction(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_ADDED, null,
						item, left, right) {

					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// The element is ensured before its changed copy is fetched.
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVProperty toadd = ((Element) parentleft).getFactory().newProperty((IPVProperty) right);
							IPVProperty prev = null;
							IPVProperty cur = null;
							// Anchor walk over the right element's properties, by identity with
							// `right`.
							Iterator<IPVProperty> rightProps = ((IPVElement) parentright).getPropertyList().iterator();
							while (rightProps.hasNext() && (cur != right)) {
								cur = rightProps.next();
								if (change.hasPropertyWithID(cur.getID())) {
									prev = change.getPropertyWithID(cur.getID());
								}
							}
							// Inserted after the anchor found, or with a null anchor.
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
						// Removed case: op.change directly, without the ensure step.
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							IPVProperty toadd = ((Element) parentleft).getFactory().newProperty((IPVProperty) right);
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
			// One ORDER action when the shared properties appear in a different sequence.
			if (!propertyDiffs.getCommonLeftList().equals(propertyDiffs.getCommonRightList())) {
				propertyContainer.add(new OrderDiffAction(DifferConstants.ELEMENT_PROPERTY_LIST_ORDER, left, right,
						propertyDiffs.getCommonLeftList(), propertyDiffs.getCommonRightList()) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) throws CoreException {
						Differ.this.ensureExistence(op, left);
						Element change = (Element) op.change(left);
						// Reorders the changed element's properties to follow the right element,
						// matched by ID.
						for (IPVProperty item : ((IPVElement) right).getPropertyList()) {
							IPVProperty move = change.getPropertyWithID(item.getID());
							if (move != null) {
								change.remProperty(move);
								change.addProperty(move);
							}
						}
					}
				});
			}
			for (Iterator<ID> i = propertyDiffs.getBoth().iterator(); i.hasNext();) {
				ID id = i.next();
				IPVProperty itemleft = left.getPropertyWithID(id);
				IPVProperty itemright = right.getPropertyWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_CHANGED,
						itemleft, itemright) {

				};
				// Recursion into diff for properties.
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					propertyContainer.add(changeContainer);
				}
			}
		}
		// The property container joins diffs only when non-empty.
		if (!propertyContainer.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, propertyContainer);
		}

		// Compare VNames //////////////////////////////////////////
		DiffActionContainer vNameContainer = new DiffActionContainer(DifferConstants.ELEMENT_VNAME_LIST_CHANGED, left,
				right) {
		};
		// Names of the element, compared without an order check.
		DiffList<IPVVName> vNameDiffs = new DiffList<IPVVName>(left.getVNameList(), right.getVNameList());
		if (vNameDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = vNameDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVVName item = right.getVNameWithID(id);
				vNameContainer.add(new ListDiffAction(DifferConstants.ELEMENT_VNAME_LIST_VNAME_ADDED, null, item, left,
						right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Ensure the element, then edit its changed copy.
						Differ.this.ensureExistence(op, parentleft);
						Element change = (Element) op.change(parentleft);
						if (right != null) {
							// Names are added without an anchor.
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
				vNameContainer.add(new ListDiffAction(DifferConstants.ELEMENT_VNAME_LIST_VNAME_REMOVED, item, null,
						left, right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Removed case: op.change directly on the left element.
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
				// diff for names compares attributes only.
				List<IDiffAction> itemdiffs = diff(itemleft, itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					vNameContainer.add(changeContainer);
				}
			}
		}
		// The name container joins diffs only when non-empty.
		if (!vNameContainer.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, vNameContainer);
		}

		// Compare Descriptions //////////////////////////////////////////
		DiffActionContainer descContainer = new DiffActionContainer(DifferConstants.ELEMENT_DESC_LIST_CHANGED, left,
				right) {
		};
		// Descriptions of the element, no order check.
		DiffList<IPVDesc> descDiffs = new DiffList<IPVDesc>(left.getDescList(), right.getDescList());
		if (descDiffs.hasOnlyInRight()) {
			for (Iterator<ID> i = descDiffs.getRight().iterator(); i.hasNext();) {
				ID id = i.next();
				final IPVDesc item = right.getDescWithID(id);
				descContainer.add(new ListDiffAction(DifferConstants.ELEMENT_DESC_LIST_DESC_ADDED, null, item, left,
						right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Ensure the element before adding or removing a description.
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
						// Removed case: op.change directly, no ensure.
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
				// diff for descriptions compares attributes only.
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

		// Up to four containers, or null.
		return diffs;
	}

	/**
	 * Compares the relation list of a relations container; there is no order check, and each
	 * shared relation is diffed recursively.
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
						// Dispatching ensureExistence, resolved to the relations overload, which
						// may add the container and its element.
						Differ.this.ensureExistence(op, parentleft);
						Relations change = (Relations) op.change(parentleft);
						if (right != null) {
							// Relations are added without an anchor.
							IPVRelation toadd = ((Relations) parentleft).getFactory().newRelation((IPVRelation) right);
							change.addRelation(toadd);
						} else {
							IPVRelation newLeft = ((Relations) parentleft).getFactory().newRelation((IPVRelation) left);
							// Removal path: copy, replaceValue, remRelation.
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
						// Removed case: op.change directly on the left container.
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
				// diff for relations covers attributes plus targets, properties and descriptions.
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
		// Null or a single container for the relation list.
		return diffs;
	}


    /**
     * Collects the differences of the target, property and description lists of two relations.
     */
    protected List<IDiffAction> diffReferences(IPVRelation left, IPVRelation right) {
        // Three independent blocks, one per list, each with its own container; targets and
        // properties are checked for order, descriptions are not.
        List<IDiffAction> diffs = null;

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_TARGET_LIST_CHANGED, left,
                    right) {
            };
            // DiffList splits the two target lists by ID.
            DiffList<IPVTarget> listdiffs = new DiffList<>(left.getTargetList(), right.getTargetList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVTarget item = right.getTargetWithID(id);

                    container.add(new ListDiffAction(DifferConstants.RELATION_TARGET_LIST_TARGET_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Dispatching overload via the IPVIdentifiable static type; it picks
                            // the relation overload, which may add the relation and its ancestors.
                            Differ.this.ensureExistence(op, parentleft);

                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVTarget toadd = ((Relation) parentleft).getFactory()
                                    .newTarget((IPVTarget) right);
                                IPVTarget prev = null;
                                IPVTarget cur = null;

                                // insert after the last preceding target that already exists on the changed side
                                for (Iterator<IPVTarget> idx = ((IPVRelation) parentright).getTargetList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    // Each visited target that the changed relation holds by ID
                                    // moves the anchor forward; the walk stops after `right`
                                    // itself.
                                    cur = idx.next();

                                    if (change.hasTargetWithID(cur.getID())) {
                                        prev = change.getTargetWithID(cur.getID());
                                    }
                                }

                                // Inserted after the anchor found, or with a null anchor.
                                change.addTarget(toadd, prev);
                            } else {
                                IPVTarget newLeft = ((Relation) parentleft).getFactory().newTarget((IPVTarget) left);
                                // Removal path: copy, replaceValue, remTarget.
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
                            // Removed case: op.change directly, without the ensure step.
                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVTarget toadd = ((Relation) parentleft).getFactory()
                                    .newTarget((IPVTarget) right);
                                IPVTarget prev = null;
                                IPVTarget cur = null;

                                // Same anchor walk as the added case, used when `right` is
                                // non-null at apply time.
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
                // One ORDER action for the whole list when shared targets appear in a different
                // sequence.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.RELATION_TARGET_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            // The left relation is ensured before reordering.
                            Differ.this.ensureExistence(op, left);

                            Relation change = (Relation) op.change(left);

                            // Each right target present in the changed relation, matched by ID, is
                            // removed and re-added in right order.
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

                for (ID id : listdiffs.getBoth()) {
                    IPVTarget itemleft = left.getTargetWithID(id);
                    IPVTarget itemright = right.getTargetWithID(id);

                    {
                        DiffActionContainer changeContainer = new DiffActionContainer(
                            DifferConstants.RELATION_TARGET_LIST_TARGET_CHANGED, itemleft, itemright) {
                        };

                        {
                            // diff for targets compares restriction ID and content only.
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            // The target container joins diffs only when non-empty.
            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_PROPERTY_LIST_CHANGED,
                    left, right) {
            };
            // Property list of the relation, compared with order.
            DiffList<IPVProperty> listdiffs = new DiffList<>(left.getPropertyList(), right.getPropertyList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVProperty item = right.getPropertyWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_ADDED, null, item,
                            left, right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Ensure the relation before inserting or removing a property.
                            Differ.this.ensureExistence(op, parentleft);

                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                IPVProperty toadd = ((Relation) parentleft).getFactory()
                                    .newProperty((IPVProperty) right);
                                IPVProperty prev = null;
                                IPVProperty cur = null;

                                // Anchor walk over the right relation's properties, by identity
                                // with `right`.
                                for (Iterator<IPVProperty> idx = ((IPVRelation) parentright)
                                    .getPropertyList().iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasPropertyWithID(cur.getID())) {
                                        prev = change.getPropertyWithID(cur.getID());
                                    }
                                }

                                // Inserted after the anchor found, or with a null anchor.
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
                            // Removed case: op.change directly on the left relation.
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
                // One ORDER action when shared properties appear in a different sequence.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.RELATION_PROPERTY_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            Differ.this.ensureExistence(op, left);

                            Relation change = (Relation) op.change(left);

                            // Remove-and-re-add in right order, matched by ID.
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
                            // Recursion into diff for properties.
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            // The property container joins diffs only when non-empty.
            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.RELATION_DESC_LIST_CHANGED, left,
                    right) {
            };
            // Description list of the relation, no order check.
            DiffList<IPVDesc> listdiffs = new DiffList<>(left.getDescList(), right.getDescList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVDesc item = right.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_DESC_LIST_DESC_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Ensure the relation before editing its descriptions.
                            Differ.this.ensureExistence(op, parentleft);

                            Relation change = (Relation) op.change(parentleft);

                            if (right != null) {
                                // Descriptions are added without an anchor.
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

            if (listdiffs.hasOnlyInLeft()) {
                for (ID id : listdiffs.getLeft()) {
                    final IPVDesc item = left.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.RELATION_DESC_LIST_DESC_REMOVED, item, null, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Removed case: op.change directly.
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
                            // diff for descriptions compares attributes only.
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

        // Up to three containers, or null.
        return diffs;
    }

    /**
     * Collects the differences of the value and description lists of two properties.
     */
    protected List<IDiffAction> diffReferences(IPVProperty left, IPVProperty right) {
        // Values are checked for added, removed, reordered and changed items; descriptions for
        // added, removed and changed items only.
        List<IDiffAction> diffs = null;

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.PROPERTY_VALUE_LIST_CHANGED, left,
                    right) {
            };
            // DiffList splits the two value lists by ID.
            DiffList<IPVValue> listdiffs = new DiffList<>(left.getValueList(), right.getValueList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVValue item = right.getValueWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_VALUE_LIST_VALUE_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Dispatching ensureExistence, resolved to the property overload.
                            Differ.this.ensureExistence(op, parentleft);

                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                // The copy is made through newValue on the left property's
                                // factory.
                                IPVValue toadd = ((Property) parentleft).getFactory().newValue((IPVValue) right);
                                IPVValue prev = null;
                                IPVValue cur = null;

                                // Anchor walk over the right property's values, by identity with
                                // `right`.
                                for (Iterator<IPVValue> idx = ((IPVProperty) parentright).getValueList()
                                    .iterator(); idx.hasNext() && (cur != right);) {
                                    cur = idx.next();

                                    if (change.hasValueWithID(cur.getID())) {
                                        prev = change.getValueWithID(cur.getID());
                                    }
                                }

                                // Inserted after the anchor found, or with a null anchor.
                                change.addValue(toadd, prev);
                            } else {
                                IPVValue newLeft = ((Property) parentleft).getFactory().newValue((IPVValue) left);
                                // Removal path: copy, replaceValue, remValue.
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
                            // Removed case: op.change directly on the left property.
                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                IPVValue toadd = ((Property) parentleft).getFactory().newValue((IPVValue) right);
                                IPVValue prev = null;
                                IPVValue cur = null;

                                // Same anchor walk as in the added case.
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
                // One ORDER action when shared values appear in a different sequence.
                if (!listdiffs.getCommonLeftList().equals(listdiffs.getCommonRightList())) {
                    container.add(new OrderDiffAction(DifferConstants.PROPERTY_VALUE_LIST_ORDER, left, right,
                            listdiffs.getCommonLeftList(), listdiffs.getCommonRightList()) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right)
                            throws CoreException {
                            // The left property is ensured before reordering.
                            Differ.this.ensureExistence(op, left);

                            Property change = (Property) op.change(left);

                            // Each right value the changed property holds, matched by ID, is
                            // removed and re-added in right order.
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
                            // diff for values dispatches on kind; a constant paired with a
                            // calculate under one ID gives null, so no change is recorded for that
                            // pair.
                            List<IDiffAction> itemdiffs = diff(itemleft, itemright);

                            if ((itemdiffs != null) && !itemdiffs.isEmpty()) {
                                changeContainer.addAll(itemdiffs);

                                container.add(changeContainer);
                            }
                        }
                    }
                }
            }

            // The value container joins diffs only when non-empty.
            if (!container.getChildDiffActions().isEmpty()) {
                diffs = add(diffs, container);
            }
        }

        {
            DiffActionContainer container = new DiffActionContainer(DifferConstants.PROPERTY_DESC_LIST_CHANGED, left,
                    right) {
            };
            // Description list of the property, no order check.
            DiffList<IPVDesc> listdiffs = new DiffList<>(left.getDescList(), right.getDescList());

            if (listdiffs.hasOnlyInRight()) {
                for (ID id : listdiffs.getRight()) {
                    final IPVDesc item = right.getDescWithID(id);
                    container.add(new ListDiffAction(DifferConstants.PROPERTY_DESC_LIST_DESC_ADDED, null, item, left,
                            right) {
                        @Override
                        protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right,
                            IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
                            // Ensure the property before editing its descriptions.
                            Differ.this.ensureExistence(op, parentleft);

                            Property change = (Property) op.change(parentleft);

                            if (right != null) {
                                // Descriptions are added without an anchor.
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
                            // Removed case: op.change directly.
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
                            // diff for descriptions compares attributes only.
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

        // Up to two containers, or null.
        return diffs;
    }

	/**
	 * Compares two models: attributes first, then the property, description, rest set and
	 * element lists.
	 * @return the differences, or null when the models do not differ
	 */
	public List<IDiffAction> diff(IPVModel left, IPVModel right) {
		// Attribute actions come first, followed by one container per differing child list; add
		// copies the reference actions into a new list only when there are no attribute actions.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares two rest sets: attributes, then the restriction list.
	 * @return the differences, or null when the rest sets do not differ
	 */
	public List<IDiffAction> diff(IPVRestSet left, IPVRestSet right) {
		// Attribute actions first, then at most one restriction list container.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares two restrictions: attributes, then the script, property and description lists.
	 * @return the differences, or null when the restrictions do not differ
	 */
	public List<IDiffAction> diff(IPVRestriction left, IPVRestriction right) {
		// Attribute actions first, then up to three list containers.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares two elements: attributes, then the relations, property, vname and description lists.
	 * @return the differences, or null when the elements do not differ
	 */
	public List<IDiffAction> diff(IPVElement left, IPVElement right) {
		// Attribute actions first, then up to four list containers.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares the attributes of two variant names.
	 * @return the differences, or null when the names do not differ
	 */
	public List<IDiffAction> diff(IPVVName left, IPVVName right) {
		// Names have no child lists here, so only attributes are compared.
		return diffAttributes(left, right);
	}

	/**
	 * Compares two relations containers: attributes, then the relation list.
	 * @return the differences, or null when the containers do not differ
	 */
	public List<IDiffAction> diff(IPVRelations left, IPVRelations right) {
		// Klass action, if any, then at most one relation list container.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares two relations: attributes, then the target, property and description lists.
	 * @return the differences, or null when the relations do not differ
	 */
	public List<IDiffAction> diff(IPVRelation left, IPVRelation right) {
		// Attribute actions first, then up to three list containers.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares the attributes of two targets.
	 * @return the differences, or null when the targets do not differ
	 */
	public List<IDiffAction> diff(IPVTarget left, IPVTarget right) {
		// Targets have no child lists here, so only attributes are compared.
		return diffAttributes(left, right);
	}

	/**
	 * Compares two properties: attributes, then the value and description lists.
	 * @return the differences, or null when the properties do not differ
	 */
	public List<IDiffAction> diff(IPVProperty left, IPVProperty right) {
		// Attribute actions first, then up to two list containers.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares two values of the same kind (constant or calculate). Values of different kinds
	 * give null.
	 */
	public List<IDiffAction> diff(IPVValue left, IPVValue right) {
		List<IDiffAction> diffs = null;
		// Both sides must be the same kind; a constant against a calculate matches neither branch
		// and the result stays null.
		if (left instanceof IPVConstant && right instanceof IPVConstant)
			diffs = diff((IPVConstant)left, (IPVConstant)right);
		else if (left instanceof IPVCalculate && right instanceof IPVCalculate)
			diffs = diff((IPVCalculate)left, (IPVCalculate)right);
		return diffs;
	}

	/**
	 * Compares the attributes of two constants.
	 * @return the differences, or null when the constants do not differ
	 */
	public List<IDiffAction> diff(IPVConstant left, IPVConstant right) {
		// Constants have no child lists here, so only attributes are compared.
		return diffAttributes(left, right);
	}

	/**
	 * Compares two calculates: attributes, then the script and description lists.
	 * @return the differences, or null when the calculates do not differ
	 */
	public List<IDiffAction> diff(IPVCalculate left, IPVCalculate right) {
		// Calculates are the only values with child lists, scripts and descriptions.
		return add(diffAttributes(left, right), diffReferences(left, right));
	}

	/**
	 * Compares the attributes of two scripts.
	 * @return the differences, or null when the scripts do not differ
	 */
	public List<IDiffAction> diff(IPVScript left, IPVScript right) {
		// Scripts have no child lists here, so only attributes are compared.
		return diffAttributes(left, right);
	}

	/**
	 * Compares the attributes of two descriptions.
	 * @return the differences, or null when the descriptions do not differ
	 */
	public List<IDiffAction> diff(IPVDesc left, IPVDesc right) {
		// Descriptions have no child lists here, so only attributes are compared.
		return diffAttributes(left, right);
	}

	/**
	 * Compares two MIME descriptions of the same kind (variant name or description). Different
	 * kinds give null.
	 */
	public List<IDiffAction> diff(IPVMimeDesc left, IPVMimeDesc right) {
		List<IDiffAction> diffs = null;
		// A name against a description matches neither branch, so the result stays null.
		if (left instanceof IPVVName && right instanceof IPVVName)
			diffs = diff((IPVVName)left, (IPVVName)right);
		else if (left instanceof IPVDesc && right instanceof IPVDesc)
			diffs = diff((IPVDesc)left, (IPVDesc)right);
		return diffs;
	}

	/**
	 * Ensures the existence of any model item in the operation by dispatching to the typed
	 * overload of its runtime type.
	 * @return true when the item or one of its ancestors was added here, false otherwise
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVIdentifiable to) throws CoreException {
		// IPVModel is tested first and IPVDesc last; for an object implementing several of these
		// interfaces the earliest match wins. Kinds not listed fall through with false.
		boolean done = false;
		if (to instanceof IPVModel)
			done = ensureExistence(op, (IPVModel)to);
		else if (to instanceof IPVRestSet)
			done = ensureExistence(op, (IPVRestSet)to);
		else if (to instanceof IPVRestriction)
			done = ensureExistence(op, (IPVRestriction)to);
		else if (to instanceof IPVElement)
			done = ensureExistence(op, (IPVElement)to);
		else if (to instanceof IPVVName)
			done = ensureExistence(op, (IPVVName)to);
		else if (to instanceof IPVRelations)
			done = ensureExistence(op, (IPVRelations)to);
		else if (to instanceof IPVRelation)
			done = ensureExistence(op, (IPVRelation)to);
		else if (to instanceof IPVTarget)
			done = ensureExistence(op, (IPVTarget)to);
		else if (to instanceof IPVProperty)
			done = ensureExistence(op, (IPVProperty)to);
		else if (to instanceof IPVConstant)
			done = ensureExistence(op, (IPVConstant)to);
		else if (to instanceof IPVCalculate)
			done = ensureExistence(op, (IPVCalculate)to);
		else if (to instanceof IPVScript)
			done = ensureExistence(op, (IPVScript)to);
		else if (to instanceof IPVDesc)
			done = ensureExistence(op, (IPVDesc)to);
		// The typed overload's result is passed back unchanged.
		return done;
	}

	/**
	 * Compares the referenced objects of two calculates: the scripts, then the descriptions.
	 * @return the differences, or null when the lists do not differ
	 */
	protected List<IDiffAction> diffReferences(final IPVCalculate left, final IPVCalculate right) {
		// Two containers, scripts then descriptions, neither with an order check.
		List<IDiffAction> diffs = null;

		// Compare the scripts of the calculates.
		DiffActionContainer container = new DiffActionContainer(DifferConstants.CALCULATE_SCRIPT_LIST_CHANGED, left, right) { };
		// DiffList splits the two script lists by ID.
		DiffList<IPVScript> listdiffs = new DiffList<IPVScript>(left.getScriptList(),right.getScriptList());

		if (listdiffs.hasOnlyInRight()) {
			for (ID id : listdiffs.getRight()) {
				final IPVScript item = right.getScriptWithID(id);
				container.add(new ListDiffAction(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Dispatching ensureExistence, resolved to the calculate overload.
						Differ.this.ensureExistence(op, parentleft);
						Calculate change = (Calculate) op.change(parentleft);
						if (right != null) {
							// Scripts are added without an anchor.
							IPVScript toadd = ((Calculate) parentleft).getFactory().newScript((IPVScript)right);
							change.addScript(toadd);
						}
						else {
							// Removal path: copy, replaceValue, remScript.
							IPVScript newLeft = ((Calculate) parentleft).getFactory().newScript((IPVScript)left);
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
				container.add(new ListDiffAction(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Removed case: op.change directly.
						Calculate change = (Calculate) op.change(parentleft);
						if (right != null) {
							IPVScript toadd = ((Calculate) parentleft).getFactory().newScript((IPVScript)right);
							change.addScript(toadd);
						}
						else {
							IPVScript newLeft = ((Calculate) parentleft).getFactory().newScript((IPVScript)left);
							replaceValue(left, newLeft);
							change.remScript((IPVScript)left);
						}
					}
				});
			}
		}
		if (listdiffs.hasInBoth()) {
			for (ID id : listdiffs.getBoth()) {
				IPVScript itemleft = left.getScriptWithID(id);
				IPVScript itemright = right.getScriptWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_CHANGED, itemleft, itemright) { };
				// diff for scripts compares attributes only.
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container.add(changeContainer);
				}
			}
		}
		// The script container joins diffs only when non-empty.
		if (!container.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container);
		}

		// Compare the descriptions of the calculates.
		DiffActionContainer container1 = new DiffActionContainer(DifferConstants.CALCULATE_DESC_LIST_CHANGED, left, right) { };
		// DiffList splits the two description lists by ID.
		DiffList<IPVDesc> listdiffs1 = new DiffList<IPVDesc>(left.getDescList(),right.getDescList());

		if (listdiffs1.hasOnlyInRight()) {
			for (ID id : listdiffs1.getRight()) {
				final IPVDesc item = right.getDescWithID(id);
				container1.add(new ListDiffAction(DifferConstants.CALCULATE_DESC_LIST_DESC_ADDED,
						null,item,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Ensure the calculate before editing its descriptions.
						Differ.this.ensureExistence(op, parentleft);
						Calculate change = (Calculate) op.change(parentleft);
						if (right != null) {
							// Descriptions are added without an anchor.
							IPVDesc toadd = ((Calculate) parentleft).getFactory().newDesc((IPVDesc)right);
							change.addDesc(toadd);
						}
						else {
							IPVDesc newLeft = ((Calculate) parentleft).getFactory().newDesc((IPVDesc)left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc)left);
						}
					}
				});
			}
		}
		if (listdiffs1.hasOnlyInLeft()) {
			for (ID id : listdiffs1.getLeft()) {
				final IPVDesc item = left.getDescWithID(id);
				container1.add(new ListDiffAction(DifferConstants.CALCULATE_DESC_LIST_DESC_REMOVED,
						item,null,left,right) {
					@Override
					protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable parentleft, IPVIdentifiable parentright) throws CoreException {
						// Removed case: op.change directly.
						Calculate change = (Calculate) op.change(parentleft);
						if (right != null) {
							IPVDesc toadd = ((Calculate) parentleft).getFactory().newDesc((IPVDesc)right);
							change.addDesc(toadd);
						}
						else {
							IPVDesc newLeft = ((Calculate) parentleft).getFactory().newDesc((IPVDesc)left);
							replaceValue(left, newLeft);
							change.remDesc((IPVDesc)left);
						}
					}
				});
			}
		}
		if (listdiffs1.hasInBoth()) {
			for (ID id : listdiffs1.getBoth()) {
				IPVDesc itemleft = left.getDescWithID(id);
				IPVDesc itemright = right.getDescWithID(id);
				DiffActionContainer changeContainer = new DiffActionContainer(DifferConstants.CALCULATE_DESC_LIST_DESC_CHANGED, itemleft, itemright) { };
				// diff for descriptions compares attributes only.
				List<IDiffAction> itemdiffs = diff(itemleft,itemright);
				if (itemdiffs != null && !itemdiffs.isEmpty()) {
					changeContainer.addAll(itemdiffs);
					container1.add(changeContainer);
				}
			}
		}
		// The description container joins diffs only when non-empty.
		if (!container1.getChildDiffActions().isEmpty()) {
			diffs = add(diffs, container1);
		}

		// Up to two containers, or null.
		return diffs;
	}
}
