/*
 * Static helpers that query a feature model's element tree together with a variant model's
 * selection states. getChildren resolves an element's "ps:children" relation targets into
 * elements. The alternative methods reach the reference's siblings of type "ps:alternative"
 * through its parent. getSelectedChilds walks the whole subtree below an element and collects into
 * a set every descendant whose selection matches a bit mask.
 */
package com.ps.consul.eclipse.ui.editors.vdm;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class VariantModelResolver {
	/**
	 * Targets the model cannot resolve are skipped. A parent without a model container gives an
	 * empty array, never null.
	 */
	protected static IPVElement[] getChildren(IPVElement parent, String type) {
		ArrayList<IPVElement> alt = new ArrayList<IPVElement>();
		IPVModel model = parent.getModelContainer();
		if (model != null) {
			List<IPVTarget> targets = ModelLogic.getRelationTargets(parent, "ps:children", type);
			for (IPVTarget target: targets) {
				IPVElement element = TargetResolver.resolve(model , target);
				if (element != null) {
					alt.add(element);
					}
				}
			}
		return alt.toArray(new IPVElement[alt.size()]);
		}
	
	// Selected alternatives beside the reference; empty if the reference is no alternative
	public static IPVElement[] getSelectedAlternatives(IPVVariantModel model, IPVElement reference) {
		boolean reference_is_alternative = false;
		Vector<IPVElement> tmp = new Vector<IPVElement>();
		IPVModel fmodel = reference.getModelContainer();
		// A reference with no parent makes both alternative methods return an empty array.
		IPVElement parent = fmodel.getElementWithID(reference.getParentID());
		if (parent != null) {
			IPVElement[] alternatives = getChildren(parent, "ps:alternative");
			for (int i = 0; i < alternatives.length; i++) {
				IPVElement alternative = alternatives[i];
				// Elements are compared by identity, not equals, when finding the reference among
				// its siblings.
				if (reference != alternative) {
					VariantElementState state = model.getState(alternative);
					// The selection must equal SELECTION exactly, unlike the bit test in
					// getSelectedChilds.
					if (state != null && state.getSelection() == VariantElementState.SELECTION) {
						tmp.add(alternative);
						}
					}
				else reference_is_alternative = true;
				}
			}
		// Example: for alternatives A, B and C, with reference B and with A and C selected, the
		// result is [A, C]. If B is not itself an alternative, the result is empty.
		if (!reference_is_alternative)
			return new IPVElement[0];
		return tmp.toArray(new IPVElement[tmp.size()]);
		}
	
	public static IPVElement[] getAlternatives(IPVElement reference) {
		IPVElement[] result = null;
		IPVModel fmodel = reference.getModelContainer();
		IPVElement parent = fmodel.getElementWithID(reference.getParentID());
		if (parent != null) {
			IPVElement[] alternatives = getChildren(parent, "ps:alternative");
			// The loop stops at the first match, and the returned array includes the reference
			// itself.
			for (int i = 0; (i < alternatives.length) && (result == null); i++) {
				if (reference == alternatives[i]) {
					result = alternatives;
					}
				}
			}
		return result != null ? result : new IPVElement[0];
		}
	
	public static IPVElement[] getSelectedChilds(IPVVariantModel model, IPVElement reference, int mask) {
		// The set drops duplicates, and the order of the returned array is not defined.
		HashSet<IPVElement> set = new HashSet<IPVElement>();
		getSelectedChilds(set, model, reference, mask);
		return set.toArray(new IPVElement[set.size()]); 
		}
	
	public static void getSelectedChilds(HashSet<IPVElement> set, IPVVariantModel model, IPVElement reference, int mask) {
		IPVElement[] children = getChildren(reference, "*");
		for (int i = 0; i < children.length; i++) {
			IPVElement child = children[i];
			VariantElementState state = model.getState(child);
			// A child counts if its selection shares any bit with mask.
			if (state != null && (state.getSelection() & mask) != 0) {
				set.add(child);
				}
			// The recursion runs even when the child did not match, so matching descendants under
			// unselected elements are still collected.
			getSelectedChilds(set, model, child, mask);
			}
		}
	
	}
