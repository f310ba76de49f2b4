/*
 * Implements pv:ForAll. The current object must be a collection and the single argument an
 * iterator carrying a variable name and an expression. Each item is bound in turn to that name as
 * a local, the expression is evaluated and converted to boolean, and the loop stops at the first
 * false. The result is true when no item fails, so a null or empty collection yields true.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ForAllFunction returns true if all of the items return true when evaluated for the iterator
 * <p>
 */
public class ForAllFunction extends PVSCLFunctionBase
{

   /**
    * Constructor
    */
   public ForAllFunction()
   {
      super("pv:ForAll");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArgumentsForIterator(context, args);
      PVSCLValue  object  = context.convertToValue(context.getCurrentObject());
      if (!object.isCollection())
         makeContextErrorCollection();
      
      PVSCLIterator iterator          = args.get(0).getIteratorValue();
      String        iteratorName      = iterator.getIteratorName();
      PVSCLObject   exp               = iterator.getExpression();
      boolean       foundFailure      = false;
      Collection<PVSCLValue> collection = object.getCollectionValue();
      
      if (collection != null)
      {
         // Declares the iterator variable before the loop so setLocalName has a slot to update for
         // each item; it is removed after the loop so the name does not stay visible to later
         // evaluation.
         context.addLocalName(iteratorName, null);
         for (Iterator<PVSCLValue> itr = collection.iterator(); itr.hasNext();)
         {
            context.setLocalName(iteratorName, itr.next());
            // evaluate each object and check the result.  if any of them are false, stop and return false.   
            if (!context.convertToBoolean(context.evaluate(exp)))
            {
               foundFailure = true;
               break;
            }
         }
         context.removeLocalName(iteratorName);
      }
      
      // Example: over {1, 2, 3} with the expression x > 1, the first item fails, the loop breaks
      // and false is returned.
      return new PVSCLValue(Boolean.valueOf(!foundFailure), "ps:boolean");
   }

}
