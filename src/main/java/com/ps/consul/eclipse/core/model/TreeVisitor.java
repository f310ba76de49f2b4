package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ModelLogic;

/**
 * Tree visitor implementation of abstract model visitor.
 *
 */
public class TreeVisitor extends Visitor {

	/**
	 * Visits only the model's properties, descriptors and the element tree below the root.
	 * Restriction sets are reached only through the elements that reference them.
	 */
	@Override
	public int accept(IPVModel consulmodel) {
		int go = show(consulmodel);
		
		// show() returning non-zero skips this node's children, and m_Ready stops the whole
		// traversal. Child return values are ignored.
		if (!this.m_Ready && go == 0) {
			// remember current node as parent of the visited children
			this.m_ParentStack.push(consulmodel);
			
			// traverse properties
			for (IPVProperty prop : consulmodel.getPropertyList()) {
				accept(prop);
			}
			
			// traverse descriptors
			for (IPVDesc desc : consulmodel.getDescList()) {
				accept(desc);
			}
			
			// If no element matches the root ID, no elements are visited.
			IPVElement root = consulmodel.getElementWithID(consulmodel.getElementsRootID());
			
			// traverse elements from root down to leaves
			if (root != null) {
				accept(root);
			}
			
			// Must balance the push above so the stack top stays the current node's parent.
			this.m_ParentStack.pop();
		}
		
		return go;
	}

	@Override
	public int accept(IPVElement element) {
		int go = show(element);
		
		if (!this.m_Ready && go == 0) {
			// remember current node as parent of the visited children
			this.m_ParentStack.push(element);
			
			// traverse properties
			for (IPVProperty prop : element.getPropertyList()) {
				accept(prop);
			}
			
			// traverse vnames
			for (IPVVName vname : element.getVNameList()) {
				accept(vname);
			}
			
			// traverse descriptors
			for (IPVDesc desc : element.getDescList()) {
				accept(desc);
			}
			
			// traverse relations
			for (IPVRelations rels : element.getRelationsList()) {
				accept(rels);
			}
			
			// A set referenced by several elements is visited once for each of them. An ID with no
			// matching set is skipped.
			if (element.hasRestrictionID()) {
				IPVRestSet rset = element.getModelContainer().getRestrictionSetWithID(element.getRestrictionID()); 
						
				if (rset != null) {
					accept(rset);
				}
			}
		
			if (element.hasConstraintID()) {
				IPVRestSet rset = element.getModelContainer().getConstraintSetWithID(element.getConstraintID()); 
						
				if (rset != null) {
					accept(rset);
				}
			}
				
			// traverse child elements down to leaves
			for (IPVElement child : ModelLogic.getOrderedChildren(element)) {
				accept(child);
			}
			
			this.m_ParentStack.pop();
		}
		
		return go;
	}
}
