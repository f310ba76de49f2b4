/*
 * Defines an empty device type with only a no-argument constructor.
 */
package org.eclipse.swt.graphics;

public class Device
{

   public Device()
   {

   }
}
