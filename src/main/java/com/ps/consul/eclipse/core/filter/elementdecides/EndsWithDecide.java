/*
 * Fixes the operator of RegularExpressionDecide to ENDS_WITH, so the provided text must end with
 * the wildcard value, and uses ModelLogic.DEFAULT_VALUE_PROVIDER unless a provider is given.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.RegularExpressionDecide;

import java.util.regex.PatternSyntaxException;

public class EndsWithDecide extends RegularExpressionDecide implements LeafDecide
{
    public EndsWithDecide()
    {
        setOperator(ENDS_WITH);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    /**
     * A bad pattern shows up here as PatternSyntaxException from the base constructor's compile;
     * the provider is set afterwards because compiling the pattern does not need it.
     */
    public EndsWithDecide(String value, boolean caseSensitive, IValueProvider prov) throws PatternSyntaxException 
    {
        super(value, caseSensitive, ENDS_WITH);
        setValueProvider(prov); 
    }
    
    public EndsWithDecide(String value, boolean caseSensitive)
    {
        super(value, caseSensitive, ENDS_WITH);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }

    public LeafDecide createCopy()
    {
        // applyValues applies case, operator and value again and copies the provider, so a copy of
        // a decide built with a custom provider keeps it.
        EndsWithDecide d = new EndsWithDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }
}
