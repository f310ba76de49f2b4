/*
 * Evaluates pv:Prepend, which returns the one argument followed by all items of the current
 * collection. For lists and sets, the items go into a new collection, so the current one is left
 * as is.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Implements the Prepend PVscl function
 */

public class PrependFunction
    extends PVSCLFunctionBase
{

    public PrependFunction()
    {
        super("pv:Prepend");
    }

    @SuppressWarnings("unchecked")
    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
                      throws PVSCLException
    {
        validateForCurrentObject(context);
        validateArguments(context, args, 1);
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        PVSCLValue result = object;
        if ( !object.isCollection() )
            makeContextErrorCollection();
        // get collection type
        String type = object.getBaseType();
        // Typed collection names end in "[]" or "{}", so dropping the last two characters gives
        // the item type, e.g. "ps:integer[]" gives "ps:integer".
        String itemtype = type.substring(0, type.length()-2);
        PVSCLValue toadd = context.convertToValue(args.get(0));
        if ( object.isList() )
        {
            // An untyped "ps:list" takes its item type from the argument, so prepending a
            // "ps:string" gives a "ps:string[]" result.
            if ( type.equals("ps:list") )
            {
                itemtype = toadd.getBaseType();
                type = itemtype + "[]";
            }
            result = new PVSCLValue(new ArrayList(), type, type);
        }
        if ( object.isSet() )
        {
            // An untyped "ps:set" works the same way and becomes e.g. "ps:string{}"; the
            // LinkedHashSet keeps the prepended item first.
            if ( type.equals("ps:set") )
            {
                itemtype = toadd.getBaseType();
                type = itemtype + "{}";
            }
            result = new PVSCLValue(new LinkedHashSet<PVSCLValue>(), type, type);
        }
        // An integer prepended to a float collection is widened first, e.g. 3 becomes 3.0, so that
        // it passes the type check below.
        if ( itemtype.equals("ps:float") &&
             toadd.isInteger()
           )
           toadd = new PVSCLValue(Double.valueOf(toadd.toDouble()),
                                  "ps:float"
                                  );
        // Adding the argument before the existing items is what puts it first; an item of any
        // other type raises an invalid-argument error.
        if ( itemtype.equals(toadd.getBaseType()) )
        {
            result.getCollectionValue().add(toadd);
            result.getCollectionValue().addAll(object.getCollectionValue());
        }
        else
            makeInvalidArgumentError(toadd.getBaseType(), type);
        return result;
    }

}
