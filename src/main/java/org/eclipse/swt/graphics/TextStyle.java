package org.eclipse.swt.graphics;

/**
 * The style attributes of a piece of text; unset colours and font are null.
 */
public class TextStyle
{

   public Font font;

   public Color foreground;

   public Color background;

   public boolean underline;

   public int underlineStyle;

   public Color underlineColor;

   public boolean strikeout;

   public int borderStyle;

   public Color borderColor;

   public int rise;

   public TextStyle()
   {

   }
}
