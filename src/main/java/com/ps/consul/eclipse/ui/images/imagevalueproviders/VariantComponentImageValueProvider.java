/*
 * Builds icons for components within a variant model. The base images are a variant-specific
 * component image built from the given variants, then the restricted-item image. The variant
 * decoration goes on the first image, while the restriction and fixed-attribute decorations go on
 * the second.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.FixedAttributeDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.VariantDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.RestrictedItemTypeValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.VariantComponentImageTypeProvider;

public class VariantComponentImageValueProvider extends DecoratorImageValueProvider
{

    public VariantComponentImageValueProvider(IPVVariantModel[] variants)
    {
        super(new IValueProvider[] { new VariantComponentImageTypeProvider(variants), RestrictedItemTypeValueProvider.getInstance() });
        // No index given, so this decoration attaches to index 0, the variant component image.
        addDecor(new VariantDecorValueProvider(variants));
        // Index 1 is the restricted-item provider given second to super.
        addDecor(RestrictionDecorValueProvider.getInstance(), 1);
        addDecor(FixedAttributeDecorValueProvider.getInstance(), 1);
    }

}
