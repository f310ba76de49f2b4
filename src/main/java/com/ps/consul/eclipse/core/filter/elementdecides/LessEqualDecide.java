/*
 * Comparison filter leaf that hands the LESS_EQUAL code to CompareDecide and otherwise relies
 * entirely on it. Its constructors set value, case flag and provider; when left out, these default
 * to an empty value, case-insensitive comparison and ModelLogic.DEFAULT_VALUE_PROVIDER.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code LESS_EQUAL to CompareDecide. With 0, 1 and 3 used by the other comparison decides,
 * each has its own code.
 */
public class LessEqualDecide  extends CompareDecide
{
    public LessEqualDecide()
    {
        super("",LESS_EQUAL, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public LessEqualDecide(String value, boolean caseSensitive)
    {
        super(value,LESS_EQUAL, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public LessEqualDecide(String value, boolean caseSensitive, IValueProvider prov)
    {
        super(value,LESS_EQUAL, caseSensitive);
        setValueProvider(prov);
    }

    /**
     * A LessEqualDecide is built from value and case flag so the copy keeps its class, and the
     * inherited applyValues is then applied to it.
     */
    public LeafDecide createCopy()
    {
        LessEqualDecide d = new LessEqualDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }

}
