/*
 * Implements pv:Target, which takes one integer index and returns the element that the current
 * relation's target at that position points to, resolved through the evaluation input.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class TargetFunction extends PVSCLFunctionBase {

    public TargetFunction() {
        super("pv:Target");
    }
    
    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 1);
        
        PVSCLValue object = context.getCurrentObject();
        
        if (!object.isRelation() || object.getRelation() == null) {
            makeContextErrorRelation();
        }

        int idx = getIntegerArgument(context, args, 0);
        IPVRelation rel = object.getRelation();
        // The index is checked against the target list before it is used; index 0 on a relation
        // with two targets picks the first.
        validateIndex(idx, rel.getTargetList());
        // Only the target's element part is used to look up the element in the input.
        return new PVSCLValue( context.getInput().getElement(rel.getTargetList().get(idx).getElementPart()));
    }
}
