package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/* ====================================================================================================================
	D e c i m a l

	12			Numeric literal signed Integer|Decimal if base is Integer then result is Integer else Decimal
	3.45		Numeric literal
	
-----------------------------------------------------------------------------------------------------------------------
	I n t e g e r
	
	2			Numeric literal signed Integer
====================================================================================================================  */
public class AbsFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public AbsFunction() {
		super("pv:Abs");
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
		// The function takes no arguments and always works on the current object, which is checked
		// before it is read.
		validateForCurrentObject(context);
		validateArguments(context, args, 0);
		PVSCLValue result = null;

		PVSCLValue object = context.convertToValue(context.getCurrentObject());
		if (object.isNumber()) {
			// Floats stay Double and integers stay Long, and type and base type are copied over,
			// so -3.5 gives 3.5 and -2 gives 2 of the same type.
			if (object.isFloat()) {
				result = new PVSCLValue(Double.valueOf(Math.abs(object.getFloatValue().doubleValue())), object.getType(), object.getBaseType());	
			} else {
				result = new PVSCLValue(Long.valueOf(Math.abs(object.getIntegerValue().longValue())), object.getType(), object.getBaseType());	
			}
		} else {
			makeContextErrorNumber();
		}

		return result;
	}
}
