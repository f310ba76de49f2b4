/*
 * Builds feature icons from the feature type provider's base image, with only the restriction
 * decoration attached at index 0.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.FeatureTypeValueProvider;

public class FeatureImageValueProvider extends DecoratorImageValueProvider
{

    public FeatureImageValueProvider()
    {
        super(new IValueProvider[] { FeatureTypeValueProvider.getInstance() });
        addDecor(RestrictionDecorValueProvider.getInstance());
    }

}
