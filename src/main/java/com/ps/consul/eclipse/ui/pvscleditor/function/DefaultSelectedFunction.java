package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/* ====================================================================================================================
	E l e m e n t
	
	/B									.DefaultSelected	ps:boolean					true/false
	
=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */
public class DefaultSelectedFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public DefaultSelectedFunction() {
		super("pv:DefaultSelected");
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
		Boolean res = Boolean.FALSE;

		PVSCLValue object = context.getCurrentObject();
		if (object.isElement()) {			
			// The element is looked up in the input first and then in the reference store, so an
			// element missing from the input can still resolve.
			IPVElement elem = context.getInput().getElement(object.getElementRefValue());
			if (elem == null) {
				elem = context.getReferenceStore().getElement(object.getElementRefValue());
			}
			if (elem != null) {
				// Only the exact default value 'on' counts as selected; any other value gives
				// false.
				res = elem.getDefault().equals("on");
			} else {
				makeResolveError(object);
			}
		} else {
			makeContextErrorElement();
		}		
		
		return new PVSCLValue(res, "ps:boolean");
	}
}
