package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code 2 to CompareDecide. With 0, 1 and 3 used by the other comparison decides,
 * each has its own code.
 */
public class LessEqualDecide  extends CompareDecide
{
    public LessEqualDecide()
    {
        super("",2, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public LessEqualDecide(String value, boolean caseSensitive)
    {
        super(value,2, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public LessEqualDecide(String value, boolean caseSensitive, IValueProvider prov)
    {
        super(value,2, caseSensitive);
        setValueProvider(prov);
    }

    public LeafDecide createCopy()
    {
        LessEqualDecide d = new LessEqualDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }

}
