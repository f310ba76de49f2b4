/*
 * Implements pv:Floor, which takes no arguments, floors a float current object and returns the
 * result as a ps:integer value.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * FloorFunction
 *
 */
public class FloorFunction extends PVSCLFunctionBase
{
   /**
    * Constructor for FloorFunction.
    */
   public FloorFunction()
   {
      super("pv:Floor");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArguments(context, args, 0);
      PVSCLValue  result = null;
      // The current object is converted through the context before the type test, so the float
      // check applies to the converted value.
      PVSCLValue  object = context.convertToValue(context.getCurrentObject());
      
      if (object.isFloat())
         result = new PVSCLValue(Long.valueOf(Double.valueOf(Math.floor(object.getFloatValue().doubleValue())).longValue()), "ps:integer");
      else
         makeContextErrorFloat();
         
      return result;
   }

}
