package com.ps.consul.eclipse.ui.viewer;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Extends the IStructuredContentProvider with the support for 
 * references of elements or nodes. 
 */
public interface IReferenceContentProvider extends IStructuredContentProvider {

    /**
     * May return null when the element has no recorded references.
     */
    Collection<?> getReferences(Object element);
    
}
