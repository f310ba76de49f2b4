/*
 * Implements pv:ID, which returns a string identifying the current object. Elements, relations,
 * attributes, constants and calculations are resolved to an identifiable item. When that item has
 * a model container, the result is a target built by TargetResolver from the container ID and the
 * item ID. Models, unresolved items and items without a container fall back to the object's own
 * string value.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * IdFunction returns the id for an element.
 * 
 */
public class IdFunction extends PVSCLFunctionBase
{
   /**
    * Constructs an IdFunction object
    */
   public IdFunction()
   {
      super("pv:ID");
   }

   /**
    * process the statement for the function
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArguments(context, args, 0);
      PVSCLValue        object   = context.getCurrentObject();
      // Fallback id, kept when the object is a model or no item with a container is found.
      String            id       = object.getStringValue();
      IPVIdentifiable   item     = null;
      
      if (object.isElement())
         item = getElement(context, object);
      else if (object.isRelation())
         item = object.getRelation();
      else if (object.isAttribute())
         item = getProperty(context, object);
      else if (object.isConstant())
         item = object.getConstant();
      else if (object.isCalculate())
         item = object.getCalculate();
      else if (!object.isModel())
         makeContextErrorModelElementAttributeRelationValue();
         
      if (item != null && item.getModelContainer() != null)
         id = TargetResolver.createTarget(item.getModelContainer().getID().toString(), item.getID().toString());

      return new PVSCLValue(id, "ps:string", "ps:string");
   }
}
