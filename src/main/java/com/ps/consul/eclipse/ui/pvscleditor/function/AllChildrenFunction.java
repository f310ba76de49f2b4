package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.TreeVisitor;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/* ====================================================================================================================
 	E l e m e n t

 	/Node          					Node[]
 											- Node				
											- AddLine			
											
-----------------------------------------------------------------------------------------------------------------------
 	M o d e l 			
 	
 	Model							ps:element[]
 										- Root				
 										- Children			
 

-----------------------------------------------------------------------------------------------------------------------
 	A t t r i b u t e

 	/.Flow						ps:constant[]
 										- 125%
 										- 150.4
										- auto	

-----------------------------------------------------------------------------------------------------------------------
             A s s u m p t i o n s
                None
 
===================================================================================================================== */

public class AllChildrenFunction extends PVSCLFunctionBase {
	/*
	 * Element visitor
	 */
	class ElementVisitor extends TreeVisitor {
		private List<PVSCLValue> list;
		
		public ElementVisitor(List<PVSCLValue> list) {
			this.list = list;
		}
		
		/**
		 * Every visited element is added to the list given to the constructor, so one visitor used
		 * across several accept calls fills one shared list.
		 */
		protected int show(IPVElement child) {
			list.add(new PVSCLValue(child));

			return 0;
		}
	}
	
	/**
	 * Constructor
	 */
	public AllChildrenFunction() {
		super("pv:AllChildren");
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
		validateArguments(context, args, 0);
		// Element and model results are ps:element[]; only the attribute branch switches this to
		// ps:constant[]. The type is set even when the list stays empty.
		String listtype = "ps:element[]";
		List<PVSCLValue> children = new ArrayList<PVSCLValue>();

		PVSCLValue object = context.getCurrentObject();	
		if (object.isElement()) {
			IPVElement elem = context.getInput().getElement(object.getElementRefValue());
			if (elem != null) {
				ElementVisitor vis = new ElementVisitor(children);
				// Each direct child is handed to the visitor, so the element itself is never part
				// of its own result.
				for (IPVElement child : elem.getChildren()) {
					vis.accept(child);
				}
			} else {
				makeResolveError(object);
			}
		} else if (object.isModel()) {
			IPVModel model = getModel(context, object);
			if (model != null) {
				ElementVisitor vis = new ElementVisitor(children);
				// Unlike the element branch, the model itself is handed to accept rather than a
				// list of its children.
				vis.accept(model);
			} else {
				makeResolveError(object);
			}
		} else if (object.isAttribute()) {
			listtype = "ps:constant[]";
			
			IPVProperty prop = context.getReferenceStore().getPropertyWithID(object.getAttributeRefValue());
			if (prop != null) {
				// Values are taken in property order, and only IPVConstant values become list
				// entries.
				for (IPVValue val : prop.getValueList()) {
					if (val instanceof IPVConstant) {
						children.add(new PVSCLValue((IPVConstant)val));
					} else {
						throw new PVSCLException("Calculations currently not supported");
					}
				}
			} else {
				makeResolveError(object);
			}
		} else {
			makeContextErrorModelElementAttribute();
		}

		return new PVSCLValue(children, listtype, listtype);
	}
}
