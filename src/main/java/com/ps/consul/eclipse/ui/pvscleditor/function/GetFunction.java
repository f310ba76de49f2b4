/*
 * Implements pv:Get, which reads a value from the current object with an optional integer index
 * that defaults to 0. A constant allows only index 0 and yields its converted value. An attribute
 * is resolved to its property through the reference store. With an index, the constant at that
 * position is returned. Without one, a ps:list or ps:set container property comes back whole as a
 * list or set value, and any other property gives its first constant. Other objects are returned
 * unchanged after the index is checked to be 0.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * GetFunction Gets a value from the sequence that it is called on.
 * 
 */
public class GetFunction extends PVSCLFunctionBase
{
   /**
    * Constructs a GetFunction object
    */
   public GetFunction()
   {
      super("pv:Get");
   }

   /**
    * @see com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction#process(com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext, java.util.List)
    */
   public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
         throws PVSCLException
   {
      validateForCurrentObject(context);
      validateArguments(context, args, 0, 1);
      // With no argument idx is 0, which the constant branch and the final branch accept.
      int               idx         = args.size() == 1 ? getIntegerArgument(context, args, 0) : 0;
      PVSCLValue        object      = context.getCurrentObject();
      // The default result is the current object itself; it is replaced only when a constant or a
      // container value is found.
      PVSCLValue        result      = object;
      IPVConstant       constant    = null;

      if (object.isConstant())
      {
         validateIndex(idx, 0, 0);
         constant = object.getConstant();
      }
      else if (object.isAttribute())
      {
         IPVProperty p = context.getReferenceStore().getPropertyWithID(object.getAttributeRefValue());
         if (p != null)
         {
            List<IPVConstant>   clist = p.getConstantList();
            
            if (args.size() == 1)
            {
               // The index is checked against the property's constant list before get is called.
               validateIndex(idx, clist);
               constant = clist.get(idx);
            }
            else
            {
               if (p.hasContainer())
               {
                  String   type        = p.getType();
                  String   basetype    = context.getBaseType(type);
                  
                  // A container other than ps:list or ps:set leaves both constant and result
                  // untouched, so the attribute object itself is returned.
                  if (p.getContainer().equals("ps:list"))
                  {
                     List<PVSCLValue> list = new ArrayList<PVSCLValue>();

                     for (IPVConstant c : clist)
                        list.add(context.convertToValue(c));
                     // Type names gain a [] suffix, so a list property of type ps:integer becomes
                     // ps:integer[]; the base type is suffixed the same way.
                     result = new PVSCLValue(list, type + "[]", basetype + "[]");
                     
                  }
                  else if (p.getContainer().equals("ps:set"))
                  {
                     // A LinkedHashSet keeps the constants in their list order and drops values
                     // that are equal after conversion; the type gains a {} suffix.
                     LinkedHashSet<PVSCLValue> set = new LinkedHashSet<PVSCLValue>();
                     
                     for (IPVConstant c : clist)
                        set.add(context.convertToValue(c));
                     result = new PVSCLValue(set, type + "{}", basetype + "{}");
                  }
               }
               else
                  constant = p.getFirstConstant();
            }
         }
         else
            makeResolveError(object);
      }
      else
         validateIndex(idx, 0, 0);
      
      if (constant != null)
         result = context.convertToValue(constant);
      
      return result;
   }

}
