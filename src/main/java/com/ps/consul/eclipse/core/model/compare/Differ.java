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

/**
 * A differ is an utility that determines differences (and applies differences) between corresponding Consul model entities.
 * It is a singleton.
 * To get the singleton, use {@link Differ#getDefault()}
 *
 */

public class Differ {
	
	private static Differ m_Default=null;
	
	/**
	 * Get the Singleton.
	 */
	public static Differ getDefault() {
		// The instance is created lazily on first use and reused afterwards.
		if (m_Default==null)
			m_Default=new Differ();
		return m_Default;
	}
	
	/**
	 * Util to add an element to list.
	 * This is useful to handle a null base list
	 */
	protected List<IDiffAction> add(List<IDiffAction> list,IDiffAction d) {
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
		if (diffs==null)
			return list;
		if (list==null)
			list=new ArrayList<IDiffAction>(); 
		list.addAll(diffs);
		return list;
	}

	protected boolean ensureExistence(ModelMergeOperation op, IPVModel to) throws CoreException {
		boolean done=false;
		return done;
	}

	protected List<IDiffAction> diffAttributes(IPVModel left, IPVModel right) {
		// This stays null until the first difference is found, so null is returned when the models
		// do not differ.
		List<IDiffAction> diffs=null;
		{	//VERSION
			String leftVersion=left.getVersion();
			String rightVersion=right.getVersion();
			// getVersion and getType are dereferenced without a null check, so the left model must
			// return non-null values.
			if (!leftVersion.equals(rightVersion)) {
				// Version, type and ElementsRootID differences are reported, but applying them
				// always throws UnsupportedOperationException.
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_VERSION_CHANGED,leftVersion,rightVersion,left,right,"Version") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						throw new UnsupportedOperationException("attribute version can not be changed");
					}
				});
			}
		}
		{	//TYPE
			String leftType=left.getType();
			String rightType=right.getType();
			if (!leftType.equals(rightType)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_TYPE_CHANGED,leftType,rightType,left,right,"Type") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						throw new UnsupportedOperationException("attribute type can not be changed");
					}
				});
			}
		}
		{	//ELEMENTSROOTID
			ID leftRootId=left.hasElementsRootID() ? left.getElementsRootID() : null;
			ID rightRootId=right.hasElementsRootID() ? right.getElementsRootID() : null;
			// An absent attribute is treated as null. Both absent, or equal IDs, produce no
			// action. The remaining case, both present and different, is handled last.
			if ((leftRootId==null) && (rightRootId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_ADDED,leftRootId,rightRootId,left,right,"ElementsRootID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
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
				diffs=add(diffs,new AttrDiffAction(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_CHANGED,leftRootId,rightRootId,left,right,"ElementsRootID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						throw new UnsupportedOperationException("attribute elementsrootid can not be changed");
					}
				});
			}
		}
		
		return diffs;
	}

	protected boolean ensureExistence(ModelMergeOperation op, IPVRestSet to) throws CoreException {
		boolean done=false;
		// Nothing is created when the operation already holds an instance for `to`; false is then
		// returned.
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			IPVRestSet toadd=((RestSet)to).getFactory().newRestSet(to);
			// Only sets whose container is the model are added here. For any other container
			// nothing is added and false is returned.
			if (parentTo instanceof IPVModel) {
				ModelMergeOperation parentChange=op;
				parentChange.addRestSet(toadd);
				done=true;
			}
		}
		return done;
	}

	protected List<IDiffAction> diffAttributes(IPVRestSet left, IPVRestSet right) {
		// Null is returned when the sets do not differ.
		List<IDiffAction> diffs=null;
		{	//RESTRICTIONID
			ID leftRestrictionId=left.hasRestrictionID() ? left.getRestrictionID() : null;
			ID rightRestrictionId=right.hasRestrictionID() ? right.getRestrictionID() : null;
			if ((leftRestrictionId==null) && (rightRestrictionId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_ADDED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The target is created first so that op.change has an instance to return.
						// The value is taken from `from`, so all three variants (added, removed,
						// changed) share this body and unset when `from` lacks the ID.
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						if (!((IPVRestSet)from).hasRestrictionID())
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVRestSet)from).getRestrictionID());
					}
				});
			} else if ((leftRestrictionId!=null) && (rightRestrictionId==null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_REMOVED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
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
			} else if ((leftRestrictionId!=null) && (!leftRestrictionId.equals(rightRestrictionId))) {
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
			boolean leftConstraint=left.isConstraint();
			boolean rightConstraint=right.isConstraint();
			// A plain flag comparison; only the changed case exists.
			if (leftConstraint!=rightConstraint) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTSET_ATTRIBUTE_CONSTRAINT_CHANGED,leftConstraint,rightConstraint,left,right,"Constraint") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						ensureExistence(op,(IPVRestSet)to);
						RestSet change=(RestSet)op.change(to);
						change.setConstraint(((IPVRestSet)from).isConstraint());
					}
				});
			}
		}
		return diffs;
	}

	protected boolean ensureExistence(ModelMergeOperation op, IPVRestriction to) throws CoreException {
		boolean done=false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			IPVRestriction toadd=((Restriction)to).getFactory().newRestriction(to);
			if (parentTo instanceof IPVRestSet) {
				// The parent set must exist in the change copy before a child can be inserted into
				// it. If this call had to create the parent, no separate insert is made here and
				// true is returned.
				done=ensureExistence(op,(IPVRestSet)parentTo);
				if (!done) {
					// The parent already existed in the change copy, so the change is made on the
					// copy obtained from the operation.
					RestSet parentChange=(RestSet)op.change(parentTo);
					IPVRestriction prev=null;
					IPVRestriction cur=null;
					// Walk the parent's restrictions in source order up to `to` (compared by
					// identity), remembering the last one that already exists in the change copy.
					// That one becomes the insertion anchor, so the new restriction keeps its
					// relative position. Example: source order A, B, to, with only A present in
					// the copy, gives prev = A. If none precede it in the copy, prev stays null.
					for(Iterator<IPVRestriction> iterator=((IPVRestSet)parentTo).getRestrictionList().iterator();iterator.hasNext() && (cur!=to);) {
						cur=iterator.next();
						if (parentChange.hasRestrictionWithID(cur.getID()))
							prev=parentChange.getRestrictionWithID(cur.getID());
					}
					// prev may be null when no earlier sibling is present in the copy.
					parentChange.addRestriction(toadd,prev);
					done=true;
				}
			}
		}
		return done;
	}

	protected List<IDiffAction> diffAttributes(IPVRestriction left, IPVRestriction right) {
		// Null is returned when the restrictions do not differ.
		List<IDiffAction> diffs=null;
		{	//RESTRICTIONID
			ID leftRestrictionId=left.hasRestrictionID() ? left.getRestrictionID() : null;
			ID rightRestrictionId=right.hasRestrictionID() ? right.getRestrictionID() : null;
			if ((leftRestrictionId==null) && (rightRestrictionId!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_ADDED,leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The target restriction, and its parent set if needed, is created before
						// op.change is called. The value or its absence is copied from `from`.
						ensureExistence(op,(IPVRestriction)to);
						Restriction change=(Restriction)op.change(to);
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
			String leftName=left.hasName() ? left.getName() : null;
			String rightName=right.hasName() ? right.getName() : null;
			if ((leftName==null) && (rightName!=null)) {
				diffs=add(diffs,new AttrDiffAction(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_ADDED,leftName,rightName,left,right,"Name") {
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The same create-then-copy pattern as for RestrictionID: a missing name
						// in `from` unsets it on the target.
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
		return diffs;
	}

	protected boolean ensureExistence(ModelMergeOperation op, IPVElement to) throws CoreException {
		boolean done=false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo=to.getParentContainer();
			IPVElement toadd=((Element)to).getFactory().newElement(to);
			// Only elements whose container is the model are added. For any other container
			// nothing is added and false is returned.
			if (parentTo instanceof IPVModel) {
				ModelMergeOperation parentChange=op;
				parentChange.addElement(toadd);
				done=true;
			}
		}
		return done;
	}

}
