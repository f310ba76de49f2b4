package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/* ====================================================================================================================
	M o d e l 

	Model							Element
										.Children					[Element]

-----------------------------------------------------------------------------------------------------------------------
 	E l e m e n t

 	J Node							Node[]							Default is variant
 										.Children					[Node, Element]
	 									.Children.Nodes				[Node]
	 									.Children.Nodes[0].Nodes	[]

-----------------------------------------------------------------------------------------------------------------------
 	A t t r i b u t e 

 	/.Flow							ps:constant[]
 										- auto
 										- 125%
 										- 150%

=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */

public class ChildrenFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public ChildrenFunction() {
		super("pv:Children");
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
		// Element and model results are ps:element[]; only the attribute branch switches to
		// ps:constant[]. The type is kept even for an empty list.
		String listtype = "ps:element[]";
		List<PVSCLValue> children = new ArrayList<PVSCLValue>();

		PVSCLValue object = context.getCurrentObject();	
		if (object.isElement()) {
			IPVElement elem = getElement(context, object);
			if (elem != null) {
				// Only direct children are listed, unlike AllChildren, which walks each child's
				// whole subtree.
				for (IPVElement child : elem.getChildren()) {
					children.add(new PVSCLValue((child)));
				}
			} else {
				makeResolveError(object);
			}
		} else if (object.isModel()) {
			IPVModel model = getModel(context, object);
			if (model != null) {
				// A model contributes at most its element root; without one the result is an empty
				// list, not an error.
				if (model.hasElementWithID(model.getElementsRootID())) {
					children.add(new PVSCLValue((model.getElementWithID(model.getElementsRootID()))));
				}
			} else {
				makeResolveError(object);
			}
		} else if (object.isAttribute()) {
			listtype = "ps:constant[]";
			
			IPVProperty prop = getProperty(context, object);
			if (prop != null) {
				// Values are taken in property order, and only IPVConstant values become entries.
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
