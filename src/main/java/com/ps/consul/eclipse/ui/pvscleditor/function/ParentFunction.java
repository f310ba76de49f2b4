/*
 * Evaluates pv:Parent, which takes no arguments and moves the current object one level up. A model
 * maps to the configuration space, and an element maps to its parent element or, for a root, its
 * model. A relation maps to the element two containers above it, an attribute to its owning
 * element or model, and a constant or calculation to the attribute that holds it. Any other kind
 * of current object is a context error.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * Implements the Parent PVscl function
 */

public class ParentFunction
    extends PVSCLFunctionBase
{

    public ParentFunction()
    {
        super("pv:Parent");
    }

    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
              throws PVSCLException
    {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);
        PVSCLValue result = null;
        PVSCLValue object = context.getCurrentObject();
        // The configuration space is built as a value whose type and base type are both
        // "ps:configspace".
        if ( object.isModel() )
        {
            // return configuration space
            result = new PVSCLValue("",
                                    "ps:configspace",
                                    "ps:configspace"
                                    );
        }
        else if ( object.isElement() )
        {
            IPVElement elem = getElement(context, object);
            if ( elem != null )
            {
                // A root element has no parent element, so its model container is returned
                // instead.
                if ( elem.hasParent() )
                    result = new PVSCLValue(elem.getParent());
                else
                    result = new PVSCLValue(elem.getModelContainer());
            }
            else
                makeResolveError(object);
        }
        else if ( object.isRelation() )
        {
            // The relation held by the value is used directly, with no lookup by reference.
            IPVRelation rel = object.getRelation();
            if ( rel != null )
                result = new PVSCLValue((IPVElement)rel.getParentContainer().getParentContainer());
            else
                makeResolveError(object);
        }
        else if ( object.isAttribute() )
        {
            IPVProperty prop = getProperty(context, object);
            if ( prop != null )
            {
                // An attribute can belong to an element or a model; any other owner leaves result
                // null, which leads to the exception at the end.
                IPVIdentifiable item = prop.getParentContainer();
                if ( item instanceof IPVElement )
                    result = new PVSCLValue((IPVElement)item);
                else if ( item instanceof IPVModel )
                    result = new PVSCLValue((IPVModel)item);
            }
            else
                makeResolveError(object);
        }
        else if ( object.isConstant() )
        {
            // Constants and calculations sit inside an attribute, so their parent container is
            // cast to IPVProperty.
            IPVConstant c = object.getConstant();
            if ( c != null )
                result = new PVSCLValue((IPVProperty)c.getParentContainer());
            else
                makeResolveError(object);
        }
        else if ( object.isCalculate() )
        {
            IPVCalculate c = object.getCalculate();
            if ( c != null )
                result = new PVSCLValue((IPVProperty)c.getParentContainer());
            else
                makeResolveError(object);
        }
        else
            makeContextErrorModelElementAttributeRelationValue();
        // Catches any branch that ended without a value, such as an attribute owned by neither an
        // element nor a model.
        if ( result == null )
            throw new PVSCLException("Function '"+getName()+"' failed to get the parent");
        return result;
    }

}
