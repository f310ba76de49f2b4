package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.TreeVisitor;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/* ====================================================================================================================
 	E l e m e n t

 	/Node							Node[]							Elements below 'Node' with the given selection state
 										- Node							.ChildrenByState('S') 
 										- LinkedNode					.ChildrenByState('S', 'onlyfor:MachineCommand') 

=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */

public class ChildrenByStateFunction extends PVSCLFunctionBase {
	/*
	 * Element visitor
	 */
	class ElementVisitor extends TreeVisitor {
		private List<IPVElement> list;
		
		public ElementVisitor(List<IPVElement> list) {
			this.list = list;
		}
		
		protected int show(IPVElement child) {
			list.add(child);
			return 0;
		}
	}
	
	/**
	 * Constructor
	 */
	public ChildrenByStateFunction() {
		super("pv:ChildrenByState");
	}

	/**
	 * Evaluate the function.
	 * 
	 * @param context The evaluation context
	 * 
	 * @param args The list of arguments
	 * 
	 * @return The function result value
	 * 
	 * @throws PVSCLException if error during evaluation 
	 */
	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
		validateForCurrentObject(context);
		// One or two arguments: the selection state, then an optional selector.
		validateArguments(context, args, 1, 2);
		String listtype = "ps:element[]";
		List<PVSCLValue> children = new ArrayList<PVSCLValue>();

		PVSCLValue object = context.getCurrentObject();	
		if (object.isElement()) {
			IPVElement elem = getElement(context, object);
			if (elem != null) {
				String state = getStringArgument(context, args, 0);
				String selector = null;
				if (args.size() == 2) {
					selector = getStringArgument(context, args, 1);
				}
				
				// Each direct child and its subtree are gathered first, the element itself
				// excluded, and only then filtered.
				List<IPVElement> subtree = new ArrayList<IPVElement>();
				ElementVisitor vis = new ElementVisitor(subtree);
				for (IPVElement child : elem.getChildren()) {
					vis.accept(child);
				}

				for (IPVElement child : subtree) {
					// State and selector are kept in the reference store under a target built from
					// model ID and element ID.
					String ref = TargetResolver.createTarget(child.getModelContainer().getID(), child.getID());
					String childstate = context.getReferenceStore().getSelectionState(ref);
					// Matching is exact and case sensitive; a null state from the store fails to
					// match rather than throwing.
					if (state.equals(childstate)) {
						if (selector == null) {
							children.add(new PVSCLValue((child)));
						} else {
							// With a selector given, an element must match both state and
							// selector.
							String childselector = context.getReferenceStore().getSelector(ref);
							if (selector.equals(childselector)) {
								children.add(new PVSCLValue((child)));
							}
						}
					}
				}
			}
		} else {
			makeContextErrorElement();
		}

		return new PVSCLValue(children, listtype, listtype);
	}
}
