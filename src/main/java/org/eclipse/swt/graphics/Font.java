/*
 * Builds a font from a name, style and point size through java.awt.Font and never reports itself
 * disposed.
 */
package org.eclipse.swt.graphics;

public class Font extends java.awt.Font
{

   private static final long serialVersionUID = -3213642559056296517L;
   
   public Font(String reg, int style, int size)
   {
      super(reg, style, size);
   }
   
   public boolean isDisposed()
   {
      return false;
   }

}
