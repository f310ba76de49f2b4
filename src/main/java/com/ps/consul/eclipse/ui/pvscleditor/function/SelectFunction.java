/*
 * Evaluates pv:Select, which keeps the items of the current collection for which the iterator
 * expression is true. It returns a new collection with the same type and base type. Each item in
 * turn is bound to the iterator's name as a local name, then the expression is evaluated and
 * converted to a boolean. The binding is removed after the loop.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Implements the Select PVscl function
 */

public class SelectFunction
    extends PVSCLFunctionBase
{

    public SelectFunction()
    {
        super("pv:Select");
    }

    @SuppressWarnings("unchecked")
    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
                      throws PVSCLException
    {
        validateForCurrentObject(context);
        validateArgumentsForIterator(context, args);
        PVSCLValue object = context.convertToValue(context.getCurrentObject());
        if ( !object.isCollection() )
            makeContextErrorCollection();
        PVSCLIterator iterator = args.get(0).getIteratorValue();
        String iteratorName = iterator.getIteratorName();
        PVSCLObject iteratorExpr = iterator.getExpression();
        // Lists collect into an ArrayList and sets into a LinkedHashSet, so both keep the source
        // order.
        Collection<PVSCLValue> selectedItems = object.isList() ? 
                      (Collection<PVSCLValue>) new ArrayList<PVSCLValue>()
                    : (Collection<PVSCLValue>) new LinkedHashSet<PVSCLValue>();
        Collection<PVSCLValue> collection =  object.getCollectionValue();
        // A null collection skips the loop and gives an empty result.
        if ( collection != null )
        {
            // The name is declared once with no value and then rebound for each item with
            // setLocalName.
            context.addLocalName(iteratorName, null);
            for ( PVSCLValue item: collection )
            {
                context.setLocalName(iteratorName, item);
                if ( context.convertToBoolean(context.evaluate(iteratorExpr)) )
                    selectedItems.add(item);
            }
            context.removeLocalName(iteratorName);
        }
        if ( object.isList() )
            return new PVSCLValue((List<PVSCLValue>) selectedItems, object.getType(), object.getBaseType());
        else
            return new PVSCLValue((LinkedHashSet<PVSCLValue>) selectedItems, object.getType(), object.getBaseType());
    }

}
