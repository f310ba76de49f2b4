/*
 * Implements pv:Iterate, a fold over the current collection. The iterator argument supplies an
 * item name, an accumulator name, an initial accumulator expression and a body. The accumulator
 * value after the last item is returned.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.Collection;
import java.util.List;

/**
 * Iterate()
 */

public class IterateFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public IterateFunction()
	{
		super("pv:Iterate");
	}

	/*
	 * process
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		validateForCurrentObject(context);
		validateArgumentsForIteratorWithAccumulator(context, args);
		
		PVSCLValue result;
		
		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		
		if (!object.isCollection())
		{
			makeContextErrorCollection();
		}
		
		PVSCLIterator iterator		= args.get(0).getIteratorValue();
		
		String iteratorName			= iterator.getIteratorName();
		PVSCLObject iteratorExpr	= iterator.getExpression();
		String accumulatorName		= iterator.getAccumulatorName();
		
		// Set accumulator name
		result	= context.evaluate(iterator.getAccumulatorInit());
		// The accumulator is bound before the loop so the body can read it on the first item.
		context.addLocalName(accumulatorName, result);
	
		Collection<PVSCLValue> collection = object.getCollectionValue();
		
		if (collection != null)
		{
			// The item name is registered once and only rebound per item; both names are removed
			// afterwards so they are not visible to later evaluation.
			context.addLocalName(iteratorName, null);

    		// Each pass evaluates the body with the current item and stores the value as the new
    		// accumulator: with initial 0 and a body adding item to accumulator, items 1, 2, 3
    		// give 1, 3, 6. A null or empty collection returns the initial value.
    		for (PVSCLValue item : collection)
    		{
    			// Set current iterator
    			context.setLocalName(iteratorName, item);
    			
    			// evaluate iterator expression
    			result = context.evaluate(iteratorExpr);

    			// Set accumulator name
    			context.setLocalName(accumulatorName, result);
    		}
    		
    		context.removeLocalName(iteratorName);
		}
		
		// remove accumulator name
		context.removeLocalName(accumulatorName);
		
		return result;
	}
	
}
