package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;

/**
 * Leaf filter that compares the provider's value of an object with its own value. When both
 * values are numbers they are compared as numbers, otherwise as strings (with or without case).
 * Subclasses choose the operator.
 */
public abstract class CompareDecide implements LeafDecide
{
    public static final int LESS = 0;

    public static final int GREATER = 1;

    public static final int LESS_EQUAL = 2;

    public static final int GREATER_EQUAL = 3;

    public static final String LESS_LABEL = "<"; //$NON-NLS-1$
    public static final String GREATER_LABEL = ">"; //$NON-NLS-1$
    public static final String LESS_EQUAL_LABEL = "<="; //$NON-NLS-1$
    public static final String GREATER_EQUAL_LABEL = ">="; //$NON-NLS-1$

    private String m_Value = ""; //$NON-NLS-1$
    private int m_Operator = LESS;
    private boolean m_CaseSensitive = false;
    private IValueProvider m_Prov = null;

    /**
     * The operator is one of the constants above.
     */
    protected CompareDecide(String value, int operator, boolean caseSensitive)
    {
        m_Value = value;
        m_Operator = operator;
        m_CaseSensitive = caseSensitive;
    }

    public String toString()
    {
        return getLabel();
    }

    public String getValue()
    {
        return m_Value;
    }

    public void setValue(String value)
    {
        m_Value = value;
    }

    protected int getOperator()
    {
        return m_Operator;
    }

    protected void setOperator(int operator)
    {
        m_Operator = operator;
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

    public String getLabel()
    {
        String result = null;

        switch (m_Operator)
        {
        case LESS:
            result = LESS_LABEL;
            break;
        case GREATER:
            result = GREATER_LABEL;
            break;
        case LESS_EQUAL:
            result = LESS_EQUAL_LABEL;
            break;
        case GREATER_EQUAL:
            result = GREATER_EQUAL_LABEL;
            break;
        default:
            result = Messages.CompareDecide_5;
        }
        return result;
    }

    /**
     * Same weight as the equality decides.
     */
    public int getWeight()
    {
        return 7;
    }

    /**
     * The provider must be set. A null provider value never matches.
     */
    public boolean match(Object o)
    {
        String v = m_Prov.getValue(o);
        if (v == null)
        {
            return false;
        }

        int cmp;
        Double left = toNumber(v);
        Double right = toNumber(m_Value);
        if (left != null && right != null)
        {
            cmp = left.compareTo(right);
        }
        else if (m_CaseSensitive)
        {
            cmp = v.compareTo(m_Value);
        }
        else
        {
            cmp = v.compareToIgnoreCase(m_Value);
        }

        boolean result = false;
        switch (m_Operator)
        {
        case LESS:
            result = cmp < 0;
            break;
        case GREATER:
            result = cmp > 0;
            break;
        case LESS_EQUAL:
            result = cmp <= 0;
            break;
        case GREATER_EQUAL:
            result = cmp >= 0;
            break;
        }
        return result;
    }

    /**
     * Returns the number the string stands for, or null when it is no number.
     */
    private static Double toNumber(String value)
    {
        try
        {
            return Double.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * This decide's provider must be set, since it is dereferenced.
     */
    public boolean equalsDecide(IDecide decide)
    {
        boolean result = false;

        if (decide instanceof CompareDecide)
        {
            CompareDecide d = (CompareDecide)decide;

            result = getValueProvider().equals(d.getValueProvider());
            result = result && getOperator() == d.getOperator();
            result = result && getValue().equals(d.getValue());
            result = result && getCaseSensitive() == d.getCaseSensitive();
        }

        return result;
    }

    /**
     * Copies case, operator, value and provider into the given decide.
     */
    protected void applyValues(CompareDecide decide)
    {
        decide.setCaseSensitive(getCaseSensitive());
        decide.setOperator(getOperator());
        decide.setValue(getValue());
        decide.setValueProvider(getValueProvider());
    }
}
