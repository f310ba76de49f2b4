package org.eclipse.jface.viewers;

/**
 * Decides which elements are shown.
 */
public abstract class ViewerFilter
{

   public abstract boolean select(Viewer viewer, Object parentElement, Object element);
}
