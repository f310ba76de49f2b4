/*
 * Evaluates pv:Round on a float current object and returns the nearest whole number as
 * "ps:integer".
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Implements the Round PVscl function
 */

public class RoundFunction
    extends PVSCLFunctionBase
{

    public RoundFunction()
    {
        super("pv:Round");
    }

    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
              throws PVSCLException
    {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        PVSCLValue result = null;
        // The current object is converted first, so the float check sees its value.
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2; the
        // result is stored as a Long. Any value that is not a float is a context error.
        if ( object.isFloat() )
            result = new PVSCLValue(Long.valueOf(Math.round(object.getFloatValue().doubleValue())),
                                    "ps:integer"
                                    );
        else
            makeContextErrorFloat();
        return result;
    }

}
