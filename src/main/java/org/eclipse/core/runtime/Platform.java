/*
 * Serves one shared Platform instance as both the extension registry and the adapter manager; its
 * extension point and adapter lookups return null, and getBundle ignores the name it is given.
 */
package org.eclipse.core.runtime;

import org.osgi.framework.Bundle;

public class Platform implements IExtensionRegistry
{

   public static Bundle getBundle(String symbolicName)
   {
      return new PVBundle("unknown");
   }

   static Platform m_Platform = null;

   public static IExtensionRegistry getExtensionRegistry()
   {
      return m_Platform;
   }

   public IExtensionPoint getExtensionPoint(String bundleName, String extName)
   {
      return null;
   }
   
   public static Platform getAdapterManager()
   {
      return m_Platform;
   }

   public Object getAdapter(Object adaptable, Class adapterType)
   {
      return null;
   }

   /**
    * Static initializers run in textual order, so this block runs after the null initializer above
    * and the shared instance it creates is not overwritten.
    */
   static
   {
      m_Platform = new Platform();
   }
}
