package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/* ====================================================================================================================
	M o d e l
	
	Model 					
		.Attribute('Flow') 					Property
												.Value					[auto]
											
-----------------------------------------------------------------------------------------------------------------------
	E l e m e n t

	/IndexText/@'Flow'						
		.Attribute('Flow') 					Property
												.Value					[auto]

=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */
public class AttributeFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public AttributeFunction() {
		super("pv:Attribute");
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

		PVSCLValue object = context.getCurrentObject();	
		IPVProperty prop = null;
		String name = getStringArgument(context, args, 0);
		
		// Models and elements are both searched by attribute name; an unresolvable object is
		// reported as a resolve error.
		if (object.isModel()) {
			IPVModel model = getModel(context, object);
			if (model != null) {
				prop = model.getPropertyWithName(name);
			} else {
				makeResolveError(object);
			}
		} else if (object.isElement()) {
			IPVElement elem = getElement(context, object);
			if (elem != null) {
				prop = elem.getPropertyWithName(name);
			} else {
				makeResolveError(object);
			}
		} else {
			makeContextErrorModelElement();
		}
		
		// An unknown attribute name is always an error, never an empty result.
		if (prop == null) {
			throw new PVSCLException("Function ''{0}'' could not find attribute for ''{1}''", getName(), name);
		}
		
		// The result wraps the property itself, not its values, so .Value can be applied to it.
		return new PVSCLValue(prop);
	}
}
