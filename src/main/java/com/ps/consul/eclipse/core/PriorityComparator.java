package com.ps.consul.eclipse.core;

import java.util.Comparator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Orders extension elements by an integer priority attribute, ascending (a lower value is a
 * higher priority). A missing or invalid value counts as the maximum priority value.
 */
public class PriorityComparator implements Comparator<IConfigurationElement> {

    private final String m_Attribute;
    private final int    m_Max;

    /**
     * @param priorityAttr the name of the priority attribute
     * @param priorityMax the value used when the attribute is missing or invalid
     */
    public PriorityComparator(String priorityAttr, int priorityMax) {
        m_Attribute = priorityAttr;
        m_Max = priorityMax;
    }

    public int compare(IConfigurationElement e1, IConfigurationElement e2) {
        return Integer.compare(getPriority(e1), getPriority(e2));
    }

    private int getPriority(IConfigurationElement e) {
        int result = m_Max;
        try {
            result = Integer.parseInt(e.getAttribute(m_Attribute));
        } catch (Exception ex) {
            result = m_Max;
        }
        return result;
    }
}
