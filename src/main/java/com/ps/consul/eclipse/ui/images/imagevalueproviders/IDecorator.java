/*
 * Lets callers attach or detach decoration providers on an image provider, by base provider, by
 * its index, or on the default base image.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;

public interface IDecorator
{
    public void addDecor(IValueProvider decor, IValueProvider image);
    public void addDecor(IValueProvider decor, int idx);
    public void addDecor(IValueProvider decor);
  
    public void removeDecor(IValueProvider decor, IValueProvider image);
    public void removeDecor(IValueProvider decor, int idx);
    public void removeDecor(IValueProvider decor);
}
