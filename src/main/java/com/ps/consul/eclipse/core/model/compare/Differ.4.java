package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Builds attribute-level diff actions between two versions of targets and properties, and makes
 * sure a target or property (and, through the overloads for its parent's type, its parents) is in
 * the merge result before an action changes it.
 */
public class Differ {	

	/**
	 * Adds a copy of the target to the merge result if op has no instance of it yet. Returns true
	 * only when this call or a nested call inserted something. It returns false when the target
	 * already exists, or when its parent is not a relation, in which case nothing is added.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVTarget to) throws CoreException {
		boolean done = false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo =  to.getParentContainer();
			IPVTarget toadd = ((Target)to).getFactory().newTarget(to);
			if (parentTo instanceof IPVRelation) {
				// The parent relation is handled first. If that call reports it inserted the
				// parent, the target is not added here.
				done = ensureExistence(op,((IPVRelation)parentTo));
				if (!done) {
					Relation parentChange =  (Relation)op.change(parentTo);
					IPVTarget prev = null;
					IPVTarget cur = null;
					// Walks the source relation's targets up to and including this one, keeping
					// the last one the changed relation already holds. The new target goes in
					// after it. Example: source order A, B, C, to, and the change holds A and C,
					// so the new target goes after C. If none is held, prev stays null.
					Iterator<IPVTarget> idx =  ((IPVRelation)parentTo).getTargetList().iterator();
					while (idx.hasNext() && cur!=to) {
						cur =  idx.next();
						if (parentChange.hasTargetWithID(cur.getID()))
						   prev =  parentChange.getTargetWithID(cur.getID());
					}
					parentChange.addTarget(toadd, prev);
					done = true;
				}
			}
		}
		return done;
	}
		
	/**
	 * Returns one action per differing attribute of the target. diffs starts as null, so when
	 * nothing differs the result is null, not an empty list.
	 */
	protected List<IDiffAction> diffAttributes(IPVTarget left, IPVTarget right) {
	    List<IDiffAction> diffs = null;
		ID leftRestrictionId = (left.hasRestrictionID()?left.getRestrictionID():null);
		ID rightRestrictionId = (right.hasRestrictionID()?right.getRestrictionID():null);
		// Optional attributes are split into added, removed and changed. When both sides are null,
		// none of the three branches matches and no action is made.
		if (leftRestrictionId==null && rightRestrictionId!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_ADDED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				
				// All three bodies are the same: they copy the state of from onto to, unsetting
				// the attribute when from lacks it. So the constant only labels the diff, and the
				// direction comes from which side the caller passes as from.
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
					// Runs first so that op.change is asked for an object that is already in the
					// merge result.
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
		if (leftRestrictionId!=null && rightRestrictionId==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_REMOVED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
					ensureExistence(op, (IPVTarget)to);
	    			Target change = (Target)op.change(to);
					if (!((IPVTarget)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVTarget)from).getRestrictionID());
	            }
	        }); 
		}
		
		// Content has no has-check, so left.getContent() must not be null, or equals throws.
		String leftContent = left.getContent();
		String rightContent = right.getContent();
        if (!leftContent.equals(rightContent)) {
        	// The content is overwritten unconditionally from from, with no unset path.
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.TARGET_ATTRIBUTE_CONTENT_CHANGED,leftContent,rightContent,left,right,"Content") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVTarget)to);
	    			Target change = (Target)op.change(to);
	    			change.setContent(((IPVTarget)from).getContent());
               }
	        }); 
        }	
        return diffs;
	}
	
	/**
	 * Property counterpart of the target version: copies the property into the merge result under
	 * its parent if op has none yet. Returns true only when this call or a nested one inserted
	 * something. It returns false when the property already exists or its parent is none of the
	 * four checked types.
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVProperty to) throws CoreException {
		boolean done = false;
		if (op.getInstance(to)==null) {
			IPVIdentifiable parentTo =  to.getParentContainer();
			IPVProperty toadd = ((Property)to).getFactory().newProperty(to);
			// A model parent is the root: op itself holds its property list, so there is no
			// recursion and the property is always inserted.
			if (parentTo instanceof IPVModel) {
				ModelMergeOperation parentChange =  op;
				IPVProperty prev = null;
				IPVProperty cur = null;
				// Same placement rule as for targets: insert after the last preceding sibling that
				// op already has, or with prev null if there is none.
				Iterator<IPVProperty> idx =  ((IPVModel)parentTo).getPropertyList().iterator();
				while (idx.hasNext() && cur!=to) {
					cur =  idx.next();
					if (parentChange.hasPropertyWithID(cur.getID()))
					   prev =  parentChange.getPropertyWithID(cur.getID());
				}
				parentChange.addProperty(toadd, prev);
				done = true;
			}
			if (parentTo instanceof IPVRestriction) {
				// The parent restriction, element or relation is ensured first. If that call
				// inserted it, the property is not added again here.
				done = ensureExistence(op,((IPVRestriction)parentTo));
				if (!done) {
					Restriction parentChange =  (Restriction)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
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
				done = ensureExistence(op,((IPVElement)parentTo));
				if (!done) {
					Element parentChange =  (Element)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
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
				done = ensureExistence(op,((IPVRelation)parentTo));
				if (!done) {
					Relation parentChange =  (Relation)op.change(parentTo);
					IPVProperty prev = null;
					IPVProperty cur = null;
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
		return done;
	}
	
	/**
	 * Returns one action per differing attribute of the property, in a fixed order: restriction
	 * ID, type, invisible, inheritable, fixed, readonly, container, name, range. The result is
	 * null when nothing differs.
	 */
	protected List<IDiffAction> diffAttributes(IPVProperty left, IPVProperty right) {
	    List<IDiffAction> diffs = null;
		ID leftRestrictionId = (left.hasRestrictionID()?left.getRestrictionID():null);
		ID rightRestrictionId = (right.hasRestrictionID()?right.getRestrictionID():null);
		// Same added, removed and changed split as for targets. When both sides are absent, no
		// action is made.
		if (leftRestrictionId==null && rightRestrictionId!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_ADDED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				// Shared body for all three restriction cases: it mirrors from, unsetting when
				// from has no restriction ID.
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
		if (leftRestrictionId!=null && rightRestrictionId==null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_REMOVED,
			                                       leftRestrictionId,rightRestrictionId,left,right,"RestrictionID") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRestrictionID())
					   change.unsetRestrictionID();
					else
					   change.setRestrictionID(((IPVProperty)from).getRestrictionID());
	            }
	        }); 
		}
		
		// Type is read without a has-check, so left.getType() must not be null.
		String leftType = left.getType();
		String rightType = right.getType();
        if (!leftType.equals(rightType)) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_TYPE_CHANGED,leftType,rightType,left,right,"Type") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setType(((IPVProperty)from).getType());
               }
	        }); 
        }	
		
		// The flags are compared as primitives and autoboxed into the action's old and new values.
		boolean leftInvisible = left.isInvisible();
		boolean rightInvisible = right.isInvisible();
        if (leftInvisible !=rightInvisible) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_INVISIBLE_CHANGED,leftInvisible,rightInvisible,left,right,"Invisible") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setInvisible(((IPVProperty)from).isInvisible());
               }
	        }); 
        }	
        
		boolean leftInheritable = left.isInheritable();
		boolean rightInheritable = right.isInheritable();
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
        if (leftReadonly !=rightReadonly) {
        	diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_READONLY_CHANGED,leftReadonly,rightReadonly,left,right,"Readonly") {	
    			void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
    				ensureExistence(op, (IPVProperty)to);
	    			Property change = (Property)op.change(to);
	    			change.setReadonly(((IPVProperty)from).isReadonly());
               }
	        }); 
        }
        
		// An absent container is turned into null here so that the three-way split below can tell
		// added, removed and changed apart.
		String leftContainer = (left.hasContainer()?left.getContainer():null);
		String rightContainer = (right.hasContainer()?right.getContainer():null);
		if (leftContainer==null && rightContainer!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_ADDED,
			                                       leftContainer,rightContainer,left,right,"Container") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasContainer())
					   change.unsetContainer();
					else
					   change.setContainer(((IPVProperty)from).getContainer());
	            }
	        }); 
		}
		
		// Name follows the same pattern as container: null stands for absent, and equals is only
		// reached when both are present.
		String leftName = (left.hasName()?left.getName():null);
		String rightName = (right.hasName()?right.getName():null);
		if (leftName==null && rightName!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_NAME_ADDED,
			                                       leftName,rightName,left,right,"Name") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasName())
					   change.unsetName();
					else
					   change.setName(((IPVProperty)from).getName());
	            }
	        }); 
		}
		
		// Range follows the same pattern as name. The action sets or unsets the range to match
		// from.
		String leftRange = (left.hasRange()?left.getRange():null);
		String rightRange = (right.hasRange()?right.getRange():null);
		if (leftRange==null && rightRange!=null) {	
			diffs = add(diffs,new AttrDiffAction(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_ADDED,
			                                       leftRange,rightRange,left,right,"Range") {
				void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)  throws CoreException {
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
					ensureExistence(op, (IPVProperty)to);
					Property change = (Property)op.change(to);
					if (!((IPVProperty)from).hasRange())
					   change.unsetRange();
					else
					   change.setRange(((IPVProperty)from).getRange());
	            }
	        }); 
		}
		
        return diffs;
	}
}
