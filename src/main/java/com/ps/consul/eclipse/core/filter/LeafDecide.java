package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;

/**
 * A single, copyable filter predicate that tests one value or object. The tested value is taken
 * from the object through an {@link IValueProvider}.
 */
public interface LeafDecide extends IDecide
{
    /**
     * True when the given decide tests the same as this one.
     */
    public boolean equalsDecide(IDecide decide);

    public LeafDecide createCopy();

    /**
     * The label of the operator.
     */
    public String getLabel();
}
