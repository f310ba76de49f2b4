/*
 * Gives the UI layer its own inherited property type; construction hands the original property and
 * the container it is inherited into straight to the core superclass.
 */
package com.ps.consul.eclipse.ui.util;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;

/**
 * <p>UI side subclass of the core InheritedProperty.</p>
 *
 */
public class InheritedProperty extends com.ps.consul.eclipse.core.model.pv.InheritedProperty
{

  public InheritedProperty (IPVProperty original, IPVPropertyContainer parent)
  {
    super(original, parent);
  }

} // InheritedProperty
