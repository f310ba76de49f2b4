package org.eclipse.jface.viewers;

/**
 * Supplies the content of a viewer and is told when the viewer's input changes.
 */
public interface IContentProvider
{

   void dispose();

   void inputChanged(Viewer viewer, Object oldInput, Object newInput);
}
