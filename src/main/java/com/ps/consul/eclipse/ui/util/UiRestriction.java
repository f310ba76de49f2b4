/*
 * Wraps a restriction in a proxy that also remembers the restrictable object it belongs to in the
 * UI, so equality and hashing tell apart the same restriction attached to different parents.
 */
package com.ps.consul.eclipse.ui.util;

import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.pv.proxy.RestrictionProxy;

public class UiRestriction
 extends RestrictionProxy
{

  private IPVRestrictable m_Restrictable = null;

  public UiRestriction (IPVRestriction r, IPVRestrictable obj)
  {
    super(r);
    m_Restrictable = obj;
  }

  public IPVRestrictable getParentObject ()
  {
    return m_Restrictable;
  }

  public boolean equals (Object obj)
  {
    boolean result = super.equals(obj);
    if (result && obj instanceof UiRestriction) {
      // Parents are compared only when the proxy equality already holds and the other object is
      // also a UiRestriction; otherwise the superclass result stands.
      result = getParentObject().equals(((UiRestriction) obj).getParentObject());
    }
    return result;
  }

  public int hashCode ()
  {
    // Mixing in the parent's hash keeps hashCode consistent with equals, which now also depends on
    // the parent.
    return super.hashCode() ^ getParentObject().hashCode();
  }
}
