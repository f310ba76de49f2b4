package org.eclipse.jface.viewers;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies the text and background colours of an element; null means the default colour.
 */
public interface IColorProvider
{

   Color getForeground(Object element);

   Color getBackground(Object element);
}
