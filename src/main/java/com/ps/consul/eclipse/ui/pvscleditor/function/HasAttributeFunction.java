/*
 * Implements pv:HasAttribute. With a model or an element as current object, it returns a boolean
 * value telling whether that item has a property named by the single string argument. Both cases
 * first resolve the object to its model item. An unresolved object is reported through
 * makeResolveError, and any other kind of object through makeContextErrorModelElement.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * HasAttributeFunction returns true if an attribute or property is defined on a model or element.
 * 
 */
public class HasAttributeFunction extends PVSCLFunctionBase
{

   /**
    * Constructs a HasAttributeFunction object
    */
   public HasAttributeFunction()
   {
      super("pv:HasAttribute");
   }

   /**
    * process the statement for the function
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArguments(context, args, 1);
      
      PVSCLValue object    = context.getCurrentObject();
      // Stays false on every path that reports an error, so those paths still build a ps:boolean
      // false value.
      Boolean    result    = Boolean.FALSE;
      String     name      = getStringArgument(context, args, 0);
      
      if (object.isModel())
      {
         IPVModel model = getModel(context, object);
         if (model != null)
            result = Boolean.valueOf(model.hasPropertyWithName(name));
         else
            makeResolveError(object);
      }
      else if (object.isElement())
      {
         IPVElement elem = getElement(context, object);
         if (elem != null)
            result = Boolean.valueOf(elem.hasPropertyWithName(name));
         else
            makeResolveError(object);
      }
      else
         makeContextErrorModelElement();
      return new PVSCLValue(result, "ps:boolean");
   }
}
