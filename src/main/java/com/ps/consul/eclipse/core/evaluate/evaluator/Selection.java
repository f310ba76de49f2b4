package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.Set;

/**
 * Represents a selection result.
 * <p>
 * A selection is represented here both as a set of selected and a set of
 * excluded elements, each with the reasons for the selection or exclusion.
 * </p>
 * <p>
 * Note that an element is either inside the selected set or the excluded set.
 * </p>
 * 
 */
public class Selection {

  public static enum Reason {
    /**
     * The selection is explicit.
     */
    Explicit,
    /**
     * The selection is implicit, chosen by the resolver.
     */
    Implicit,
    /**
     * Default selection.
     */
    Default,
    /**
     * Auto selection but based on some resolving mechanism.
     */
    AutoResolved
  }

  /**
   * Selected elements and their selection reasons.
   */
  private Container m_Selected = new Container();

  /**
   * Excluded elements and their exclusion reasons. An element is never in both containers after
   * select or exclude.
   */
  private Container m_Excluded = new Container();

  public boolean isSelected(ID elementID) {
    return m_Selected.contains(elementID);
  }

  /**
   * Removing the element from the excluded set keeps the either-or rule of this class. A null
   * element is ignored.
   */
  public void select(IPVElement element, Reason r) {
    if (element != null) {

      m_Selected.put(element, r);
      m_Excluded.remove(element);
    }
  }

  public boolean isExcluded(ID elementID) {
    return m_Excluded.contains(elementID);
  }

  public void exclude(IPVElement element, Reason r) {
    // Mirrors select: the element moves from the selected to the excluded set.
    if (element != null) {
      m_Excluded.put(element, r);
      m_Selected.remove(element);
    }
  }

  public Set<ID> getSelectedIds() {
    return m_Selected.getIDs();
  }

  public Set<ID> getExcludedIds() {
    return m_Excluded.getIDs();
  }

  public Set<Reason> getSelectionReasons(ID elementID) {
    return m_Selected.getReasons(elementID);
  }

  public Set<Reason> getExclusionReasons(ID elementID) {
    return m_Excluded.getReasons(elementID);
  }

  public Collection<ID> getSelectedByReason(Reason r) {
    return m_Selected.getByReason(r);
  }

  public Collection<ID> getExcludedByReason(Reason r) {
    return m_Excluded.getByReason(r);
  }

}
