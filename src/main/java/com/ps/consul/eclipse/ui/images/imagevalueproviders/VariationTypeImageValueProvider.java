/*
 * Draws only the shared variation-type base image with no decorations attached. Callers can add
 * some through the IDecorator methods.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.VariationTypeValueProvider;

public class VariationTypeImageValueProvider extends DecoratorImageValueProvider
{
    public VariationTypeImageValueProvider()
    {
        super(new IValueProvider[] { VariationTypeValueProvider.getInstance() });
    }    
}
