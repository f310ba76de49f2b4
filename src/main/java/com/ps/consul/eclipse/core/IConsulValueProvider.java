package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * A value provider that is initialised with the models, variant models and variant results it
 * works on before values are requested.
 */
public interface IConsulValueProvider extends IValueProvider {

    /**
     * Sets the context of this provider. Each argument may be {@code null}.
     * @param models the models shown
     * @param vdms the variant description models
     * @param results the variant results
     */
    public void init(IPVModel[] models, IPVVariantModel[] vdms, IVariantResult[] results);
}
