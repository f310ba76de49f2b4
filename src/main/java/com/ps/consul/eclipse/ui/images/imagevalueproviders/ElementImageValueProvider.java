/*
 * Builds element icons from the element type provider's base image. The restriction and reference
 * decorations are both attached to that base image, index 0.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.ReferenceDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.ElementTypeValueProvider;

public class ElementImageValueProvider extends DecoratorImageValueProvider
{

    public ElementImageValueProvider()
    {
        super(new IValueProvider[] { ElementTypeValueProvider.getInstance() });
        addDecor(RestrictionDecorValueProvider.getInstance());
        // Appended after the restriction decor, so the decoration keys for index 0 are passed in
        // this order.
        addDecor(ReferenceDecorValueProvider.getInstance());
    }

}
