/*
 * Implements pv:Warn, which adds a problem labelled warning and user, carrying its single
 * argument's text, to the evaluation context and returns true as a ps:boolean.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class WarnFunction extends PVSCLFunctionBase {

    public WarnFunction() {
        super("pv:Warn");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        // Unlike the other functions here, it does not require a current object, only exactly one
        // argument.
        validateArguments(context, args, 1);
        context.addProblem("warning", "user", args.get(0).getStringValue());
        return new PVSCLValue(Boolean.TRUE, "ps:boolean");
    }
}
