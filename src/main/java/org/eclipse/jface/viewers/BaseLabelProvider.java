/*
 * Keeps label provider listeners in a ListenerList and notifies them when labels change; a
 * listener that throws while handling an event is logged and dropped.
 */
package org.eclipse.jface.viewers;

import com.ps.consul.eclipse.core.ListenerList;
import com.ps.object.Logger;

import java.util.List;

public class BaseLabelProvider implements IBaseLabelProvider
{

   private ListenerList<ILabelProviderListener> list = new ListenerList<ILabelProviderListener>();

   public BaseLabelProvider()
   {

   }

   @Override
   public ILabelProviderListener[] getListeners()
   {
      List<ILabelProviderListener> labels = list.getListenerList();
      // Copies the current listeners into a new array sized to the list, so callers get their own
      // array rather than the list itself.
      return labels.toArray(new ILabelProviderListener[labels.size()]);
   }

   @Override
   public void addListener(ILabelProviderListener listener)
   {
      list.add(listener);
   }

   @Override
   public void dispose()
   {
      // Removes every listener, so later fire calls reach none until listeners are added again.
      list.clear();
   }

   @Override
   public boolean isLabelProperty(Object element, String property)
   {
      // Reports every property of every element as affecting labels.
      return true;
   }

   @Override
   public void removeListener(ILabelProviderListener listener)
   {
      list.remove(listener);
   }

   protected void fireLabelProviderChanged(LabelProviderChangedEvent event)
   {
      for (ILabelProviderListener listener : list.getListenerList())
      {
         // Exceptions are caught one listener at a time, logged, and that listener is taken off
         // the list so it gets no later events.
         try
         {
            listener.labelProviderChanged(event);
         }
         catch (Exception e)
         {
            Logger.log(e);
            // remove the listener
            list.remove(listener);
         }
      }
   }
}
