/*
 * Keeps the elements a walk started from and the elements it selected, together with the reasons.
 * The constructor copies the start list, so later changes to the caller's list do not show here.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.IPVElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WalkResult {

  private Container m_selected;

  private List<IPVElement> m_initial;

  public Collection<IPVElement> getSelectedElements() {
    return m_selected.getElements();
  }

  public List<IPVElement> getInitialElementList() {
    return m_initial;
  }
  
  WalkResult(List<IPVElement> elementList) {
    m_initial = new ArrayList<IPVElement>(elementList);
    m_selected = new Container();
  }
  
  WalkResult() {
    m_initial = new ArrayList<IPVElement>();
    m_selected = new Container();
  }

  public void put(IPVElement elem, Set<Selection.Reason> reasons) {
    m_selected.put(elem, reasons);
  }
  
  
  /**
   * getInitialElementList returns this internal list, so a caller holding it sees it emptied too.
   */
  public void clear() {
    m_selected.clear();
    m_initial.clear();
  }
}
