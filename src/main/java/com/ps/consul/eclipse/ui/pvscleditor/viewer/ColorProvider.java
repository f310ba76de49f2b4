/*
 * Holds five fixed SWT colours for text, keywords, comments, background and literals, and hands
 * them out through static getters. The colours are created once, on the current display, when the
 * class is first loaded.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorProvider 
{
 /**
  * Display.getCurrent() returns a display only on a UI thread, so the first use of this class has
  * to happen on that thread.
  */
 private static Color m_TextColor           = new Color(Display.getCurrent(), new RGB(  0,  0,  0));
 private static Color m_KeyWordColor        = new Color(Display.getCurrent(), new RGB(127,  0, 85));
 private static Color m_CommentColor        = new Color(Display.getCurrent(), new RGB( 63,127, 95));
 private static Color m_BackgroundColor     = new Color(Display.getCurrent(), new RGB(255,255,255));
 private static Color m_LiteralColor        = new Color(Display.getCurrent(), new RGB( 42,  0,255));

 public static Color getTextColor()
 {
  return m_TextColor;
 }

 public static Color getKeyWordColor()
 {
  return m_KeyWordColor;
 }

 public static Color getCommentColor()
 { 
  return m_CommentColor;
 }

 public static Color getBackgroundColor()
 {
  return m_BackgroundColor;
 }

 public static Color getLiteralColor()
 {
  return m_LiteralColor;
 }
}
