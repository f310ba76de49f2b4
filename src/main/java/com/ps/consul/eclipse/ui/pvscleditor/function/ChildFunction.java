package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/* ====================================================================================================================
	M o d e l 

	J Model							Element
											.Id									'1234'
									
										.Child(0)							Element
																.Id						'2345'
	
-----------------------------------------------------------------------------------------------------------------------	
	A t t r i b u t e  

	/..@Location??						ps:constant
										- 'north'

-----------------------------------------------------------------------------------------------------------------------
	E l e m e n t s

	J Node (Id=1234)				Element						
										- Node.Id				1234
										- Node.IndexText		5
									
										.Child(0)				Element
																- Child.Id				2345
																- Child(0).IndexText	3
										.Child(1)				Element
																- Child.Id				5678
																- Child(0).IndexText	5

	J Element					Element						
										- Element.Format		'XML'

									.Child(0)				Element
										- Child.Id				0234
										- Child(0).IndexText	6
										
									.Child(1)				Element
										- Child.Id				0999
										- Child(0).IndexText	8

									.Child(2)				Element 
										- Child.Id				8888
										- Child(3).IndexText	10s	
										
=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */
public class ChildFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public ChildFunction() {
		super("pv:Child");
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
		validateArguments(context, args, 1);
		// The index is zero-based and is read before the kind of the current object is checked.
		int idx = getIntegerArgument(context, args, 0);
		PVSCLValue result = null;
		
		// The raw current object is used; model, element and attribute references are resolved
		// through the context below.
		PVSCLValue object = context.getCurrentObject();
		if (object.isElement()) {
			IPVElement elem = getElement(context, object);
			if (elem != null) {
				List<IPVElement> children = elem.getChildren();
				// Child(0) is the first direct child; the index is checked against the child list
				// before get is called.
				validateIndex(idx, children);
				result = new PVSCLValue(children.get(idx));
			} else {
				makeResolveError(object);
			}
		} else if (object.isModel()) {
			IPVModel model = getModel(context, object);
			if (model != null) {
				// The element root is returned whatever idx is, so idx is first limited to the
				// range 0 to 0.
				validateIndex(idx, 0, 0);
				result = new PVSCLValue(model.getElementWithID(model.getElementsRootID()));
			} else {
				makeResolveError(object);
			}
		} else if (object.isAttribute()) {
			IPVProperty prop = getProperty(context, object);
			if (prop != null) {
				// For an attribute, the children are the property's values in list order; only an
				// IPVConstant value produces a result.
				List<IPVValue> children = prop.getValueList();
				validateIndex(idx, children);
				IPVValue val = children.get(idx); 
				if (val instanceof IPVConstant) {
					result = new PVSCLValue((IPVConstant)val);
				} else {
					throw new PVSCLException("Calculations currently not supported");
				}
			} else {
				makeResolveError(object);
			}
		} else {
			makeContextErrorModelElementAttribute();
		}

		return result;
	}
}
