package com.ps.consul.eclipse.ui.viewer;

/**
 * Tool tip provider, which returns additional information for a given object.
 */
public interface IToolTipLabelProvider3 {

    /**
     * Get additional information for a given object.
     * This method may return <code>null</code> if no extra information exists.
     * 
     * @param element an element of a viewer.
     * @return some extra information or null.
     */
    Object getInformation(Object element);
    
}
