/*
 * Comparison filter leaf that gives CompareDecide the GREATER_EQUAL code and adds no behaviour of
 * its own. The no-argument constructor starts with an empty value and no case sensitivity, and
 * every constructor without a provider argument falls back to ModelLogic.DEFAULT_VALUE_PROVIDER.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code GREATER_EQUAL to CompareDecide. With 0 for LessDecide, 1 for GreaterDecide and 2 for
 * LessEqualDecide, each comparison has its own code.
 */
public class GreaterEqualDecide  extends CompareDecide
{
    public GreaterEqualDecide()
    {
        super("",GREATER_EQUAL, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterEqualDecide(String value, boolean caseSensitive)
    {
        super(value,GREATER_EQUAL, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterEqualDecide(String value,  boolean caseSensitive, IValueProvider prov)
    {
        super(value, GREATER_EQUAL, caseSensitive);
        setValueProvider(prov);
    }

    /**
     * Keeps the copy a GreaterEqualDecide by constructing it from value and case flag, then passes
     * it to the inherited applyValues.
     */
    public LeafDecide createCopy()
    {
        GreaterEqualDecide d = new GreaterEqualDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }
}
