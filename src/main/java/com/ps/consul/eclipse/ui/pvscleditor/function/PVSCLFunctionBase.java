/*
 * Shared groundwork for PVscl functions: each subclass is built with its function name, which
 * serves as the key for its help text, as its toString text and as the name placed in every error
 * message built here. The process methods of the subclasses shown first call
 * validateForCurrentObject and a validateArguments variant. They then read typed arguments with
 * getStringArgument or getIntegerArgument and resolve model objects with getElement, getProperty
 * or getModel. They report failures through the make...Error helpers, which each throw
 * PVSCLException. Argument lists are read by 0-based index, but messages number arguments from 1.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;

import java.util.Collection;
import java.util.List;

/**
 * Base implementation for PVscl functions
 */

public abstract class PVSCLFunctionBase
    implements PVSCLFunction
{
    /**
     * Function name as passed by the subclass, e.g. "pv:Parent"; it is the help lookup key and
     * appears in every error message this class builds.
     */
    private String m_Name = null;

    public PVSCLFunctionBase( String name )
    {
        m_Name = name;
    }

    /**
     * Help text is found by function name alone, so a subclass gets its documentation through the
     * name it passes to the constructor.
     */
    public String getHelp()
    {
        return HelpIndex.getHelpText(m_Name);
    }

    public String getName()
    {
        return m_Name;
    }

    public String toString()
    {
        return m_Name;
    }

    /**
     * Guard for functions that work on the current object: it throws when the context has none, so
     * callers can use getCurrentObject() afterwards without a null check.
     */
    protected void validateForCurrentObject( PVSCLEvaluationContext context )
         throws PVSCLException
    {
        PVSCLValue object = context.getCurrentObject();
        if ( object == null )
            throw new PVSCLException("Invalid context in call to function ''{0}''",
                                     getName()
                                     );
    }

    /**
     * Overload that accepts an empty string.
     */
    protected String getStringArgument( PVSCLEvaluationContext context, List<PVSCLValue> args, int num )
              throws PVSCLException
    {
        return getStringArgument(context, args, num, true);
    }

    /**
     * The argument is converted through the context first, so the check applies to the converted
     * value, whose base type must be exactly "ps:string". num is the 0-based list index, while
     * messages report num+1, so args.get(0) is called argument 1. With allowempty false, a
     * zero-length string is also rejected.
     */
    protected String getStringArgument( PVSCLEvaluationContext context, List<PVSCLValue> args, int num, boolean allowempty )
              throws PVSCLException
    {
        PVSCLValue arg = context.convertToValue(args.get(num));
        if ( !arg.getBaseType().equals("ps:string") )
            throw new PVSCLException("String expected as argument {0} in call to function ''{1}''",
                                     Integer.valueOf(num+1),
                                     getName()
                                     );
        if ( !allowempty && arg.getStringValue().length() == 0 )
            throw new PVSCLException("Non-empty string expected as argument {0} in call to function ''{1}''",
                                     Integer.valueOf(num+1),
                                     getName()
                                     );
        return arg.getStringValue();
    }

    /**
     * Uses the same conversion and 1-based reporting as getStringArgument. The base type must be
     * "ps:integer", and the number is read by parsing the value's string form with
     * Integer.parseInt.
     */
    protected int getIntegerArgument( PVSCLEvaluationContext context, List<PVSCLValue> args, int num )
              throws PVSCLException
    {
        PVSCLValue arg = context.convertToValue(args.get(num));
        if ( !arg.getBaseType().equals("ps:integer") )
            throw new PVSCLException("Number expected as argument {0} in call to function ''{1}''",
                                     Integer.valueOf(num+1),
                                     getName()
                                     );
        return Integer.parseInt(arg.getStringValue());
    }

    /**
     * Checks idx against the positions 0 to size-1, so a collection of 3 allows 0, 1 and 2. An
     * empty collection gives the range 0 to -1, so every index fails.
     */
    protected void validateIndex( int idx, Collection<?> collection )
              throws PVSCLException
    {
        validateIndex(idx, 0, collection.size()-1);
    }

    /**
     * Both bounds are inclusive; the message reports the raw index, not shifted to 1-based.
     */
    protected void validateIndex( int idx, int min, int max )
              throws PVSCLException
    {
        if ( idx < min || idx > max )
            throw new PVSCLException("Invalid index {0} in call to function ''{1}''", Integer.valueOf(idx), getName());
    }

    /**
     * Requires exactly expectedNumberOfArgs arguments by passing it as both the minimum and the
     * maximum.
     */
    protected void validateArguments( PVSCLEvaluationContext context, List<PVSCLValue> args, int expectedNumberOfArgs )
                   throws PVSCLException
    {
        validateArguments(context, args, expectedNumberOfArgs, expectedNumberOfArgs);
    }

    protected void validateArguments( PVSCLEvaluationContext context, List<PVSCLValue> args, int minNumberOfArgs, int maxNumberOfArgs )
                   throws PVSCLException
    {
        // A null or empty list is reported as 0 arguments whenever at least one argument is
        // required.
        if ( (args == null || args.size() == 0) && minNumberOfArgs > 0 )
            throw new PVSCLException("Too few arguments in call to function ''{0}'' (0 instead of {1})",
                                     getName(), Integer.valueOf(minNumberOfArgs)
                                     );
        // A null list that got past the check above, because the minimum is 0, is accepted with no
        // further checks.
        if ( args == null )
            return;
        if ( args.size() > maxNumberOfArgs )
            throw new PVSCLException("Too many arguments in call to function ''{0}'' ({1} instead of {2})",
                                     getName(), Integer.valueOf(args.size()), Integer.valueOf(maxNumberOfArgs)
                                     );
        // Every entry must be non-null; the position in the message is 1-based.
        for ( int i = 0; i < args.size(); i++ )
            if ( args.get(i) == null )
                throw new PVSCLException("Invalid argument {0} in call to function ''{1}''", Integer.valueOf(i+1), getName());
    }

    /**
     * For iterator functions such as pv:Select: there must be exactly one argument, an iterator
     * that carries an expression. The count check must run first, because only then is args.get(0)
     * safe.
     */
    protected void validateArgumentsForIterator( PVSCLEvaluationContext context, List<PVSCLValue> args )
                   throws PVSCLException
    {
        validateArguments(context, args, 1);
        if ( !args.get(0).isIterator() )
            throw new PVSCLException("Expecting iterator in call to function ''{0}''", getName());
        PVSCLIterator iterator = args.get(0).getIteratorValue();
        if ( iterator.getExpression() == null )
            throw new PVSCLException("Missing iterator expression in call to function ''{0}''", getName());
    }

    /**
     * Adds to the iterator checks: the iterator must declare an accumulator and supply its initial
     * value.
     */
    protected void validateArgumentsForIteratorWithAccumulator( PVSCLEvaluationContext context, List<PVSCLValue> args )
                   throws PVSCLException
    {
        validateArgumentsForIterator(context, args);
        PVSCLIterator iterator = args.get(0).getIteratorValue();
        if ( !iterator.hasAccumulator() )
            throw new PVSCLException("Expecting accumulator in call to function ''{0}''", getName());
        if ( iterator.getAccumulatorInit() == null )
            throw new PVSCLException("Expecting accumulator initializer in call to function ''{0}''", getName());
    }

    /**
     * Returns the attribute held by the value; otherwise it looks up the value's reference ID,
     * first in the context's input and then in the reference store. The result is null when none
     * of the three yields a property, which ParentFunction answers with makeResolveError.
     */
    protected IPVProperty getProperty( PVSCLEvaluationContext context, PVSCLValue object )
    {
        IPVProperty prop = object.getAttribute();
        if ( prop == null )
        {
            String pid = object.getAttributeRefValue();
            prop = context.getInput().getProperty(pid);
            if ( prop == null )
                prop = context.getReferenceStore().getPropertyWithID(pid);
        }
        return prop;
    }

    /**
     * Uses the same three-step lookup as getProperty, for elements.
     */
    protected IPVElement getElement( PVSCLEvaluationContext context, PVSCLValue object )
    {
        IPVElement elem = object.getElement();
        if ( elem == null )
        {
            String eid = object.getElementRefValue();
            elem = context.getInput().getElement(eid);
            if ( elem == null )
                elem = context.getReferenceStore().getElement(eid);
        }
        return elem;
    }

    /**
     * Uses the same three-step lookup as getProperty, for models.
     */
    protected IPVModel getModel( PVSCLEvaluationContext context, PVSCLValue object )
    {
        IPVModel model = object.getModel();
        if ( model == null )
        {
            String mid = object.getModelRefValue();
            model = context.getInput().getModel(mid);
            if ( model == null )
                model = context.getReferenceStore().getModel(mid);
        }
        return model;
    }

    /**
     * Always throws. The message names the kind of object that failed, tested in the order
     * element, attribute, model, and falls back to toString(). For an element, it uses the held
     * element's name when there is one and the reference ID otherwise.
     */
    protected void makeResolveError( PVSCLValue object )
              throws PVSCLException
    {
        if ( object.isElement() )
        {
            IPVElement e = object.getElement();
            throw new PVSCLException("Function ''{0}'' can not resolve element ''{1}''",
                                     getName(),
                                     e != null ? e.getName() : object.getElementRefValue()
                                     );
        }
        if ( object.isAttribute() )
            throw new PVSCLException("Function ''{0}'' can not resolve attribute ''{1}''",
                                     getName(),
                                     object.getAttributeRefValue()
                                     );
        if ( object.isModel() )
            throw new PVSCLException("Function ''{0}'' can not resolve model ''{1}''",
                                     getName(),
                                     object.getModelRefValue()
                                     );
        throw new PVSCLException("Function ''{0}'' can not resolve ''{1}''",
                                 getName(),
                                 object.toString()
                                 );
    }

    /**
     * Each makeContextError helper below throws unconditionally; they differ only in the message
     * listing which kinds of current object the function accepts.
     */
    protected void makeContextErrorElementAttribute()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on elements or attributes", getName());
    }

    protected void makeContextErrorModelElementAttribute()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on models, elements or attributes", getName());
    }

    protected void makeContextErrorConfigSpaceModelElementAttributeRelationValue()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on configuration space, models, elements, relations, attributes or attribute values", getName());
    }

    protected void makeContextErrorModelElementAttributeRelationValue()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on models, elements, relations, attributes or attribute values", getName());
    }

    protected void makeContextErrorModelElement()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on models or elements", getName());
    }

    protected void makeContextErrorModel()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on models", getName());
    }

    protected void makeContextErrorElement()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on elements", getName());
    }

    protected void makeContextErrorAttribute()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on attributes", getName());
    }

    protected void makeContextErrorRelation()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on relations", getName());
    }

    protected void makeContextErrorCollection()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on collections", getName());
    }

    protected void makeContextErrorCollectionString()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on collections or strings", getName());
    }

    protected void makeContextErrorFloat()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on floats", getName());
    }

    protected void makeContextErrorNumber()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on numbers", getName());
    }

    protected void makeContextErrorNumberCollection()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on number collections", getName());
    }

    protected void makeContextErrorString()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on strings", getName());
    }

    protected void makeContextErrorConfigSpace()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can only be called on a configuration space", getName());
    }

    /**
     * Always throws; argtype and objecttype are the type names of the offending argument and of
     * the object the function was called on.
     */
    protected void makeInvalidArgumentError( String argtype, String objecttype )
              throws PVSCLException
    {
        throw new PVSCLException("Invalid argument type ''{0}'' in call to function ''{1}'' on ''{2}''", argtype, getName(), objecttype);
    }

    /**
     * Always throws, for functions that refuse variant description models.
     */
    protected void makeVdmError()
              throws PVSCLException
    {
        throw new PVSCLException("Function ''{0}'' can not be called on variant description models", getName());
    }

}
