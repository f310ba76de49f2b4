package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * A leaf decide that reads the selections of a variant model.
 */
public interface IVariantModelLeafDecide extends LeafDecide
{
    public void initVariantModel(IPVVariantModel vdm);

    public IPVVariantModel getVariantModel();
}
