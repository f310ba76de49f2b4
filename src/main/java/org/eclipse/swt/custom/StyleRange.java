package org.eclipse.swt.custom;

import org.eclipse.swt.graphics.TextStyle;

/**
 * A text style applied to length characters starting at offset start.
 */
public class StyleRange extends TextStyle
{

   public int start;

   public int length;
}
