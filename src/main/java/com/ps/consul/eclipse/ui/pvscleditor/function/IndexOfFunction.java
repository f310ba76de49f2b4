/*
 * Implements pv:IndexOf: on a string current object, it returns as a ps:integer the position of
 * the first occurrence of the single string argument, or -1 when it does not occur.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * IndexOfFunction
 *
 */
public class IndexOfFunction extends PVSCLFunctionBase
{
   /**
    * Constructor for IndexOfFunction.
    */
   public IndexOfFunction()
   {
      super("pv:IndexOf");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArguments(context, args, 1);
      // Stays -1 when the current object is not a string.
      int   index = -1;

      PVSCLValue  object   = context.convertToValue(context.getCurrentObject());
      
      if (object.isString())
      {
         String   str   = getStringArgument(context, args, 0);

         // This is the zero-based String.indexOf: "abcabc" with "c" gives 2, and an empty argument
         // gives 0.
         index = object.getStringValue().indexOf(str);
      }
      else
         makeContextErrorString();      
      return new PVSCLValue(Long.valueOf(index), "ps:integer");      
   }
}
