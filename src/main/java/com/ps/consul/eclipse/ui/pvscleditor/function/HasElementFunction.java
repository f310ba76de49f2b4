/*
 * Implements pv:HasElement, the non-throwing counterpart of the element lookup: it searches the
 * evaluation input for an element named by the single string argument and returns a boolean.
 * Without a current object, any element in the input counts. With a model as current object, only
 * an element whose model container ID matches that model counts.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * HasElementFunction returns true if an element is defined on a model or the config space.
 * 
 */
public class HasElementFunction extends PVSCLFunctionBase
{   
   /**
    * Constructs a HasElementFunction object
    */
   public HasElementFunction()
   {
      super("pv:HasElement");
   }
   
   /**
    * process the statement for the function
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateArguments(context, args, 1);
      
      PVSCLValue  object   = context.getCurrentObject();
      String      sym      = getStringArgument(context, args, 0);
      IPVElement  elem   = context.getInput().getElement(sym);
      
      if (elem != null && object != null)
      {
         if (object.isModel())
         {
            IPVModel model     = getModel(context, object);
            
            if (model == null ||
                !model.getID().equals(elem.getModelContainer().getID()))
               elem = null;
         }
         else
            makeContextErrorModel();
      }         
      
      // Example: with a model as current object, a name that exists only in another model gives
      // false.
      return new PVSCLValue(Boolean.valueOf(elem != null), "ps:boolean");
   }

}
