package org.eclipse.jface.viewers;

/**
 * Supplies the top level elements of an input.
 */
public interface IStructuredContentProvider extends IContentProvider
{

   Object[] getElements(Object inputElement);
}
