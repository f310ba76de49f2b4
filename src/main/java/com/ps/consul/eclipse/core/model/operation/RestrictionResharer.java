/*
 * Points items back at an original rest set when their cloned copy still matches it, and deletes
 * the copy. It starts from a ModelOperation and a map of cloned rest set ID to original ID. As the
 * visitor reaches each calculate, constant, element, property and relation, reShare compares the
 * clone with the original and reverts it when they are equal. Each handled ID is removed from the
 * map. done() must be called after the visit to delete clones that no visited item referenced.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Visitor that points restrictables back to their original shared rest set
 * when the cloned rest set is still equal to it.
 */
public class RestrictionResharer extends Visitor {
  
  private ModelOperation m_Operation;
  
  /**
   * Keys are cloned rest set IDs and values are the original IDs. Copying the constructor's map
   * keeps the removals in reShare from touching the caller's map.
   */
  private Map<ID,ID> m_RestSetMap = new HashMap<ID,ID>(); 
  
  /**
   * Creates a new <code>RestrictionResharer</code> instance.
   *
   */
  public RestrictionResharer(ModelOperation op, Map<ID,ID> rsmap) {
    m_Operation = op;
    m_RestSetMap.putAll(rsmap);
  }
  
  /**
   * Deletes every clone whose ID was not reached during the visit. Unlike in reShare, a
   * CoreException here is thrown to the caller.
   */
  public void done()
      throws CoreException {
    IPVRestSet rs;
    for (Iterator<ID> idx = m_RestSetMap.keySet().iterator(); idx.hasNext(); ) {
      rs = m_Operation.getRestSetInstance(idx.next());
      if (rs != null) {
        m_Operation.removeRestSet(rs);
      }
    }
  }
  
  protected void reShare(BaseRestrictable item) {
    if (item.hasRestrictionID()) {
      ID rsID = item.getRestrictionID();
      ID orgid = m_RestSetMap.get(rsID);
      // An item is reverted only when the original rest set still exists in the model.
      if (orgid != null && m_Operation.getModel().hasRestSetWithID(orgid)) {
        IPVRestSet rs = m_Operation.getModel().getRestSetWithID(orgid);
        IPVRestSet cloned = m_Operation.getRestSetInstance(item.getRestrictionID());
        if (isEqualRestSet(rs, cloned)) {
          item.setRestrictionID(orgid);
          try {
            m_Operation.removeRestSet(cloned);
          } catch(CoreException e) {
            Logger.log(e);
          }
        }
      }
      // The ID is removed whether or not the sets were equal, so a changed clone stays in use and
      // done() will not delete it.
      m_RestSetMap.remove(rsID);
    }
  }
  
  /**
   * Two sets are equal when they have the same number of restrictions and, compared pairwise in
   * order, each pair has the same name and the same first-script language and content. Other
   * script fields and properties are ignored. Example: the same two restrictions in swapped order
   * count as unequal.
   */
  protected boolean isEqualRestSet(IPVRestSet rs1, IPVRestSet rs2) {
    boolean res = rs1.getRestrictionList().size() == rs2.getRestrictionList().size();
    Iterator<IPVRestriction> idx1 = rs1.getRestrictionList().iterator(),
        idx2 = rs2.getRestrictionList().iterator();
    IPVRestriction r1, r2;
    IPVScript s1, s2;
    while (res && idx1.hasNext()) {
      r1 = idx1.next();
      r2 = idx2.next();
      s1 = r1.getFirstScript();
      s2 = r2.getFirstScript();
      res = r1.getName().equals(r2.getName()) &&
        s1.getLanguage().equals(s2.getLanguage()) &&
        s1.getContent().equals(s2.getContent());
    }
    return res;
  }
  
  protected int show(IPVCalculate calculate) { reShare((BaseRestrictable)calculate); return super.show(calculate); }
  
  protected int show(IPVConstant constant) { reShare((BaseRestrictable)constant); return super.show(constant); }
  
  protected int show(IPVElement element) { reShare((BaseRestrictable)element); return super.show(element); }
  
  protected int show(IPVProperty property) { reShare((BaseRestrictable)property); return super.show(property); }
  
  protected int show(IPVRelation relation) { reShare((BaseRestrictable)relation); return super.show(relation); }

}
