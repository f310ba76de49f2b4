/*
 * Implements pv:Models, which lists the models of the context's input as a ps:model[] value,
 * optionally keeping only those whose type equals a string argument. It applies only with no
 * current object or in a configuration space.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Models()
 */

public class ModelsFunction extends PVSCLFunctionBase
{

	/**
	 * Result type
	 */

	private static String RESULT_TYPE = "ps:model[]";
	
	/*
	 * Constructor.
	 * 
	 */

	public ModelsFunction()
	{
		super("pv:Models");
	}

	/*
	 * process ()
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		validateArguments(context, args, 0, 1);
		
		String type = null;
		List<PVSCLValue> result = new ArrayList<PVSCLValue>();

		// With zero arguments type stays null, and null disables the filter below.
		if (args.size() == 1)
		{
			type = getStringArgument(context, args, 0, false);
		}
		
		PVSCLValue object = context.getCurrentObject();
		
		if (object == null || object.isConfigSpace())
		{
			// Get model list
			for (IPVModel model : context.getInput().getModels())
			{
				if (type != null)
				{
					// The filter is an exact string comparison on the model type, with no matching
					// of derived types.
					if (!model.getType().equals(type))
					{
						continue;
					}
				}
				
				result.add(new PVSCLValue(model));
			}
		}
		else
		{
			makeContextErrorConfigSpace();
		}

		// Outside a configuration space, control reaching here returns the empty list.
		return new PVSCLValue(result, RESULT_TYPE, RESULT_TYPE);
	}


}
