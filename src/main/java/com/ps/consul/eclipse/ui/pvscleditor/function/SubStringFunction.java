/*
 * Implements pv:SubString. With one integer argument it returns the current string from that index
 * to its end; with two it returns the part from start (inclusive) to end (exclusive), as a
 * ps:string.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class SubStringFunction extends PVSCLFunctionBase {

    public SubStringFunction() {
        super("pv:SubString");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 1, 2);

        String result = null;
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        if (object.isString()) {
            String strvalue = object.getStringValue();
            int start = getIntegerArgument(context, args, 0);
            // start is checked against the bounds 0 and the string length, end against start and
            // the length, before any slicing; for "Hello" the arguments 1 and 3 give "el".
            validateIndex(start, 0, strvalue.length());
            if (args.size() == 1) {
                try {
                    // If substring still throws, the result becomes the empty string rather than
                    // an error.
                    result = strvalue.substring(start);
                } catch (Exception e) {
                    // does not matter
                    result = "";
                }
            } else {
                int end = getIntegerArgument(context, args, 1);
                validateIndex(end, start, strvalue.length());
                try {
                    result = strvalue.substring(start, end);
                } catch (Exception e) {
                    // does not matter
                    result = "";
                }
            }
        } else {
            makeContextErrorString();
        }

        return new PVSCLValue(result, "ps:string");
    }
}
