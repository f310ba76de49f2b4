package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/* ====================================================================================================================
	L i s t  

	[1, 2]						
		.Collect (i: i * 2)		List[Integer]				[2, 4]

	[2, 3]
		.Collect (i: i * 2)									[4, 6]	


-----------------------------------------------------------------------------------------------------------------------
             A s s u m p t i o n s
                None
 
==================================================================================================================== */
public class CollectFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public CollectFunction() {
		super("pv:Collect");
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
		// Exactly one iterator argument of the form (name: expression) is expected.
		validateArgumentsForIterator(context, args);

		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		if (!object.isCollection()) {
			makeContextErrorCollection();
		}

		PVSCLIterator iterator = args.get(0).getIteratorValue();
		String iteratorName = iterator.getIteratorName();
		PVSCLObject iteratorExpr = iterator.getExpression();
		
		List<PVSCLValue> collectedValues = new ArrayList<PVSCLValue>();
		Collection<PVSCLValue> collection = object.getCollectionValue();
		if (collection != null) {
			// The iterator name is registered once, rebound to each item before evaluation and
			// removed afterwards.
			context.addLocalName(iteratorName, null);
			for (PVSCLValue item : collection) {
				context.setLocalName(iteratorName, item);
				// Results keep input order, and a set input also yields a list.
				collectedValues.add(context.evaluate(iteratorExpr));
			}
			context.removeLocalName(iteratorName);
		}

		// An empty input gives an untyped 'ps:list'; otherwise the type comes only from the first
		// result plus '[]'.
		if (collectedValues.isEmpty()) {
			return new PVSCLValue(collectedValues, "ps:list", "ps:list");
		} else {
			String type = collectedValues.get(0).getType() + "[]";
			return new PVSCLValue(collectedValues, type, type);
		}
	}
}
