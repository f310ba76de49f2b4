/*
 * Implements pv:SelectionState, which takes no arguments and returns, as a ps:string, the
 * selection state the context's reference store reports for the current element.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class SelectionStateFunction extends PVSCLFunctionBase {

    public SelectionStateFunction() {
        super("pv:SelectionState");
    }
    
    @Override
    public PVSCLValue process(final PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        PVSCLValue object = context.getCurrentObject();
        
        if (!object.isElement()) {
            makeContextErrorElement();
        }
        // The state text comes unchanged from the store, keyed by the element's reference value;
        // this function does not interpret it.
        String state = context.getReferenceStore().getSelectionState(object.getElementRefValue());
        return new PVSCLValue(state, "ps:string");
    }
}
