/*
 * Turns a script list change that holds one added and one removed script into a single
 * script-changed entry carrying the differences between the two scripts. When the scripts do not
 * differ, it drops the list change instead. show does this during the accept walk, and perform
 * calls doChanges afterwards.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.Differ;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.pv.data.Script;

import java.util.List;

public class ScriptRebuildTask extends DiffActionVisitor
    implements
      IDiffRebuildTask {

  public void perform(List<IDiffAction> diffactions) {
    accept(diffactions);
    doChanges();
  }

  @Override
  protected boolean show(IDiffAction diffaction) {
    if (diffaction.getDescription() == DifferConstants.RESTRICTION_SCRIPT_LIST_CHANGED
        || diffaction.getDescription() == DifferConstants.CALCULATE_SCRIPT_LIST_CHANGED) {
      DiffActionContainer cont = (DiffActionContainer) diffaction;
      // Only a container with exactly two children is handled; if both children end in _ADDED, rem
      // is null and the container is left as it is.
      if (cont.getChildDiffActions().size() == 2) {
        IDiffAction add = getAction(cont, "_ADDED");
        IDiffAction rem = getAction(cont, "_REMOVED");
        if (add != null && rem != null) {
          Script addscript = (Script) getValue(add);
          Script remscript = (Script) getValue(rem);
          // The removed script is the old side and the added script the new side of the diff.
          List<IDiffAction> actions = Differ.getDefault().diff(remscript, addscript);
          if (actions != null && !actions.isEmpty()) {
            DiffActionContainer container = null;
            if (diffaction.getDescription() == DifferConstants.RESTRICTION_SCRIPT_LIST_CHANGED) {
              // Both kinds of new container take the added value before the removed value.
              container = new DiffActionContainer(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_CHANGED,
                  (IPVIdentifiable) getValue(add), (IPVIdentifiable) getValue(rem));
            } else {
              container = new DiffActionContainer(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_CHANGED,
                  (IPVIdentifiable) getValue(add), (IPVIdentifiable) getValue(rem));
            }
            container.addAll(actions);
            remove(add);
            remove(rem);
            ((DiffActionContainer) diffaction).add(container);
          } else {
            // With no differences, the whole list change goes to remove.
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
