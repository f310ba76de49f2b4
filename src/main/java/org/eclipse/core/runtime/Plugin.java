/*
 * Holds a plugin's symbolic name and builds a new bundle from that name on each getBundle call;
 * start and stop are left to subclasses.
 */
package org.eclipse.core.runtime;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;

public abstract class Plugin implements BundleActivator
{

   private String m_SymName = "";
   
   public Plugin(String symName)
   {
      m_SymName = symName;
   }
   
   public Bundle getBundle()
   {
      return new PVBundle(m_SymName);
   }
   
   public String getSymbolicName()
   {
      return m_SymName;
   }   
}
