package org.eclipse.jface.viewers;

import java.util.EventObject;

/**
 * Names the label provider whose label changed and the element concerned.
 */
public class LabelProviderChangedEvent extends EventObject
{

   private static final long serialVersionUID = 3458311523766213721L;

   private Object m_Element = null;

   public LabelProviderChangedEvent(IBaseLabelProvider source, Object element)
   {
      super(source);
      m_Element = element;
   }

   public Object getElement()
   {
      return m_Element;
   }
}
