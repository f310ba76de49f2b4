package com.ps.consul.eclipse.ui.viewer;

/**
 * Supplies tool tip text per viewer element, or null for none.
 */
public interface IToolTipLabelProvider {

    /**
     * Get a current tool tip for the given element.
     * 
     * @param element an element.
     * @return the current tool tip text or null.
     */
    String getText(Object element);

}
