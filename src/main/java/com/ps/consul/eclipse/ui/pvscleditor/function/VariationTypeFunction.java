/*
 * Implements pv:VariationType, returning as a ps:string the variation type of the current element,
 * read through a VariationTypeProvider; attributes always report ps:mandatory.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class VariationTypeFunction extends PVSCLFunctionBase {

    /**
     * One provider is shared by every instance and every call of this function.
     */
    private static VariationTypeProvider VTYPE_PROVIDER = new VariationTypeProvider();

    public VariationTypeFunction() {
        super("pv:VariationType");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);

        // Default kept for attributes and when the element cannot be resolved.
        String vtype = "ps:mandatory";
        PVSCLValue object = context.getCurrentObject();
        if (object.isElement()) {
            IPVElement elem = getElement(context, object);
            if (elem != null) {
                // The provider reads the value from the resolved element.
                vtype = VTYPE_PROVIDER.getValue(elem);
            } else {
                makeResolveError(object);
            }
        } else if (object.isAttribute()) {
            vtype = "ps:mandatory";
        } else {
            makeContextErrorElementAttribute();
        }
        return new PVSCLValue(vtype, "ps:string");
    }
}
