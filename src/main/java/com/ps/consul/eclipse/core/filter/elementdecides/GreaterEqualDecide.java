package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code 3 to CompareDecide. With 0 for LessDecide, 1 for GreaterDecide and 2 for
 * LessEqualDecide, each comparison has its own code.
 */
public class GreaterEqualDecide  extends CompareDecide
{
    public GreaterEqualDecide()
    {
        super("",3, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterEqualDecide(String value, boolean caseSensitive)
    {
        super(value,3, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public GreaterEqualDecide(String value,  boolean caseSensitive, IValueProvider prov)
    {
        super(value, 3, caseSensitive);
        setValueProvider(prov);
    }

    public LeafDecide createCopy()
    {
        GreaterEqualDecide d = new GreaterEqualDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }
}
