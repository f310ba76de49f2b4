/*
 * Decides which selection quick fixes apply to a set of elements in a variant model. Selecting and
 * deselecting, and excluding through deselect, are refused when any element has an inherited
 * selection or a bound property other than "no". Deselect also refuses mandatory variation types.
 * Select refuses nonselectable elements unless each is the single alternative child of its parent.
 * Unexcluding is offered exactly when an inherited selection exists.
 */
package com.ps.consul.eclipse.ui.quickfix;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.List;

public class QuickFixOracle {

	/**
	 * An empty array yields true; the loop stops at the first element whose variation type is
	 * "ps:mandatory".
	 */
	public static final boolean canBeDeselected(IPVVariantModel vdm, IPVElement[] elements) {
		boolean result = !hasInheritedElement(vdm, elements) && !hasBoundSelection(vdm, elements);
		
		for (int i = 0; i < elements.length && result; i++) {
			IPVElement element = elements[i];
			String type;
			
			type = ModelLogic.ELEMENT_VARIATION_TYPE_PROVIDER.getValue(element);
			result = result && !"ps:mandatory".equals(type);
		}
		
		return result;
	}
	
	/**
	 * An element with no selection, or with a selection not typed "ps:nonselectable", puts no
	 * restriction on selecting.
	 */
	public static final boolean canBeSelected(IPVVariantModel vdm, IPVElement[] elements) {
		boolean result = !hasInheritedElement(vdm, elements) && !hasBoundSelection(vdm, elements);
		
		for (int i = 0; i < elements.length && result; i++) {
			IPVElement element = elements[i];
			IPVVariantElement selection = vdm.getSelectionOfReference(element);
			
			if (selection != null && selection.hasType() && 
				selection.getType().equals("ps:nonselectable")) {
				
				result = result && isInAlternativeGroup(element);
			}
		}
		
		return result;
	}

	public static final boolean canBeExcluded(IPVVariantModel vdm, IPVElement[] elements) {
		return canBeDeselected(vdm, elements);
	}

	public static final boolean canBeUnexcluded(IPVVariantModel vdm, IPVElement[] elements) {
		return hasInheritedElement(vdm, elements);
	}

	/**
	 * Elements without a selection are skipped; the loop ends at the first selector equal to
	 * "ps:inherited", so the result is true if any element has one.
	 */
	private static boolean hasInheritedElement(IPVVariantModel vdm,
			IPVElement[] elements) {
		boolean result = false;
		for (int i = 0; i < elements.length && !result; i++) {
			IPVElement e = elements[i];
			IPVVariantElement sel = vdm.getSelectionOfReference(e);
			
			if (sel != null)
				result = sel.getSelector().equals("ps:inherited");
		}
		return result;
	}

	/**
	 * Counts as bound only when the "ps:bound" property exists, has a first constant, and that
	 * constant's content is not "no"; a missing property or constant counts as unbound.
	 */
	private static boolean hasBoundSelection(IPVVariantModel vdm,
			IPVElement[] elements) {
		boolean result = false;
		
		for (int i = 0; i < elements.length && !result; i++) {
			IPVVariantElement sel = vdm.getSelectionOfReference(elements[i]);
			
			if (sel != null) {
				if (sel.hasPropertyWithName("ps:bound")) {
					IPVConstant c = sel.getPropertyWithName("ps:bound").getFirstConstant();
					
					if (c != null)
						result = !c.getContent().equals("no");
				}
			}
		}
		
		return result;
	}

	/**
	 * True only when the parent exists in the element's model and exactly one "ps:children"
	 * relation of that parent targets this element with type "ps:alternative"; no parent, or zero
	 * or several such relations, gives false.
	 */
	private static boolean isInAlternativeGroup(IPVElement element) {
		IPVElement parent = 
			element.getModelContainer().getElementWithID(element.getParentID());
		
		if (parent != null) {
			List<IPVRelation> list = 
				ModelLogic.getRelationsWithTargetRef(parent, "ps:children", element.getID());
			
			if (list.size() == 1) {
				IPVRelation rel = list.iterator().next();
				return rel.getType().equals("ps:alternative");
			}
		}
		
		return false;
	}

}
