/*
 * Implements pv:HasModel, returning a boolean value that is true when the evaluation input holds a
 * model under the name given as the single string argument. The current object may be absent or a
 * config space; any other kind is reported through makeContextErrorConfigSpace before the lookup
 * runs.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * HasModelFunction returns true if a model is defined on a config space.
 * 
 */
public class HasModelFunction extends PVSCLFunctionBase
{
   /**
    * Constructs a HasModelFunction object
    */
   public HasModelFunction()
   {
      super("pv:HasModel");
   }
   
   /**
    * process the statement for the function
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateArguments(context, args, 1);
      
      PVSCLValue  object   = context.getCurrentObject();
      
      // validateForCurrentObject is not called, so a null current object is allowed here.
      if (object != null && !object.isConfigSpace())
         makeContextErrorConfigSpace();

      Boolean     result   = Boolean.FALSE;
      String      name     = getStringArgument(context, args, 0);
      IPVModel    model    = context.getInput().getModel(name);
      
      if (model != null)
         result = Boolean.TRUE;
         
      return new PVSCLValue(result, "ps:boolean");
   }

}
