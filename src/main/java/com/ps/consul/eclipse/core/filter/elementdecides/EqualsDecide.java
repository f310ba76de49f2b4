/*
 * Matches when the provided text equals a stored string exactly, with no wildcards or regex,
 * either with or without regard to case. Unlike the regex decides it keeps no compiled state, so
 * the setters only store fields and match compares on every call. Value and provider both start
 * null and must be set before match or equalsDecide is used.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

public class EqualsDecide implements LeafDecide
{
    public static final String EQUALS_LABEL = "==";
    
    private String m_Value = null;
    private IValueProvider m_Prov = null;
    /**
     * Starts case-sensitive, unlike RegularExpressionDecide, whose flag starts false.
     */
    private boolean m_CaseSensitive = true;

    public String getValue()
    {
        return m_Value;
    }

    public void setValue(String value)
    {
        m_Value = value;
    }

    public String toString()
    {
        return getLabel();
    }
    public boolean getCaseSensitive()
    {
        return m_CaseSensitive;
    }

    public void setCaseSensitive(boolean sensitive)
    {
        m_CaseSensitive = sensitive;
    }

    public void setValueProvider(IValueProvider prov)
    {
        m_Prov = prov;
    }

    public IValueProvider getValueProvider()
    {
        return m_Prov;
    }

    public boolean requiresValue()
    {
        return true;
    }

    public boolean distinguishsCase()
    {
        return true;
    }

    /**
     * Requires an equal provider, value and case flag; the other decide's provider and value are
     * dereferenced, so they must be set.
     */
    public boolean equalsDecide(IDecide decide)
    {
        boolean result = false;

        if (decide instanceof EqualsDecide)
        {
            EqualsDecide ed = (EqualsDecide)decide;
            result = ed.getValueProvider().equals(getValueProvider());
            result = result && ed.getValue().equals(getValue());
            result = result && ed.getCaseSensitive() == getCaseSensitive();
        }

        return result;
    }

    /**
     * The copy shares the provider reference and takes the value and case flag.
     */
    public LeafDecide createCopy()
    {
        EqualsDecide d = new EqualsDecide();
        d.setValueProvider(getValueProvider());
        d.setValue(getValue());
        d.setCaseSensitive(getCaseSensitive());

        return d;
    }

    public String getLabel()
    {
        return EQUALS_LABEL;
    }

    public int getWeight()
    {
        return 7;
    }

    /**
     * A null text never matches, and nothing matches while m_Value is still null; with case off,
     * Planet equals planet, and with case on it does not.
     */
    public boolean match(Object o)
    {
        String v = m_Prov.getValue(o);
        boolean result = v != null;

        if (result)
        {
            if (m_CaseSensitive)
            {
                result = v.equals(m_Value);
            }
            else
            {
                result = v.equalsIgnoreCase(m_Value);
            }
        }
        return result;
    }

    public void init(Object o)
    {
    }

    public boolean requiresElementValue()
    {
        return false;
    }

    public boolean requiresValueProvider()
    {
        return true;
    }
}
