/*
 * Matches objects whose provided text is null or empty. It has no value or case setting of its
 * own: those setters do nothing and getValue always returns an empty string, so only the value
 * provider tells two instances apart. By default it reads through
 * ModelLogic.DEFAULT_VALUE_PROVIDER.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

public class EmptyDecide implements LeafDecide
{
    public static final String EMPTY_LABEL = Messages.EmptyDecide_0;
    /**
     * Preset so that match works without calling setValueProvider; match calls it directly, so it
     * must not be set to null.
     */
    IValueProvider m_Prov = ModelLogic.DEFAULT_VALUE_PROVIDER;
    
    public String getValue()
    {
        return "";
    }

    public void setValue(String value)
    {
    }

    public boolean getCaseSensitive()
    {
        return false;
    }

    
    public String toString()
    {
        return getLabel();
    }
    public void setCaseSensitive(boolean sensitive)
    {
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
        return false;
    }

    public boolean distinguishsCase()
    {
        return false;
    }

    /**
     * Compares providers only, since value and case are fixed; this instance's provider must be
     * non-null.
     */
    public boolean equalsDecide(IDecide decide)
    {
        boolean result = false;

        if (decide instanceof EmptyDecide)
        {
            EmptyDecide e = (EmptyDecide)decide;
            result = getValueProvider().equals(e.getValueProvider());
        }
        return result;
    }

    public String getLabel()
    {
        return EMPTY_LABEL;
    }

    public int getWeight()
    {
        return 3;
    }

    /**
     * Whitespace counts as content, so a single space does not match.
     */
    public boolean match(Object o)
    {
        String v = m_Prov.getValue(o);

        if (v == null || v.length() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * The copy shares the provider reference with this instance.
     */
    public LeafDecide createCopy()
    {
        EmptyDecide d = new EmptyDecide();
        d.setValueProvider(getValueProvider());
        return d;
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
