package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/* ====================================================================================================================
	L i s t  

	[1, 2]						
		.Append(3)				List[Integer]				[1, 2, 3]
		.Append(2)				List[Integer]				[1, 2, 2]

	[]
		.Append(3)									[3]				

-----------------------------------------------------------------------------------------------------------------------
	S e t

	{1, 2}
		.Append(1)				ps:set{integer}				{1, 2}
		.Append(3)				ps:set{integer}				{1, 2, 3}
	
-----------------------------------------------------------------------------------------------------------------------
	[]
		.Append('hi')			['hi']				
		
	{}							
		.Append('hi')			{'hi'}
		
	
-----------------------------------------------------------------------------------------------------------------------			
             A s s u m p t i o n s
                None
 
==================================================================================================================== */
public class AppendFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public AppendFunction() {
		super("pv:Append");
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

		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		if (!object.isCollection()) {
			makeContextErrorCollection();
		}

		String type = object.getBaseType();
		// Drops the two-character suffix '[]' or '{}' to get the item type: 'ps:integer[]' gives
		// 'ps:integer'. For an untyped 'ps:list' or 'ps:set' the next two blocks replace it.
		String itemtype = type.substring(0, type.length() - 2);
		PVSCLValue toadd = context.convertToValue(args.get(0));
		// An untyped list takes its type from the first appended value: its base type plus '[]',
		// e.g. [].Append(3) yields a new typed list holding 3.
		if (object.isList() && type.equals("ps:list")) {
			itemtype = toadd.getBaseType();
			type = itemtype + "[]";
			
			object = new PVSCLValue(new ArrayList<PVSCLValue>(), type, type); 
		}

		if (object.isSet() && type.equals("ps:set")) {
			itemtype = toadd.getBaseType();
			type = itemtype + "{}";
			
			object = new PVSCLValue(new LinkedHashSet<PVSCLValue>(), type, type); 
		}

		// check if integer to float
		if (itemtype.equals("ps:float") && toadd.isInteger()) {
			toadd = new PVSCLValue(Double.valueOf(toadd.toDouble()), "ps:float");
		}

		// After widening, the base type must match the item type exactly; anything else is
		// reported as an invalid argument.
		if (itemtype.equals(toadd.getBaseType())) {
			object.getCollectionValue().add(toadd);
		} else {
			makeInvalidArgumentError(toadd.getBaseType(), type);
		}

		return object;
	}
}
