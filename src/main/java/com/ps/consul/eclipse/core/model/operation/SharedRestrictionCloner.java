/*
 * Gives each calculate, constant, element, property and relation that references a shared rest set
 * its own copy of that set. The copy is made with Cloner, and the "ps:shared" property is removed
 * from each of its restrictions. The item is repointed to the copy, and the copy is registered
 * with the ModelOperation together with its original. Items that shared one set each end up with a
 * separate copy.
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
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.visitor.Cloner;
import com.ps.object.Logger;

import org.eclipse.core.runtime.CoreException;

/**
 * Visitor that gives each restrictable using a shared rest set its own
 * unshared copy of it.
 */
public class SharedRestrictionCloner extends Visitor {

  private ModelOperation m_Operation;
  
  public SharedRestrictionCloner(ModelOperation op) {
    m_Operation = op;
  }

  /**
   * Items with no restriction ID, or whose rest set the operation cannot find, are skipped. If
   * registering the copy fails, the error is only logged and the item still points at the new ID.
   */
  protected void cloneShared(BaseRestrictable item) {
    if (item.hasRestrictionID()) {
      if (m_Operation.getRestSetInstance(item.getRestrictionID()) != null) {
        IPVRestSet rs = m_Operation.getRestSetInstance(item.getRestrictionID());
        if (ModelOperation.isSharedRestSet(rs)) {
          RestSet newrs = (RestSet)Cloner.clone(rs);
          removeSharedProperty(newrs);
          item.setRestrictionID(newrs.getID());
          try {
            m_Operation.addClonedRestSet(newrs, rs);
          } catch(CoreException e) {
            Logger.log(e);
          }
        }
      }
    }
  }
  
  /**
   * Restrictions without a "ps:shared" property are left unchanged.
   */
  private void removeSharedProperty(RestSet newrs) {
    for(IPVRestriction r : newrs.getRestrictionList()) {
      IPVProperty p = r.getPropertyWithName("ps:shared");
      if (p != null) {
        ((Restriction)r).remProperty(p);
      }
    }
  }
  
  /**
   * Each override handles the item first and then returns the superclass result unchanged, so the
   * visit continues as normal.
   */
  protected int show(IPVCalculate calculate) { cloneShared((BaseRestrictable)calculate); return super.show(calculate); }
  
  protected int show(IPVConstant constant) { cloneShared((BaseRestrictable)constant); return super.show(constant); }
  
  protected int show(IPVElement element) { cloneShared((BaseRestrictable)element); return super.show(element); }
  
  protected int show(IPVProperty property) { cloneShared((BaseRestrictable)property); return super.show(property); }
  
  protected int show(IPVRelation relation) { cloneShared((BaseRestrictable)relation); return super.show(relation); }
  

}
