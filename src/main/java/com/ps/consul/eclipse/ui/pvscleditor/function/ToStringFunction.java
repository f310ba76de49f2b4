/*
 * Implements pv:ToString, which takes no arguments and returns the text form of the current value
 * as a ps:string.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class ToStringFunction extends PVSCLFunctionBase {

    public ToStringFunction() {
        super("pv:ToString");
    }
    
    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        // The current object is converted to a plain value first, so the text comes from the
        // converted value's toString.
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        return new PVSCLValue(object.toString(), "ps:string");
    }
}
