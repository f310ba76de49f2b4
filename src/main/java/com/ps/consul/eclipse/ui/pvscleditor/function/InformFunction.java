/*
 * Implements pv:Inform, which records its single argument's string value in the evaluation context
 * as a problem of severity "info" and category "user", then yields boolean true. It mirrors
 * pv:Fail except for the severity.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * InformFunction reports its argument as a user information and returns true.
 * <p>
 */
public class InformFunction extends PVSCLFunctionBase
{
   /**
    * Constructor for InformFunction
    */
   public InformFunction()
   {
      super("pv:Inform");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateArguments(context, args, 1);
      context.addProblem("info", "user", args.get(0).getStringValue());

      return new PVSCLValue(Boolean.TRUE, "ps:boolean");
   }
}
