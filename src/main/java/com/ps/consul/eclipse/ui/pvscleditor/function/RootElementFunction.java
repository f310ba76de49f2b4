/*
 * Evaluates pv:RootElement on a model and returns the element whose ID the model reports as its
 * elements root.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Implements the RootElement PVscl function
 */

public class RootElementFunction
    extends PVSCLFunctionBase
{

    public RootElementFunction()
    {
        super("pv:RootElement");
    }

    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
              throws PVSCLException
    {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        PVSCLValue object = context.getCurrentObject();
        if ( !object.isModel() )
            makeContextErrorModel();
        // The call takes no arguments, and the model is either held by the value or found by
        // reference.
        IPVModel model = getModel(context, object);
        // makeResolveError always throws, so model is non-null past this point.
        if ( model == null )
            makeResolveError(object);
        // Variant description models, of type "ps:vdm", are refused with their own error.
        if ( model.getType().equals("ps:vdm") )
            makeVdmError();
        // return root element
        return new PVSCLValue(model.getElementWithID(model.getElementsRootID()));
    }

}
