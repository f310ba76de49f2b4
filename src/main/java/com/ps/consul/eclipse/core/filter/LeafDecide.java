package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;

/**
 * A single, copyable filter predicate that tests one value or object. The tested value is taken
 * from the object through an {@link IValueProvider}.
 */
public interface LeafDecide extends IDecide
{
    public String getValue();

    public void setValue(String value);

    public boolean getCaseSensitive();

    public void setCaseSensitive(boolean sensitive);

    public void setValueProvider(IValueProvider prov);

    public IValueProvider getValueProvider();

    /**
     * True when the decide needs a value to compare with.
     */
    public boolean requiresValue();

    /**
     * True when the decide can compare with or without case.
     */
    public boolean distinguishsCase();

    /**
     * True when the value is a reference to an element.
     */
    public boolean requiresElementValue();

    public boolean requiresValueProvider();

    /**
     * True when the given decide tests the same as this one.
     */
    public boolean equalsDecide(IDecide decide);

    public LeafDecide createCopy();

    /**
     * The label of the operator.
     */
    public String getLabel();

    /**
     * Called before a run of matches with the context of the run.
     */
    public void init(Object context);
}
