/*
 * Implements pv:IsContainer, a no-argument boolean query on the current object. For an attribute
 * it asks the resolved property whether it has a container. For any other object it reports
 * whether the value is itself a collection.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * IsContainer()
 */

public class IsContainerFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public IsContainerFunction()
	{
		super("pv:IsContainer");
	}

	/*
	 * process
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		validateForCurrentObject(context);
		validateArguments(context, args, 0);
		
		boolean result = false;
		
		PVSCLValue object = context.getCurrentObject();
		
		if (object.isAttribute())
		{
			IPVProperty p = getProperty(context, object);
			
			// A property that cannot be resolved yields false rather than a resolve error, so an
			// unknown attribute simply reads as not being a container.
			result = p != null && p.hasContainer();
		}
		else
		{
			result = object.isCollection();
		}

		return new PVSCLValue(result, "ps:boolean", "ps:boolean");
	}
	
}
