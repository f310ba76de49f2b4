/*
 * Implements pv:Min, which returns the smallest value in the current collection. The result is a
 * ps:integer when the collection's base type starts with "ps:integer" and a ps:float when it
 * starts with "ps:float".
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Min()
 */

public class MinFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public MinFunction()
	{
		super("pv:Min");
	}

	/*
	 * process ()
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		validateForCurrentObject(context);
		validateArguments(context, args, 0);
		
		// An empty collection returns this 0 of type ps:integer, whatever its base type.
		PVSCLValue result = new PVSCLValue(0L, "ps:integer");
		
		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		
		if (!object.isCollection())
		{
			makeContextErrorNumberCollection();
		}
		
		String type = object.getBaseType();
		
		// get collection
		Collection<PVSCLValue> collection = object.getCollectionValue();
		
		if (collection.size() > 0)
		{
			Iterator<PVSCLValue> idx = collection.iterator();
			
			// Integers
			if (type.startsWith("ps:integer"))
			{
				// Starting at the largest long means any element replaces it; items 3, 7, -2 end
				// at -2.
				long min = Long.MAX_VALUE;
				
				while(idx.hasNext())
				{
					PVSCLValue v	= context.convertToValue(idx.next());
					
					long current= v.getIntegerValue();
					
					min = Math.min(min, current);
				}

				result	= new PVSCLValue(min, "ps:integer");
			}
			// Floats
			else if (type.startsWith("ps:float"))
			{
				// Double.MAX_VALUE is the largest finite double, so any finite element replaces
				// it, and all-positive collections still give their true minimum.
				double min = Double.MAX_VALUE;
				
				while(idx.hasNext())
				{
					PVSCLValue v	= context.convertToValue(idx.next());
					
					double current= v.getFloatValue();
					
					min = Math.min(min, current);
				}

				result	= new PVSCLValue(min, "ps:float");
			}
			// Other
			else
			{
				makeContextErrorNumberCollection();
			}
		}
		
		return result;
	}
	
}
