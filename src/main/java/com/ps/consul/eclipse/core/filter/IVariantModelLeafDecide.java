package com.ps.consul.eclipse.core.filter;

/**
 * A leaf decide that reads the selections of a variant model.
 */
public interface IVariantModelLeafDecide extends LeafDecide
{
}
