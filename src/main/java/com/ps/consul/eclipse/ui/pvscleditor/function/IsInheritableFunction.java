/*
 * Implements pv:IsInheritable, a no-argument boolean query that only applies when the current
 * object is an attribute; the answer comes from the resolved property's inheritable flag.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * IsInheritable()
 */

public class IsInheritableFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public IsInheritableFunction()
	{
		super("pv:IsInheritable");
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
			
			// An unresolved property gives false here instead of going through the resolve error
			// helper.
			result = p != null && p.isInheritable();
		}
		else
		{
			// Non-attribute objects go to the base-class attribute context error helper; if
			// control comes back, the return below yields the initial false.
			makeContextErrorAttribute();
		}

		return new PVSCLValue(result, "ps:boolean", "ps:boolean");
	}
	
}
