/*
 * Implements pv:Selector, which takes no arguments and returns, as a ps:string, the selector that
 * the context's reference store records for the current element.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class SelectorFunction extends PVSCLFunctionBase {

    public SelectorFunction() {
        super("pv:Selector");
    }
    
    @Override
    public PVSCLValue process(final PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        PVSCLValue object = context.getCurrentObject();
        
        if (!object.isElement()) {
            makeContextErrorElement();
        }
        // The value is passed through unchanged, keyed by the element's reference value; objects
        // that are not elements reach the context error call above.
        String selector = context.getReferenceStore().getSelector(object.getElementRefValue());
        return new PVSCLValue(selector, "ps:string");
    }
}
