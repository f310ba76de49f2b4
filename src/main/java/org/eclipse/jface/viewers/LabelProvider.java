package org.eclipse.jface.viewers;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider with no image that shows an element's toString text.
 */
public class LabelProvider extends BaseLabelProvider implements ILabelProvider
{

   public LabelProvider()
   {

   }

   public Image getImage(Object element)
   {
      return null;
   }

   /**
    * Returns "" for null.
    */
   public String getText(Object element)
   {
      return element == null ? "" : element.toString(); //$NON-NLS-1$
   }
}
