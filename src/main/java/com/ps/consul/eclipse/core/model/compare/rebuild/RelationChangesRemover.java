/*
 * Finds relations-list changes in which a relation set is both removed and added with the same
 * content, and cancels each such pair. perform first lets show collect, during the accept walk,
 * each relations-list-changed container whose added and removed children are equal in number.
 * tryRemove then keys each collected container's added and removed children with calc and passes
 * every matching pair to the inherited remove. doChanges runs last, after all pairs have been
 * handed over.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationChangesRemover extends DiffActionVisitor
    implements
      IDiffRebuildTask {

  /**
   * Filled by show during accept and read only after accept returns, so tryRemove never runs in
   * the middle of the walk.
   */
  private List<DiffActionContainer> m_WorkActions;
  private Map<String, IDiffAction>  m_Add;
  private Map<String, IDiffAction>  m_Rem;

  public RelationChangesRemover() {
    m_WorkActions = new ArrayList<DiffActionContainer>();
    m_Add = new HashMap<String, IDiffAction>();
    m_Rem = new HashMap<String, IDiffAction>();
  }

  public void perform(List<IDiffAction> diffactions) {
    accept(diffactions);
    for (DiffActionContainer dc : m_WorkActions) {
      tryRemove(dc);
    }
    doChanges();
  }

  @Override
  public boolean show(IDiffAction diffaction) {
    if (diffaction.getDescription() == DifferConstants.ELEMENT_RELATIONS_LIST_CHANGED) {
      DiffActionContainer dc = (DiffActionContainer) diffaction;
      if (hasEqualAddAndRemove(dc)) {
        m_WorkActions.add(dc);
      }
    }
    return true;
  }

  protected boolean hasEqualAddAndRemove(DiffActionContainer dc) {
    // Only added and removed children are counted and other children are ignored, so a container
    // with none of either gives 0 == 0 and qualifies. Example: two added and two removed pass,
    // while two added and one removed do not.
    int add = 0, rem = 0;
    for (IDiffAction action : dc.getChildDiffActions()) {
      String desc = action.getDescription();
      if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED) {
        add++;
      } else if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED) {
        rem++;
      }
    }
    if (add == rem) {
      return true;
    }
    return false;
  }

  protected void tryRemove(DiffActionContainer dc) {
    // The maps are scratch state shared with hash, cleared so that keys from the previous
    // container cannot pair with this one.
    m_Add.clear();
    m_Rem.clear();
    for (IDiffAction action : dc.getChildDiffActions()) {
      hash(action);
    }
    // A key found in both maps means the removed and added sets have the same class, relations and
    // targets in the same order, so both actions go to remove. Two added children with equal keys
    // keep only the last one in m_Add, so at most one pair per key is removed.
    for (Map.Entry<String, IDiffAction> entry : m_Add.entrySet()) {
      IDiffAction remAction = m_Rem.get(entry.getKey());
      if (remAction != null) {
        remove(remAction);
        remove(entry.getValue());
      }
    }
  }

  private void hash(IDiffAction action) {
    String desc = action.getDescription();
    IPVRelations rels = null;
    if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED) {
      // Added entries are keyed by their new (right) value and removed entries by their old (left)
      // value, so an unchanged set gives equal keys.
      rels = (IPVRelations) action.getRightValue();
      m_Add.put(calc(rels), action);
    } else if (desc == DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED) {
      rels = (IPVRelations) action.getLeftValue();
      m_Rem.put(calc(rels), action);
    }
  }

  // Builds a key from the relations class and each relation's type, name and target contents
  private String calc(IPVRelations rels) {
    StringBuffer sb = new StringBuffer();
    sb.append(rels.getKlass()).append("###");
    for (IPVRelation rel : rels.getRelationList()) {
      appendPart(sb, rel.getType());
      appendPart(sb, rel.getName());
      sb.append("{");
      for (IPVTarget target : rel.getTargetList()) {
        appendPart(sb, target.getContent());
      }
      sb.append("}");
    }
    return sb.toString();
  }

  // Writes a part with its length in front, so adjacent parts cannot run into each other
  private static void appendPart(StringBuffer sb, Object part) {
    String s = String.valueOf(part);
    // Example: the parts "a" and "bc" give "1:a2:bc", while "ab" and "c" give "2:ab1:c". A null
    // part becomes "4:null".
    sb.append(s.length()).append(':').append(s);
  }

}
