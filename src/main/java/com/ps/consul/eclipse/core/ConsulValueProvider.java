package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * Base class of value providers that keep the models given to
 * {@link #init(IPVModel[], IPVVariantModel[], IVariantResult[])}.
 */
public class ConsulValueProvider extends ValueProvider implements IConsulValueProvider {

    private IPVModel[]        m_Models   = null;

    /**
     * {@inheritDoc}
     */
    public void init(IPVModel[] models, IPVVariantModel[] vdms, IVariantResult[] results) {
        m_Models = models;
    }

    /**
     * Returns the models given to init, or {@code null}.
     */
    public IPVModel[] getModels() {
        return m_Models;
    }
}
