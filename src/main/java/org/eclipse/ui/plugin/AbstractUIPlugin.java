/*
 * Builds a plugin under a fixed default symbolic name or a given one; start and stop do nothing,
 * and getVersion returns a constant string.
 */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public abstract class AbstractUIPlugin extends Plugin
{

   public AbstractUIPlugin()
   {
      super("com.ps.consul.eclipse.core");
   }

   public AbstractUIPlugin(String name)
   {
      super(name);
   }

   @Override
   public void start(BundleContext context) throws Exception
   {

   }

   public void stop(BundleContext context) throws Exception
   {

   }

   public String getVersion()
   {
      return "3.2.13";
   }
}
