/*
 * Implements pv:Fail, which records its single argument's string value in the evaluation context
 * as a problem of severity "error" and category "user", then yields boolean true.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * FailFunction reports its argument as a user error and returns true.
 * <p>
 */
public class FailFunction extends PVSCLFunctionBase
{
   /**
    * Function name handed to the base constructor and available to other code as a constant.
    */
   public static final String NAME = "pv:Fail";

   /**
    * Constructor for FailFunction
    */
   public FailFunction()
   {
      super(NAME);
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateArguments(context, args, 1);
      // The argument's string value is read directly from the list, not through getStringArgument
      // as the other functions do.
      context.addProblem("error", "user", args.get(0).getStringValue());
      return new PVSCLValue(Boolean.TRUE, "ps:boolean");
   }
}
