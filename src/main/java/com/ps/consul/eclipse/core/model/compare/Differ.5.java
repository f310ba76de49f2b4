package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.xml.ID;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Builds attribute-level diff actions for constants, calculates and scripts. It also adds missing
 * target nodes before an action writes to them.
 */
public class Differ {
	/**
	 * Makes sure the merge target holds a counterpart of to, creating it and a missing property
	 * parent if needed. Returns true when a node was added here or by the parent call. Returns
	 * false when to already has an instance or its parent is not a property. to must be a
	 * Constant, since the factory is reached through that cast.
	 */
	protected boolean ensureExistence(ModelMergeOperation op,
			IPVConstant to) throws CoreException {
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			// toadd is built before it is known whether it will be added at all.
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVConstant toadd = ((Constant)to).getFactory().newConstant(to);

			// Only a property parent is handled; for any other parent nothing is added and false
			// is returned. The parent is ensured first because the child is added through the
			// parent's changed copy. When the parent call returns true, this constant is not added
			// here and true is passed on.
			if ( parentTo instanceof IPVProperty ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVProperty) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					// This is the target copy of the parent. Siblings are matched against it by
					// ID, not by object identity.
					Property parentChange = (Property) op.change(parentTo);
					IPVConstant prev = null;
					IPVConstant cur = null;
					// Walks the source parent's constants in order, up to and including to, and
					// remembers the last one whose ID already exists under the target parent. That
					// copy becomes the anchor, so the new constant keeps its place among its
					// siblings. For example, with source order A, B, to and only A present in the
					// target, prev is A.
					for(Iterator<IPVConstant> idx=((IPVProperty)parentTo).getConstantList().iterator();
					idx.hasNext() && cur != to;) {
						cur = idx.next();
						if ( parentChange.hasConstantWithID(cur.getID())) {
							prev = parentChange.getConstantWithID(cur.getID());
						}
					}
					// prev is null when no earlier sibling exists in the target, so the copy is
					// added with no anchor.
					parentChange.addConstant(toadd, prev);
					done=true;
				}
			}
		}
		
		return done;
	}
	/**
	 * Lists the attribute differences between two constants as actions that copy a value from one
	 * side to the other. The result is null, not an empty list, when nothing differs, because
	 * diffs is only assigned through add.
	 */
	protected List<IDiffAction> diffAttributes(final IPVConstant left, final IPVConstant right ) {
		List<IDiffAction> diffs = null;
		// An absent restriction ID is read as null so the branches below can tell added, removed
		// and changed apart. When both are absent, no action is made.
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Run first so that a missing target constant, and a missing property
						// parent, exist before op.change(to) is called.
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						// The action copies whatever state the from side has, rather than a fixed
						// value, so added, removed and changed diffs all apply the same way
						// whichever side is passed as from. A from with no ID clears the ID.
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
						ensureExistence(op,(IPVConstant)to);
						Constant change = (Constant) op.change(to);
						if ( !((IPVConstant)from).hasRestrictionID() )
							change.unsetRestrictionID();
						else
							change.setRestrictionID(((IPVConstant)from).getRestrictionID());
					}
				});			
		} else if ( leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId) ) {
			// Reached only when both sides have an ID, because the branch above takes the case of
			// a missing right ID.
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId,
					rightRestrictionId, left, right, "RestrictionID"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					if ( !((IPVConstant)from).hasRestrictionID() )
						change.unsetRestrictionID();
					else
						change.setRestrictionID(((IPVConstant)from).getRestrictionID());
				}
			});
		}	
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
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
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					if ( !((IPVConstant)from).hasType() )
						change.unsetType();
					else
						change.setType(((IPVConstant)from).getType());
				}
			});
		}	
		// Content has no presence check and no unset; it is compared with equals on the left
		// value, so the left content must not be null.
		String leftContent = left.getContent();
		String rightContent = right.getContent();
		if ( !leftContent.equals(rightContent) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CONSTANT_ATTRIBUTE_CONTENT_CHANGED, leftContent,
					rightContent, left, right, "Content"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVConstant)to);
					Constant change = (Constant) op.change(to);
					// Content is always overwritten, never unset.
					change.setContent(((IPVConstant)from).getContent());
				}
			});					
		}
		return diffs;
	}
	protected boolean ensureExistence(ModelMergeOperation op,
			IPVCalculate to) throws CoreException {
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVCalculate toadd = ((Calculate)to).getFactory()
					.newCalculate(to);

			if ( parentTo instanceof IPVProperty ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVProperty) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Property parentChange = (Property) op.change(parentTo);
					IPVCalculate prev = null;
					IPVCalculate cur = null;
					// Same anchoring as for constants, over the calculate list.
					for(Iterator<IPVCalculate> idx=((IPVProperty)parentTo).getCalculateList().iterator();
					idx.hasNext() && cur != to;) {
						cur = idx.next();
						if ( parentChange.hasCalculateWithID(cur.getID())) {
							prev = parentChange.getCalculateWithID(cur.getID());
						}
					}
					parentChange.addCalculate(toadd, prev);
					done=true;
				}
			}
		}
		
		return done;
	}
	/**
	 * Calculates are compared on restriction ID and type only; content is not checked here.
	 */
	protected List<IDiffAction> diffAttributes(final IPVCalculate left, final IPVCalculate right ) {
		List<IDiffAction> diffs = null;
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						// Also creates a missing property parent of the calculate before the
						// change.
						ensureExistence(op,(IPVCalculate)to);
						Calculate change = (Calculate) op.change(to);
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
					ensureExistence(op,(IPVCalculate)to);
					Calculate change = (Calculate) op.change(to);
					if ( !((IPVCalculate)from).hasRestrictionID() )
						change.unsetRestrictionID();
					else
						change.setRestrictionID(((IPVCalculate)from).getRestrictionID());
				}
			});
		}	
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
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
					ensureExistence(op,(IPVCalculate)to);
					Calculate change = (Calculate) op.change(to);
					if ( !((IPVCalculate)from).hasType() )
						change.unsetType();
					else
						change.setType(((IPVCalculate)from).getType());
				}
			});
		}	
		return diffs;
	}
	/**
	 * The parent may be a restriction or a calculate. Scripts are added through addScript with no
	 * sibling anchor, unlike constants and calculates. For any other parent nothing is added and
	 * false is returned.
	 */
	protected boolean ensureExistence(
			ModelMergeOperation op, IPVScript to) throws CoreException {
		boolean done = false;
		if ( op.getInstance(to) == null ) {
			IPVIdentifiable parentTo = to.getParentContainer();
			// need to add this sibling relative to the to node
			IPVScript toadd = ((Script)to).getFactory()
					.newScript(to);

			if ( parentTo instanceof IPVRestriction ) {
				// get the parent/from and ensure that exists
				done = ensureExistence(op, (IPVRestriction) parentTo);
				
				// if not done yet, then need to add this child
				if ( !done ) {
					Restriction parentChange = (Restriction) op.change(parentTo);
					parentChange.addScript(toadd);
					done=true;
				}
			}
			// A calculate parent is ensured through the calculate overload above, which in turn
			// ensures its property parent.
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
		
		return done;
	}
	/**
	 * Scripts are compared on restriction ID, language, type and content.
	 */
	protected List<IDiffAction> diffAttributes(final IPVScript left, final IPVScript right ) {
		List<IDiffAction> diffs = null;
		ID leftRestrictionId = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightRestrictionId = right.hasRestrictionID() ? right.getRestrictionID() : null;
		if ( leftRestrictionId == null && rightRestrictionId != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId,
						rightRestrictionId, left, right, "RestrictionID"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
						ensureExistence(op,(IPVScript)to);
						Script change = (Script) op.change(to);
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
		// Language, like content, has no presence check; the left language must not be null.
		if ( !leftLanguage.equals(rightLanguage) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_LANGUAGE_CHANGED, leftLanguage,
					rightLanguage, left, right, "Language"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					// Language is always overwritten, never unset.
					change.setLanguage(((IPVScript)from).getLanguage());
				}
			});					
		}
		String leftType = left.hasType() ? left.getType() : null;
		String rightType = right.hasType() ? right.getType() : null;
		if ( leftType == null && rightType != null ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_ADDED, leftType,
						rightType, left, right, "Type"){
					@Override
					void doit(ModelMergeOperation op, IPVIdentifiable to,
							IPVIdentifiable from) throws CoreException {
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
		if ( !leftContent.equals(rightContent) ) {
			diffs = add(diffs,new AttrDiffAction(DifferConstants.SCRIPT_ATTRIBUTE_CONTENT_CHANGED, leftContent,
					rightContent, left, right, "Content"){
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,
						IPVIdentifiable from) throws CoreException {
					ensureExistence(op,(IPVScript)to);
					Script change = (Script) op.change(to);
					change.setContent(((IPVScript)from).getContent());
				}
			});					
		}
		return diffs;
	}
}
