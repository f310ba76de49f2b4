package com.ps.consul.eclipse.core.filter;

/**
 * A filter predicate on model objects or values.
 */
public interface IDecide
{
    /**
     * Returns true when the object passes the filter.
     */
    public boolean match(Object o);

    /**
     * The cost of a match; composite decides run their cheaper children first.
     */
    public int getWeight();
}
