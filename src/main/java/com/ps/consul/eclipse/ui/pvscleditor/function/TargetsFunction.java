/*
 * Implements pv:Targets, returning the targets of the current relation as a ps:element[] list,
 * each resolved to an element through the evaluation input. The list keeps the order of the
 * relation's target list.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

public class TargetsFunction extends PVSCLFunctionBase {

    /**
     * Serves as both the type and the base type of the returned list.
     */
    private static String RESULT_TYPE = "ps:element[]";

    public TargetsFunction() {
        super("pv:Targets");
    }
    
    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        List<PVSCLValue> children = new ArrayList<PVSCLValue>();
        PVSCLValue object = context.getCurrentObject();
        
        if (!object.isRelation()) {
            makeContextErrorRelation();
        }

        IPVRelation rel = object.getRelation();
        // A relation value without a relation object yields an empty list rather than a resolve
        // error.
        if (rel != null) {
            for (IPVTarget target : rel.getTargetList()) {
                // Each target adds one entry, looked up by its element part.
                children.add(new PVSCLValue( context.getInput().getElement(target.getElementPart())));
            }
        }

        return new PVSCLValue(children, RESULT_TYPE, RESULT_TYPE);
    }
}
