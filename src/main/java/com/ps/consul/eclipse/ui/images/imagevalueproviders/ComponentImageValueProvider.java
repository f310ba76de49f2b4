/*
 * Builds component icons from the single base image picked by the component type provider, with
 * the restriction decoration placed on that base image at index 0.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.ComponentTypeValueProvider;

public class ComponentImageValueProvider extends DecoratorImageValueProvider
{

    public ComponentImageValueProvider()
    {
        super(new IValueProvider[] { ComponentTypeValueProvider.getInstance() });
        addDecor(RestrictionDecorValueProvider.getInstance());
    }

}
