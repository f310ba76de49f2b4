package org.eclipse.swt.graphics;

/**
 * Red, green and blue components, each 0 to 255.
 */
public class RGB
{

   public int red;

   public int green;

   public int blue;

   public RGB(int red, int green, int blue)
   {
      this.red = red;
      this.green = green;
      this.blue = blue;
   }
}
