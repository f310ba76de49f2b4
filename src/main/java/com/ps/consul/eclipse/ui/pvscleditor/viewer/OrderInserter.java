/*
 * Buffers items between init and finish, then sorts them with the supplied comparator and appends
 * them in that order to the target list. Calls must run in the order init, any number of add
 * calls, then finish. Items already in the target list stay in front and are not sorted together
 * with the new ones.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class OrderInserter <T>
{
  /**
   * Adapts the typed comparator to Object so that Arrays.sort can order the Object array produced
   * by toArray.
   */
  private class ObjectComp <U>implements Comparator<Object>
  {
   private Comparator<U> m_Comp = null;
                         
   public ObjectComp(Comparator<U> comp)
   {
    m_Comp = comp;
   }
 
   public int compare(Object o1, Object o2)
   {
    U old1 = (U)o1;
    U old2 = (U)o2;
    
    return m_Comp.compare(old1, old2);
   }
  }
  
  private List <T> m_List = null;
  private List <T> m_TmpList = new ArrayList <T> ();
  private ObjectComp <T> m_Comp = null;
  
  public OrderInserter(Comparator<T> comp)
  {
   m_Comp = new ObjectComp<T>(comp);
  }
   
  public void init(List <T> list)
  {
   m_List = list;
   // Clearing here drops anything left over from a previous round.
   m_TmpList.clear();
  }
  
  public void add(T obj)
  {
   m_TmpList.add(obj);
  }
  
  public void finish()
  {
   Object [] tmp = m_TmpList.toArray();
   
   Arrays.sort(tmp, m_Comp);
   
   for (Object o : tmp)
    m_List.add((T)o);
  }
}
