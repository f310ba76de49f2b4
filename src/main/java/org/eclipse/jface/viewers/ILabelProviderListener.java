package org.eclipse.jface.viewers;

/**
 * Told when the labels of a label provider change.
 */
public interface ILabelProviderListener
{

   void labelProviderChanged(LabelProviderChangedEvent event);
}
