package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Builds merge actions from the attribute differences between two elements. Each action carries
 * its own apply step in doit.
 */
public class Differ {

	/**
	 * Compares restrictionID, name, type, klass, default and constraintID, in that order. It
	 * yields at most one action per attribute. It returns null, not an empty list, when nothing
	 * differs, because diffs is only assigned through add.
	 */
	protected List<IDiffAction> diffAttributes(IPVElement left, IPVElement right) {
		@SuppressWarnings("unchecked")
		List<IDiffAction> diffs = null;
        //restrictionID check
		ID leftAttribute = left.hasRestrictionID() ? left.getRestrictionID() : null;
		ID rightAttribute = right.hasRestrictionID() ? right.getRestrictionID() : null;
		// A missing attribute is read as null through its has-check, and the same three-way test
		// is used for every optional attribute. Only right having a value means added, only left
		// having one means removed, and both having different values means changed. Both absent,
		// or both equal, gives no action. In the changed branch right is never null, because the
		// removed branch has already taken that case.
		if(leftAttribute == null && rightAttribute != null){
			//target will acquire restrictionID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_ADDED, leftAttribute, rightAttribute,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					// The target is ensured in op before op.change is asked for, so the change
					// acts on an element that is present in the merge operation.
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					// The value is read from "from" when the action runs, not from the values
					// captured at diff time. That is why the same body serves the added, removed
					// and changed actions. If "from" lacks the attribute it is unset, otherwise it
					// is copied.
					if(!((IPVElement)from).hasRestrictionID()){
						change.unsetRestrictionID();
					}else{
						change.setRestrictionID(((IPVElement)from).getRestrictionID());
					}
					
				}
			});
			
		}else if(leftAttribute != null && rightAttribute == null){
			//target will lose restrictionID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_REMOVED, leftAttribute, rightAttribute,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasRestrictionID()){
						change.unsetRestrictionID();
					}else{
						change.setRestrictionID(((IPVElement)from).getRestrictionID());
					}
					
				}
			});
		}else if(leftAttribute != null && !leftAttribute.equals(rightAttribute)){
			//target's restrictionID will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_CHANGED, leftAttribute, rightAttribute,left,right,"RestrictionID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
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
		String leftAttribute1 = left.hasName() ? left.getName() : null;
		String rightAttribute1 = right.hasName() ? right.getName() : null;
		if(leftAttribute1 == null && rightAttribute1 != null){
			//target will acquire name
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_ADDED, leftAttribute1, rightAttribute1,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasName()){
						change.unsetName();
					}else{
						change.setName(((IPVElement)from).getName());
					}
					
				}
			});
			
		}else if(leftAttribute1 != null && rightAttribute1 == null){
			//target will lose name
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_REMOVED, leftAttribute1, rightAttribute1,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasName()){
						change.unsetName();
					}else{
						change.setName(((IPVElement)from).getName());
					}
					
				}
			});
		}else if(leftAttribute1 != null && !leftAttribute1.equals(rightAttribute1)){
			//target's name will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_NAME_CHANGED, leftAttribute1, rightAttribute1,left,right,"Name"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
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
		String leftAttribute2 = left.hasType() ? left.getType() : null;
		String rightAttribute2 = right.hasType() ? right.getType() : null;
		if(leftAttribute2 == null && rightAttribute2 != null){
			//target will acquire type
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_ADDED, leftAttribute2, rightAttribute2,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasType()){
						change.unsetType();
					}else{
						change.setType(((IPVElement)from).getType());
					}
					
				}
			});
			
		}else if(leftAttribute2 != null && rightAttribute2 == null){
			//target will lose type
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_REMOVED, leftAttribute2, rightAttribute2,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasType()){
						change.unsetType();
					}else{
						change.setType(((IPVElement)from).getType());
					}
					
				}
			});
		}else if(leftAttribute2 != null && !leftAttribute2.equals(rightAttribute2)){
			//target's type will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_CHANGED, leftAttribute2, rightAttribute2,left,right,"Type"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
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
		String leftAttribute3 = left.getKlass();
		String rightAttribute3 = right.getKlass();
		// Klass has no presence check and no added or removed case, so left.getKlass() must not
		// return null here. Any difference yields a changed action.
		if(!leftAttribute3.equals(rightAttribute3)){
			//target's klass will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_KLASS_CHANGED, leftAttribute3, rightAttribute3,left,right,"Klass"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					// Klass is always copied and never unset, matching the diff side, which treats
					// it as always present.
					change.setKlass(((IPVElement)from).getKlass());		
				}
			});
		}
		
		//default attribute check
		String leftAttribute4 = left.hasDefault() ? left.getDefault() : null;
		String rightAttribute4 = right.hasDefault() ? right.getDefault() : null;
		if(leftAttribute4 == null && rightAttribute4 != null){
			//target will acquire default
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_ADDED, leftAttribute4, rightAttribute4,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasDefault()){
						change.unsetDefault();
					}else{
						change.setDefault(((IPVElement)from).getDefault());
					}
					
				}
			});
			
		}else if(leftAttribute4 != null && rightAttribute4 == null){
			//target will lose default
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_REMOVED, leftAttribute4, rightAttribute4,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasDefault()){
						change.unsetDefault();
					}else{
						change.setDefault(((IPVElement)from).getDefault());
					}
					
				}
			});
		}else if(leftAttribute4 != null && !leftAttribute4.equals(rightAttribute4)){
			//target's default will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_CHANGED, leftAttribute4, rightAttribute4,left,right,"Default"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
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
		ID leftAttribute5 = left.hasConstraintID() ? left.getConstraintID() : null;
		ID rightAttribute5 = right.hasConstraintID() ? right.getConstraintID() : null;
		if(leftAttribute5 == null && rightAttribute5 != null){
			//target will acquire constraintID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_ADDED, leftAttribute5, rightAttribute5,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasConstraintID()){
						change.unsetConstraintID();
					}else{
						change.setConstraintID(((IPVElement)from).getConstraintID());
					}
					
				}
			});
			
		}else if(leftAttribute5 != null && rightAttribute5 == null){
			//target will lose constraintID
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_REMOVED, leftAttribute5, rightAttribute5,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from ) throws CoreException {
					Differ.this.ensureExistence(op, (IPVElement)to);
					Element change = (Element)op.change(to);
					if(!((IPVElement)from).hasConstraintID()){
						change.unsetConstraintID();
					}else{
						change.setConstraintID(((IPVElement)from).getConstraintID());
					}
					
				}
			});
		}else if(leftAttribute5 != null && !leftAttribute5.equals(rightAttribute5)){
			//target's constraintID will change
			diffs = add(diffs, new AttrDiffAction(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_CHANGED, leftAttribute5, rightAttribute5,left,right,"ConstraintID"){
				@SuppressWarnings("unchecked")
				@Override
				void doit(ModelMergeOperation op, IPVIdentifiable to,  IPVIdentifiable from) throws CoreException {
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
		
		// Null when every attribute matched.
		return diffs;	
	}



	/**
	 * ensure existence of the target virtual name for a change operation
	 * <br>if the target does not exist, its parent element is ensured first and,
	 * <br>if that parent already existed, a copy of the name is added to it.
	 * @throws CoreException 
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVVName to) throws CoreException {
		// Stays false when the target already exists or when its parent is not an IPVElement. In
		// both cases nothing is added.
		boolean done = false;
		if(op.getInstance(to) == null){ // if target does not exist
			IPVIdentifiable parentTo = to.getParentContainer();
			// The copy is made before it is known to be needed. It is only used when the parent
			// call returns false.
			IPVVName toadd = ((VName)to).getFactory().newVName(to);//copy of the source name
			if(parentTo instanceof IPVElement){
				// The parent is handled first, recursively, so the name is never added to a parent
				// that is missing from op. A true result means the parent call already accounted
				// for the target, and the name is not added a second time.
				done = ensureExistence(op,(IPVElement)parentTo);
				if(!done){ //parent exists but parent does not have this name
					// The copy is added through op.change of the parent, not to the parent object
					// itself, so the addition becomes part of the merge operation.
					Element parentChange = (Element)op.change(parentTo);
					parentChange.addVName(toadd);
					done = true;
				}
			}
		}
		// True only when this call added the name or the parent call returned true.
		return done;
	}
}
