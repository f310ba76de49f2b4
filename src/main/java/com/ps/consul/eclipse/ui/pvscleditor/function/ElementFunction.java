/*
 * Implements pv:Element. It looks up an element in the evaluation input by the name given as its
 * single string argument and returns that element wrapped as a value. When the current object is a
 * model, the element must belong to that model, matched by model ID, or it is treated as not
 * found. A lookup that finds nothing raises an exception naming the function and the symbol.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * ElementFunction
 *
 */
public class ElementFunction extends PVSCLFunctionBase
{
   /**
    * Constructor for ElementFunction.
    */
   public ElementFunction()
   {
      super("pv:Element");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateArguments(context, args, 1);
      PVSCLValue object  = context.getCurrentObject();
      String      sym    = getStringArgument(context, args, 0, false);
      IPVElement  elem   = context.getInput().getElement(sym);
      
      // With no current object the lookup is global; a current object that is not a model is
      // reported through makeContextErrorModel and the found element is kept.
      if (elem != null && object != null)
      {
         if (object.isModel())
         {
            IPVModel model     = getModel(context, object);
            
            // A model that cannot be resolved, or an element whose container ID differs, discards
            // the match, so the not-found exception below is raised.
            if (model == null ||
                !model.getID().equals(elem.getModelContainer().getID()))
               elem = null;
         }
         else
            makeContextErrorModel();
      } 
         
      if (elem == null)
         throw new PVSCLException("Function ''{0}'' could not find element for ''{1}''", getName(), sym);
         
      return new PVSCLValue(elem);
   }

}
