/*
 * Comparison filter leaf that passes the GREATER code to CompareDecide and inherits all of its
 * matching. The constructors differ only in value, case flag and provider; omitted values default
 * to an empty value, case-insensitive comparison and ModelLogic.DEFAULT_VALUE_PROVIDER.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code GREATER to CompareDecide. The four comparison decides use 0 to 3, one code each.
 */
public class GreaterDecide  extends CompareDecide
{
    public GreaterDecide()
    {
        super("",GREATER, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterDecide(String value,  boolean caseSensitive)
    {
        super(value,GREATER, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterDecide(String value,  boolean caseSensitive, IValueProvider prov)
    {
        super(value,GREATER, caseSensitive);
        setValueProvider(prov);
    }
    

    /**
     * Builds the copy from value and case flag so it stays a GreaterDecide, then hands it to the
     * inherited applyValues.
     */
    public LeafDecide createCopy()
    {
        GreaterDecide d = new GreaterDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }
}
