/*
 * Implements pv:Selected, which answers as a ps:boolean whether the current element or attribute
 * is present in the context's reference store. Elements are looked up by their reference value,
 * attributes by the string form of their property ID.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class SelectedFunction extends PVSCLFunctionBase {

    public SelectedFunction() {
        super("pv:Selected");
    }
    
    @Override
    public PVSCLValue process(final PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        final ReferenceStore refstore = context.getReferenceStore();
        // Stays false unless the lookup that matches the object's kind finds it; any other kind of
        // object goes to the context error call instead.
        Boolean sel = Boolean.FALSE;
        
        PVSCLValue object = context.getCurrentObject();
        
        if (object.isElement()) {
            // An element counts as selected when the store resolves its reference to an element.
            if (refstore.getElement(object.getElementRefValue()) != null) {
                sel = Boolean.TRUE;
            }
        } else if (object.isAttribute()) {
            IPVProperty p = getProperty(context, object);
            if (refstore.hasPropertyWithID(p.getID().toString())) {
                sel = Boolean.TRUE;
            }
        } else {
            makeContextErrorElementAttribute();
        }
        return new PVSCLValue(sel, "ps:boolean", "ps:boolean");
    }
}
