/*
 * Collects plain text in a StringBuilder behind a chaining append and insert API; Styler arguments
 * are accepted but ignored, so getStyleRanges returns an empty array and setStyle changes nothing.
 */
package org.eclipse.jface.viewers;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

public class StyledString
{

   /**
    * Styler does nothing when asked to apply styles; subclasses may override applyStyles.
    */
   public static class Styler
   {

      public Styler()
      {

      }

      public void applyStyles(TextStyle textStyle)
      {

      }
   }

   private StringBuilder m_Str = null;

   public StyledString()
   {
      m_Str = new StringBuilder();
   }

   /**
    * A null string throws NullPointerException from the StringBuilder constructor.
    */
   public StyledString(String str)
   {
      m_Str = new StringBuilder(str);
   }

   public StyledString(String str, Styler styler)
   {
      m_Str = new StringBuilder(str);
   }
   
   public StyledString append(char ch)
   {
      m_Str.append(ch);
      return this;
   }

   /**
    * A null string is appended as the four characters null, as StringBuilder does.
    */
   public StyledString append(String str)
   {
      m_Str.append(str);
      return this;
   }
   
   public StyledString append(String str, Styler styler)
   {
      m_Str.append(str);
      return this;
   }
   
   public StyledString append(StyledString str)
   {
      m_Str.append(str.m_Str);
      return this;
   }
   
   /**
    * Arguments come in character-then-offset order, the reverse of StringBuilder.insert; an offset
    * outside 0 to length throws StringIndexOutOfBoundsException.
    */
   public StyledString insert(char ch, int offset)
   {
      m_Str.insert(offset, ch);
      return this;
   }

   public String toString()
   {
      return m_Str.toString();
   }

   public String getString()
   {
      return m_Str.toString();
   }

   public StyleRange[] getStyleRanges()
   {
      return new StyleRange[0];
   }

   public void setStyle(int r, int l, Styler styler)
   {

   }

   public int length()
   {
      return m_Str.length();
   }
   
   
}
