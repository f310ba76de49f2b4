package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Implements pv:ToFloat. It turns the current number into ps:float, so integer 3 becomes 3.0.
 */
public class ToFloatFunction extends PVSCLFunctionBase {

    public ToFloatFunction() {
        super("pv:ToFloat");
    }
    
    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        // The object is converted first so the number check sees the resolved value.
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        if (!object.isNumber()) {
            makeContextErrorNumber();
        }
        return new PVSCLValue(Double.valueOf(object.toDouble()), "ps:float");
    }
}
