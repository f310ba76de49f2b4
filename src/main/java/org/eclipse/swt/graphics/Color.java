/*
 * Builds a color from RGB components through java.awt.Color and ignores the display; components
 * outside 0 to 255 throw IllegalArgumentException, and isDisposed is always false.
 */
package org.eclipse.swt.graphics;

import org.eclipse.swt.widgets.Display;

public class Color extends java.awt.Color
{

  private static final long serialVersionUID = 2039047558624926936L;
  
  public Color(Display dis, RGB rgb)
   {
      super(rgb.red, rgb.green, rgb.blue);
   }

  public Color(int red, int green, int blue)
  {
    super(red, green, blue);
  }

   public boolean isDisposed()
   {
      return false;
   }

}
