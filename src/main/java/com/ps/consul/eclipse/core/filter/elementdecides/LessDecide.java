/*
 * Comparison filter leaf that supplies the LESS code to CompareDecide, which holds all the
 * matching logic. Without arguments it starts with an empty, case-insensitive value; unless a
 * provider is passed, it reads through ModelLogic.DEFAULT_VALUE_PROVIDER.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.CompareDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

/**
 * Passes operator code LESS to CompareDecide. The four comparison decides use 0 to 3, one code each.
 */
public class LessDecide  extends CompareDecide
{
    public LessDecide()
    {
        super("",LESS, false);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }
    
    public LessDecide(String value,  boolean caseSensitive)
    {
        super(value,LESS, caseSensitive);
        setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
    }

    public LessDecide(String value, boolean caseSensitive, IValueProvider prov)
    {
        super(value, LESS, caseSensitive);
        setValueProvider(prov);
    }


    /**
     * Constructs a LessDecide from value and case flag so the copy keeps this class, then applies
     * the inherited applyValues to it.
     */
    public LeafDecide createCopy()
    {
        LessDecide d = new LessDecide(getValue(), getCaseSensitive());
        applyValues(d);
        
        return d;
    }

}
