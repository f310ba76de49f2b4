package org.eclipse.jface.viewers;

import java.util.EventObject;

/**
 * Names the label provider whose label changed.
 */
public class LabelProviderChangedEvent extends EventObject
{

   private static final long serialVersionUID = 3458311523766213721L;

   public LabelProviderChangedEvent(IBaseLabelProvider source, Object element)
   {
      super(source);
   }
}
