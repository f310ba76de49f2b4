/*
 * Drops a name or description list change whose single added and removed entries show no
 * difference when diffed against each other. Unlike script changes, a list change that does have
 * differences is kept as it is.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVMimeDesc;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.Differ;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;

import java.util.List;

public class VNameAndDescRebuildTask extends DiffActionVisitor
    implements
      IDiffRebuildTask {

  public void perform(List<IDiffAction> diffactions) {
    accept(diffactions);
    doChanges();
  }

  @Override
  protected boolean show(IDiffAction diffaction) {
    String desc = diffaction.getDescription();
    // The name list is matched by its constant and any description list by the DESC_LIST_CHANGED
    // suffix.
    if (desc == DifferConstants.ELEMENT_VNAME_LIST_CHANGED || desc.endsWith("DESC_LIST_CHANGED")) {
      DiffActionContainer cont = (DiffActionContainer) diffaction;
      // It needs exactly two children, one ending in _ADDED and one in _REMOVED; otherwise nothing
      // happens.
      if (cont.getChildDiffActions().size() == 2) {
        IDiffAction add = getAction(cont, "_ADDED");
        IDiffAction rem = getAction(cont, "_REMOVED");
        if (add != null && rem != null) {
          IPVMimeDesc adddesc = (IPVMimeDesc) getValue(add);
          IPVMimeDesc remdesc = (IPVMimeDesc) getValue(rem);
          // A null result also counts as no difference.
          List<IDiffAction> actions = Differ.getDefault().diff(remdesc, adddesc);
          if (actions == null || actions.isEmpty()) {
            remove(diffaction);
          }
        }
      }
    }
    return true;
  }

  private IDiffAction getAction(DiffActionContainer cont, String suffix) {
    for (IDiffAction action : cont.getChildDiffActions()) {
      if (action.getDescription().endsWith(suffix)) {
        return action;
      }
    }
    return null;
  }

}
