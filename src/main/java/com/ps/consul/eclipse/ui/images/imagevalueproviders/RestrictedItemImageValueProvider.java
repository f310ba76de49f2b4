/*
 * Builds icons for restricted items. It can optionally place a variation-type base image in front
 * of the restricted-item base image. The restriction, reference and fixed-attribute decorations
 * always go on the restricted-item image, so their index depends on the layout chosen.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.FixedAttributeDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.ReferenceDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.RestrictedItemTypeValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.VariationTypeValueProvider;

public class RestrictedItemImageValueProvider extends DecoratorImageValueProvider
{

	public RestrictedItemImageValueProvider()
	{
		// Same as the boolean constructor with false: one base image, decorations at index 0.
		super(getProvider(false));
		addDecor(RestrictionDecorValueProvider.getInstance());
		addDecor(ReferenceDecorValueProvider.getInstance());
		addDecor(FixedAttributeDecorValueProvider.getInstance());
	}

	public RestrictedItemImageValueProvider(boolean showVariationType)
	{
		super(getProvider(showVariationType));
		// With the variation type shown, the restricted-item image moves to index 1, so the
		// decorations follow it there.
		addDecor(RestrictionDecorValueProvider.getInstance(), (showVariationType ? 1 : 0));
		addDecor(ReferenceDecorValueProvider.getInstance(), (showVariationType ? 1 : 0));
		addDecor(FixedAttributeDecorValueProvider.getInstance(), (showVariationType ? 1 : 0));
	}

	/**
	 * Returns {variation type, restricted item} when show is true, and {restricted item}
	 * otherwise. The constructors' decor indices rely on this order.
	 */
	static IValueProvider[] getProvider(boolean show)
	{
		if (show)
		{
			return new IValueProvider[] { VariationTypeValueProvider.getInstance(), RestrictedItemTypeValueProvider.getInstance() };
		}
		else
			return new IValueProvider[] { RestrictedItemTypeValueProvider.getInstance() };
	}
}
