package com.ps.consul.eclipse.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Supports most common functionalities to properly support the integration with
 * the ValueProvider concept. Most of the methods should be overwritten by 
 * dependend implementations.
 * 
 */
public class ValueProvider
    implements IValueProvider, IAdaptable {

    protected static final String EMPTY = "";  //$NON-NLS-1$

    /**
     * default tostring behavior.
     */
    @Override
    public String toString() {
        // toString, getLabel and getAttributeDescriptor chain together, so an unmodified provider
        // prints "Default".
        return getLabel();
    }



    /**
     * Default implementation. returns true if compared object also
     * implements the IValueProvider interface and has same
     * attribute descriptor.
     * 
     */
    public boolean equals(Object o) {
        // Equality depends only on getAttributeDescriptor(), so different providers with the same
        // descriptor are equal. Subclasses that override the descriptor keep equals and hashCode
        // consistent.
        if (o instanceof IValueProvider &&
            ((IValueProvider) o)
                .getAttributeDescriptor()
                .equals(getAttributeDescriptor())) {
            return true;
        }
        return false;
    }

    /**
     * Default implementation. uses attribute descriptor to build the hashcode.
     * Implementation needs to match therefor the equals implementation.
     * 
     */
    @Override
    public int hashCode() {
        // This must stay in step with equals; both use only the attribute descriptor.
        return getAttributeDescriptor().hashCode();
    }

    /**
     * Default implementation returns toString of parameter elem, or EMPTY
     * if elem is null.
     */
    public String getValue(Object elem) {
        String result = null;

        if (elem != null) {
            result = elem.toString();
        }
        else {
            result = EMPTY;
        }

        return result;
    }

    /**
     * Default implementation
     */
    public String getAttributeDescriptor() {
        return "Default";  //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    /*
     * (non-Javadoc)
     * @see com.ps.consul.eclipse.core.IValueProvider#getType()
     */
    public int getType ()
    {
        return 12;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ps.consul.eclipse.core.IValueProvider#getLabel()
     */
    public String getLabel() {
        return getAttributeDescriptor();
    }
}
