/*
 * Implements pv:Sum, adding up the members of the current collection. The collection's base type
 * chooses integer summation into a long or float summation into a double, and the result carries
 * the matching ps:integer or ps:float type.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SumFunction extends PVSCLFunctionBase {

    public SumFunction() {
        super("pv:Sum");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);

        // An empty collection returns this zero integer whatever its base type, since the early
        // return below skips the type check.
        PVSCLValue result = new PVSCLValue(Long.valueOf(0), "ps:integer");

        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        PVSCLValue v;
        if (!object.isCollection()) {
            makeContextErrorNumberCollection();
        }
        String type = object.getBaseType();
        Iterator<PVSCLValue> iterator;
        Collection<PVSCLValue> collection = object.getCollectionValue();
        if (collection.size() > 0) {
            iterator = collection.iterator();
        } else {
            return result;
        }

        // Matched by prefix, so any base type beginning with ps:integer takes this branch.
        if (type.startsWith("ps:integer")) {
            long sum = 0;
            while (iterator.hasNext()) {
                // Each member is converted before its value is read; members 2, 3 and 4 give 9,
                // and a long sum wraps silently on overflow.
                v = context.convertToValue(iterator.next());
                sum += v.getIntegerValue();
            }
            result = new PVSCLValue(Long.valueOf(sum), "ps:integer");
        } else if (type.startsWith("ps:float")) {
            double sum = 0;
            while (iterator.hasNext()) {
                v = context.convertToValue(iterator.next());
                // Members are added as doubles; 1.5 and 2.25 give 3.75.
                sum += v.getFloatValue();
            }
            result = new PVSCLValue(Double.valueOf(sum), "ps:float");
        } else {
            makeContextErrorNumberCollection();
        }
        return result;
    }
}
