/*
 * Builds icons for items shown against variant models. The base images are a variant image, an
 * optional variation-type image, and the restricted-item image. Variant and locked-selection
 * decorations go on the variant image, and restriction, fixed- and locked-attribute decorations go
 * on the restricted-item image. When the variation type is shown, the variation-type provider is
 * seeded with root variation types read from the first variant's config space.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IVDMManager;
import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.FixedAttributeDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.LockedAttributeDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.LockedSelectionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.RestrictionDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.decorvalueproviders.VariantDecorValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.RestrictedItemTypeValueProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.VariantImageTypeProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.VariationTypeValueProvider;
import com.ps.object.Logger;
import com.ps.xml.ID;

import org.eclipse.core.runtime.CoreException;

public class VariantRestrictedItemImageValueProvider extends DecoratorImageValueProvider
{
    /**
     * Set only when the variation-type image is shown. When null, addRootVariationType does
     * nothing.
     */
    private VariationTypeValueProvider m_VarTypeProv = null;

    /**
     * Each call creates a new VariationTypeValueProvider rather than the shared instance, so root
     * types registered here stay with this object.
     */
    private static IValueProvider[] getProviders(IPVVariantModel[] variants, boolean showVariationType)
    {
        if (showVariationType)
            return new IValueProvider[] { new VariantImageTypeProvider(variants), new VariationTypeValueProvider(), RestrictedItemTypeValueProvider.getInstance() };
        else
            return new IValueProvider[] { new VariantImageTypeProvider(variants), RestrictedItemTypeValueProvider.getInstance() };
    }

    public VariantRestrictedItemImageValueProvider(IPVVariantModel[] variants, boolean showVariationType)
    {
        super(getProviders(variants, showVariationType));
        addDecor(new VariantDecorValueProvider(variants));
        addDecor(new LockedSelectionDecorValueProvider(variants));
        // The restricted-item image sits at index 2 with the variation type shown, and at index 1
        // without it.
        addDecor(RestrictionDecorValueProvider.getInstance(), (showVariationType ? 2 : 1));
        addDecor(FixedAttributeDecorValueProvider.getInstance(), (showVariationType ? 2 : 1));
        addDecor(new LockedAttributeDecorValueProvider(variants), (showVariationType ? 2 : 1));

        // With showVariationType false, index 1 holds the restricted-item provider, so the check
        // fails and m_VarTypeProv stays null.
        if (getImageValueProviders()[1] instanceof VariationTypeValueProvider)
        {
            m_VarTypeProv = (VariationTypeValueProvider) getImageValueProviders()[1];
        }

        // variants must not be null. An empty array skips seeding, and only the first variant is
        // used.
        if (variants.length > 0)
        {
            if (showVariationType)
                initRootElementVariantionTypes(variants[0]);
        }
    }

    public void addRootVariationType(ID eid, String type)
    {
        if (m_VarTypeProv != null)
        {
            m_VarTypeProv.addRootVariationType(eid, type);
        }
    }

    /**
     * Finds the variation-type provider by scanning all base providers. When it is hidden, none is
     * found and nothing happens.
     */
    public void initRootElementVariantionTypes(IPVVariantModel vdm)
    {
        VariationTypeValueProvider varprov = null;
        for (IValueProvider vp : getImageValueProviders())
        {
            if (vp instanceof VariationTypeValueProvider)
                varprov = (VariationTypeValueProvider) vp;
        }

        if (varprov != null && vdm != null)
        {
            try
            {
                IVDMManager vman = ConsulCorePlugin.getDefault().getVDMManager();
                ConfigSpace cs = null;

                // The config space is only looked up when the variant model has a core manager, so
                // without one no root types are registered.
                if (vdm.getCoreManager() != null)
                    cs = vman.getConfigSpace(vdm);
                if (cs != null)
                {
                    for (IPVModel model : vman.getFeatureModels(vdm))
                    {
                        // Registers each feature model's root ID with the variation-type property
                        // from the config space, passing "ps:mandatory" as the extra argument.
                        // Family models follow the same way below.
                        String type = cs.getModelProperty(model, ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE, "ps:mandatory");
                        varprov.addRootVariationType(model.getElementsRootID(), type);
                    }
                    for (IPVModel model : vman.getFamilyModels(vdm))
                    {
                        String type = cs.getModelProperty(model, ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE, "ps:mandatory");
                        varprov.addRootVariationType(model.getElementsRootID(), type);
                    }
                }
            }
            catch (CoreException e)
            {
                Logger.log(e);
            }
        }
    }
}
