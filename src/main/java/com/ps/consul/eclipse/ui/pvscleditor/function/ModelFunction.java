/*
 * Implements pv:Model, which resolves a model in one of two ways. With no current object or in a
 * configuration space, it takes one string argument and looks the model up by name in the
 * context's input. On an element it takes no argument and returns the element's containing model.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Model()
 */

public class ModelFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public ModelFunction()
	{
		super("pv:Model");
	}

	/*
	 * process ()
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		PVSCLValue object = context.getCurrentObject();
		
		// The expected argument count follows the context: 1 when there is no current object or it
		// is a configuration space, 0 otherwise.
		validateArguments(context, args, (object == null || object.isConfigSpace()) ? 1 : 0);
		
		IPVModel model = null;
		
		if (object == null || object.isConfigSpace())
		{
			// get name
			String name = getStringArgument(context, args, 0, false);
			
			// find model
			model = context.getInput().getModel(name);
			
			if (model == null)
			{
				// An unknown name is an evaluation error carrying the function name and the
				// requested model name.
				throw new PVSCLException("Function '" + getName() + "' could not find model for '" + name + "'");
			}
		}
		else
		{
			if (object.isElement())
			{
				// Resolve element
				IPVElement elem = getElement(context, object);
				
				if (elem != null)
				{
					// get model container
					model = elem.getModelContainer();
				}
				else
				{
					// Error
					makeResolveError(object);
				}
			}
			else
			{
				// Error
				makeContextErrorElement();
			}
		}
			
		return new PVSCLValue(model);
	}


}
