package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.LinkedHashSet;
import java.util.List;

/* ====================================================================================================================
	L i s t  

	[1, 2]						
		.AsSet					{1, 2}				
		

	[2, 2]						
		.AsSet					ps:set{integer}			{2}
					
-----------------------------------------------------------------------------------------------------------------------
	A t t r i b u t e

	Property			ps:constant[]	
	
							[auto]					{'auto'}		
					
							[95%, 125%, 150%]		{95%, 125%, 150%}
						
	
-----------------------------------------------------------------------------------------------------------------------			
             A s s u m p t i o n s
                None
 
==================================================================================================================== */
public class AsSetFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public AsSetFunction() {
		super("pv:AsSet");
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
		validateArguments(context, args, 0);

		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		if (!object.isCollection()) {
			makeContextErrorCollection();
		}

		// LinkedHashSet keeps the order of first occurrence, so [2, 1, 2] gives {2, 1}.
		LinkedHashSet<PVSCLValue> set = new LinkedHashSet<PVSCLValue>();
		String type = "ps:set";
		String basetype = "ps:set";
		// An empty input yields an untyped 'ps:set', the form Append accepts for a first value.
		// Otherwise the list suffix is swapped: 'ps:integer[]' becomes 'ps:integer{}'.
		if (object.getCollectionValue().size() > 0) {
			set.addAll(object.getCollectionValue());
			type = object.getType().replace("[]", "{}");
			basetype = object.getBaseType().replace("[]", "{}");
		}

		return new PVSCLValue(set, type, basetype);
	}
}
