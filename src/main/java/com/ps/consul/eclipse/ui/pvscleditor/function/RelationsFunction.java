/*
 * Evaluates pv:Relations on an element and returns its relations from the reference store as a
 * "ps:relation[]" list. An optional argument filters them by relation type.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Relations PVscl function
 */

public class RelationsFunction
  extends PVSCLFunctionBase
{
  /**
   * Serves as both the type and the base type of the result.
   */
  private static String RESULT_TYPE = "ps:relation[]";

  public RelationsFunction()
  {
      super("pv:Relations");
  }

  public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
      throws PVSCLException
  {
    String relationType = null;
    validateForCurrentObject(context);
    validateArguments(context, args, 0, 1);
    // The optional argument is a relation type name; when it is given, only relations of exactly
    // that type are kept.
    if (args.size() == 1)
    {
      relationType = getStringArgument(context, args, 0);
    }

    PVSCLValue object = context.getCurrentObject();
    if (!object.isElement())
    {
      makeContextErrorElement();
    }

    List<PVSCLValue> result = new ArrayList<>();
    List<IPVRelation> relaions = context.getReferenceStore().getRelations(object.getElementRefValue());
    // A null answer from the store raises a resolve error for the element, while an empty list
    // gives an empty result.
    if (relaions != null)
    {
      for (IPVRelation rel : relaions)
      {
        if (relationType != null && !rel.getType().equals(relationType)) {
          continue;
        }
        result.add(new PVSCLValue(rel));
      }

    } else
    {
      makeResolveError(object);
    }

    return new PVSCLValue(result, RESULT_TYPE, RESULT_TYPE);
  }
}
