package org.eclipse.jface.viewers;

/**
 * A label provider that tells registered listeners when its labels change.
 */
public interface IBaseLabelProvider
{

   ILabelProviderListener[] getListeners();

   void addListener(ILabelProviderListener listener);

   void dispose();

   boolean isLabelProperty(Object element, String property);

   void removeListener(ILabelProviderListener listener);
}
