package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/* ====================================================================================================================
	S t r i n g

	'hello'
		.Characters					ps:string[]          			['h', 'e', 'l', 'l', 'o']

-----------------------------------------------------------------------------------------------------------------------	
             A s s u m p t i o n s
                None
 
==================================================================================================================== */
public class CharactersFunction extends PVSCLFunctionBase {
	/**
	 * One result type for every call; an empty string yields an empty ps:string[] list.
	 */
	private static String RESULT_TYPE = "ps:string[]";
	
	/**
	 * Constructor
	 */
	public CharactersFunction() {
		super("pv:Characters");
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
		List<PVSCLValue> characters = new ArrayList<PVSCLValue>();

		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		if (object.isString()) {
			String strvalue = object.getStringValue();
			// Splits by UTF-16 char, so a character outside the Basic Multilingual Plane becomes
			// two one-char strings.
			for (int i = 0; i < strvalue.length(); i++) {
				characters.add(new PVSCLValue(strvalue.charAt(i)+"", "ps:string"));
			}
		} else {
			makeContextErrorString();
		}

		return new PVSCLValue(characters, RESULT_TYPE, RESULT_TYPE);
	}
}
