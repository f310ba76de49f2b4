/*
 * Rewrites the descriptions of rest-set diff actions that concern constraint rest sets, replacing
 * the restriction wording with the matching constraint wording. perform lets show walk all actions
 * and collect each qualifying one. It then runs a RenameVisitor over the collected list, which
 * swaps each description it reaches that is a key of the static rename map. Renaming happens only
 * after the walk, so show tests the original descriptions.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenameToConstraintRebuildTask extends DiffActionVisitor
    implements
      IDiffRebuildTask {

  /**
   * Static and filled once by the initializer below, so it is shared by all instances and read
   * only by RenameVisitor.
   */
  private static Map<String, String> m_RenameMap                = new HashMap<String, String>();

  static {
    m_RenameMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED,
        DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_ADDED);
    m_RenameMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED,
        DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_REMOVED);

    m_RenameMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED,
        DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_CHANGED);

    m_RenameMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_CHANGED, DifferConstants.RESTSET_CONSTRAINT_LIST_CHANGED);
    m_RenameMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_ORDER, DifferConstants.RESTSET_CONSTRAINT_LIST_ORDER);
    m_RenameMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_ADDED,
        DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_ADDED);
    m_RenameMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_REMOVED,
        DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_REMOVED);
    m_RenameMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_CHANGED,
        DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_CHANGED);
  }

  class RenameVisitor extends DiffActionVisitor {
    @Override
    public boolean show(IDiffAction diffaction) {
      if (m_RenameMap.containsKey(diffaction.getDescription())) {
        diffaction.setDescription(m_RenameMap.get(diffaction.getDescription()));
      }
      return true;
    }

  }

  private List<IDiffAction> m_ActionToRename;

  public RenameToConstraintRebuildTask() {
    m_ActionToRename = new ArrayList<IDiffAction>();
  }

  public void perform(List<IDiffAction> diffactions) {
    accept(diffactions);
    if (m_ActionToRename.size() > 0) {
      RenameVisitor visitor = new RenameVisitor();
      // The rename map also holds restriction-list and list-order descriptions, so the visitor
      // renames those too wherever it reaches them from the collected actions.
      visitor.accept(m_ActionToRename);
    }
  }

  @Override
  public boolean show(IDiffAction diffaction) {
    if (diffaction.getDescription().equals(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED)) {
      // Changed entries, here and for the restriction list below, are judged by the rest set held
      // as the left object.
      if (((IPVRestSet) diffaction.getLeftObject()).isConstraint()) {
        m_ActionToRename.add(diffaction);
        return false;
      }
    } else if (diffaction.getDescription().startsWith("CONSULMODEL_RESTSET_LIST_RESTSET")) {
      // For added or removed entries, the left value decides when present and the right value
      // otherwise; for example, an added entry with a null left value is judged by its new rest
      // set.
      if (diffaction.getLeftValue() != null ? ((IPVRestSet) diffaction.getLeftValue()).isConstraint() : ((IPVRestSet) diffaction
          .getRightValue()).isConstraint()) {
        m_ActionToRename.add(diffaction);
        return false;
      }
    } else if (diffaction.getDescription().equals(DifferConstants.RESTSET_RESTRICTION_LIST_CHANGED)) {
      if (((IPVRestSet) diffaction.getLeftObject()).isConstraint()) {
        m_ActionToRename.add(diffaction);
        return false;
      }
    }
    // Actions that are not collected yield true only when their description starts with
    // CONSULMODEL.
    return diffaction.getDescription().startsWith("CONSULMODEL");
  }

}
