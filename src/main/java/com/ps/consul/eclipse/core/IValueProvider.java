package com.ps.consul.eclipse.core;

/**
 * Provides a text value for an object, e.g. a label or an attribute of a model item.
 * Providers with the same attribute descriptor are regarded as equal.
 */
public interface IValueProvider {

    /**
     * Returns the text value of the given object.
     * @param elem the object, may be {@code null}
     * @return the value text, never {@code null}
     */
    public String getValue(Object elem);

    /**
     * Returns the descriptor identifying the attribute this provider supplies.
     */
    public String getAttributeDescriptor();

    /**
     * Returns the user-visible label of this provider.
     */
    public String getLabel();

    /**
     * Returns the type of the provided value.
     */
    public int getType();
}
