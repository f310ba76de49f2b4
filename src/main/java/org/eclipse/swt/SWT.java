package org.eclipse.swt;

/**
 * SWT constants. The colour constants are the indices of Display.getSystemColor.
 */
public class SWT
{

   public static final int COLOR_GRAY = 15;
}
