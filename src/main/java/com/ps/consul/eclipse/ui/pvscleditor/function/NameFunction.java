/*
 * Implements pv:Name, a no-argument query that returns the name of the current element, model or
 * attribute as a ps:string. Each kind is first resolved through the base-class lookup helpers. An
 * unresolved object, or any other kind of object, is routed to the matching error helper.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Name()
 */

public class NameFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public NameFunction()
	{
		super("pv:Name");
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

		// The name stays empty only when control comes back from one of the error branches below
		// instead of a resolved lookup.
		String name = "";

		PVSCLValue object = context.getCurrentObject();
		
		if (object.isElement())
		{
			IPVElement elem = getElement(context, object);
			
			if (elem != null)
			{
				name = elem.getName();
			}
			else
			{
				makeResolveError(object);
			}
		}
		else if (object.isModel())
		{
			// Resolve the model
			IPVModel model = getModel(context, object);
			
			// if it's okay
			if (model != null)
			{
				// get the name
				name = model.getName();
			}
			else
			{
				makeResolveError(object);
			}
		}
		else if (object.isAttribute())
		{
			IPVProperty prop = getProperty(context, object);
			
			if (prop != null)
			{
				name = prop.getName();
			}
			else
			{
				makeResolveError(object);
			}
		}
		else
		{
			// Any kind other than element, model or attribute falls here.
			makeContextErrorModelElementAttribute();
		}
		
		return new PVSCLValue(name, "ps:string", "ps:string");
	}
	
}
