/*
 * Fixes the operator of RegularExpressionDecide to CONTAINS, so the value may appear anywhere in
 * the provided text, and uses ModelLogic.DEFAULT_VALUE_PROVIDER unless a provider is given.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.RegularExpressionDecide;

import java.util.regex.PatternSyntaxException;

public class ContainsDecide extends RegularExpressionDecide implements LeafDecide
{
    /**
     * The implicit base constructor already compiles a contains pattern, and setOperator compiles
     * it again.
     */
    public ContainsDecide()
    {
        setOperator(CONTAINS);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public ContainsDecide(String value, boolean caseSensitive, IValueProvider prov) throws PatternSyntaxException 
    {
        super(value, caseSensitive, CONTAINS);
        setValueProvider(prov); 
    }
    
    public ContainsDecide(String value, boolean caseSensitive)
    {
        super(value, caseSensitive, CONTAINS);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }

    public LeafDecide createCopy()
    {
        // applyValues copies the settings again, along with the operator and provider, so the copy
        // keeps a custom provider and not only the default.
        ContainsDecide d = new ContainsDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }
}
