/*
 * Implements pv:ToLowerCase, which takes no arguments and returns the current string value in
 * lower case as a ps:string.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class ToLowerCaseFunction extends PVSCLFunctionBase {

    public ToLowerCaseFunction() {
        super("pv:ToLowerCase");
    }
    
    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        
        // The empty string is the result kept when the value is not a string.
        String result = "";
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        if (object.isString()) {
            // toLowerCase without a Locale uses the JVM's default locale, so some letters can map
            // differently on machines with other locales.
            result = object.getStringValue().toLowerCase();
        } else {
            makeContextErrorString();
        }
        return new PVSCLValue(result, "ps:string");
    }
}
