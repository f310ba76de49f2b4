package com.ps.consul.eclipse.core.evaluate.evaluator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Specifies a pair of include- and exclude lists, which in their entirety
 * specify a partition made up of selected and excluded entries.
 */

public class SelectionExclusionList {

  /**
   * A set of elements (or possibly other entities) which are selected, or
   * chosen.
   */
  private Set<String> m_SelectedSet;

  /**
   * A set of elements (or possibly other entities) which are excluded from any
   * selections.
   */
  private Set<String> m_ExcludedSet;

  /**
   * Constructs an empty SelectionExclusionList.
   */
  public SelectionExclusionList() {
    m_SelectedSet = new HashSet<String>();
    m_ExcludedSet = new HashSet<String>();
  }

  /**
   * Constructs an SelectionExclusionList with the given sets. These sets are
   * used by reference, not copied.
   * 
   * @param selSet The selected set
   * @param exclSet The excluded set
   */
  public SelectionExclusionList(Set<String> selSet, Set<String> exclSet) {
    // The caller's sets stay shared, so changes made through either side show in both.
    m_SelectedSet = selSet;
    m_ExcludedSet = exclSet;
  }

  /**
   * <p>
   * Everything excluded in other is removed from the selected set of this, and
   * everything selected in other is removed from the excluded set of this.
   * </p>
   * <p>
   * Afterwards the selected and excluded sets of other are added to the
   * respective sets of this.
   * </p>
   * 
   * @param other The SelectionExclusionList to be merged into this.
   */
  public void merge(SelectionExclusionList other) {
    // Removals come before additions, so other's entries win. If this selects {a, b} and other
    // excludes {a}, the result selects {b} and excludes {a}.
    m_SelectedSet.removeAll(other.m_ExcludedSet);
    m_ExcludedSet.removeAll(other.m_SelectedSet);
    m_SelectedSet.addAll(other.m_SelectedSet);
    m_ExcludedSet.addAll(other.m_ExcludedSet);
  }

  /**
   * Returns the live set, not a copy.
   */
  public Set<String> getExcludedElements() {
    return m_ExcludedSet;
  }

  /**
   * This function should be used with caution, since this is an object
   * reference.
   * 
   * @return The set of elements marked as selected.
   */
  public Set<String> getSelectedElements() {
    return m_SelectedSet;
  }

  /**
   * 
   * @return True if both the selected and the excluded list is empty,
   */
  public boolean isEmpty() {
    if (m_SelectedSet.isEmpty() && m_ExcludedSet.isEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Adds the item to the selected set.
   * 
   * @param item The item to be selected.
   */
  public void select(String item) {
    // Unlike merge, this does not remove the item from the excluded set, so an item can end up in
    // both sets.
    m_SelectedSet.add(item);
  }

  /**
   * Adds the items to the selected set
   * 
   * @param items The items to be selected.
   */
  public void selectAll(Collection<String> items) {
    m_SelectedSet.addAll(items);
  }

  /**
   * Adds the item to the exluded set.
   * 
   * @param item The item to be excluded.
   */
  public void exclude(String item) {
    // Does not remove the item from the selected set.
    m_ExcludedSet.add(item);
  }

  /**
   * Adds the items to the excluded set.
   * 
   * @param items The items to be excluded.
   */
  public void excludeAll(Collection<String> items) {
    m_ExcludedSet.addAll(items);
  }

  /**
   * Elementwise comparison
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SelectionExclusionList) {
      if (m_ExcludedSet.equals(((SelectionExclusionList) obj).m_ExcludedSet)
          && m_SelectedSet.equals(((SelectionExclusionList) obj).m_SelectedSet)) {
        return true;
      }

      return false;
    }

    // For any other type this is identity, which is always false here.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Matches equals, since equal sets have equal hash codes.
    return m_ExcludedSet.hashCode() + m_SelectedSet.hashCode();
  }
}
