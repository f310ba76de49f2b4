package org.eclipse.jface.viewers;

/**
 * Supplies the children and parent of the elements of a tree.
 */
public interface ITreeContentProvider extends IStructuredContentProvider
{

   Object[] getChildren(Object parentElement);

   Object getParent(Object element);

   boolean hasChildren(Object element);
}
