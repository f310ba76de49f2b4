/*
 * Maps any model object to an SWT image, or to null.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import org.eclipse.swt.graphics.Image;

public interface IImageValueProvider
{
    public Image getImage(Object o);
}
