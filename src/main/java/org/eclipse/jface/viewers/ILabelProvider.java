package org.eclipse.jface.viewers;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the image and text shown for one element.
 */
public interface ILabelProvider
{
   Image getImage(Object element);
      
   String getText(Object element);
}
