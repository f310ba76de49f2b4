/*
 * Turns a PVscl definition into a callable function named after that definition. Arguments are
 * bound by position to the definition's parameter names as local names in the evaluation context.
 * The body is then evaluated, and the bindings are removed again.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;

import java.util.List;

/**
 * Implementation for user defined PVscl functions
 */

public class PVSCLUserDefFunction
    extends PVSCLFunctionBase
{
    /**
     * Supplies the parameter names and the body expression, read afresh on each call.
     */
    private PVSCLDefinition m_Definition;

    public PVSCLUserDefFunction( PVSCLDefinition def )
    {
        super(def.getName());
        m_Definition = def;
    }

    public PVSCLValue process( PVSCLEvaluationContext context, List<PVSCLValue> args )
                      throws PVSCLException
    {
        List<String> params = m_Definition.getParameters();
        // Exactly one argument per parameter is required, which keeps args.get(i) in the loop
        // below in range.
        validateArguments(context, args, params.size());
        // add local names for arguments
        for ( int i = 0; i < params.size(); i++ )
            context.addLocalName(params.get(i), args.get(i));
        // evaluate definition body
        PVSCLValue result = context.evaluate(m_Definition.getBody());
        // remove local names for arguments
        for ( String param: params )
            context.removeLocalName(param);
        return result;
    }

}
