package org.eclipse.swt.graphics;

/**
 * A pair of coordinates; a text selection uses x as offset and y as length.
 */
public class Point
{

   public int x;

   public int y;

   public Point(int x, int y)
   {
      this.x = x;
      this.y = y;
   }
}
