/*
 * Implements pv:Size, returning a ps:integer that measures the current object: the number of
 * values of an attribute, the length of a string, or the element count of a collection.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.Collection;
import java.util.List;

public class SizeFunction extends PVSCLFunctionBase {

    public SizeFunction() {
        super("pv:Size");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);

        // Kept as the answer for objects that are neither attribute, string nor collection, and
        // for a collection whose value is null.
        long result = 1;
        PVSCLValue object = context.getCurrentObject();
        if (object.isAttribute()) {
            // Attributes are resolved through the reference store, so the count is the size of the
            // property's value list there; a list of three values gives 3.
            IPVProperty prop = context.getReferenceStore().getPropertyWithID(object.getAttributeRefValue());
            if (prop != null) {
                result = prop.getValueList().size();
            } else {
                makeResolveError(object);
            }
        } else if (object.isString()) {
            // Counts UTF-16 code units, as String.length does.
            result = object.getStringValue().length();
        } else {
            // Other objects are converted to a plain value before the collection check.
            PVSCLValue value = context.convertToValue(context.getCurrentObject());
            if (value.isCollection()) {
                Collection<PVSCLValue> collection = value.getCollectionValue();
                if (collection != null) {
                    result = collection.size();
                }
            }
        }
        return new PVSCLValue(Long.valueOf(result), "ps:integer");
    }
}
