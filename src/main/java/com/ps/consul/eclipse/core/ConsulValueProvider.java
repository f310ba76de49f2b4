package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * Base class of value providers that keep the models, variant models and results given to
 * {@link #init(IPVModel[], IPVVariantModel[], IVariantResult[])}.
 */
public class ConsulValueProvider extends ValueProvider implements IConsulValueProvider {

    private IPVModel[]        m_Models   = null;
    private IPVVariantModel[] m_Vdms     = null;
    private IVariantResult[]  m_Results  = null;

    /**
     * {@inheritDoc}
     */
    public void init(IPVModel[] models, IPVVariantModel[] vdms, IVariantResult[] results) {
        m_Models = models;
        m_Vdms = vdms;
        m_Results = results;
    }

    /**
     * Returns the models given to init, or {@code null}.
     */
    public IPVModel[] getModels() {
        return m_Models;
    }

    /**
     * Returns the variant models given to init, or {@code null}.
     */
    public IPVVariantModel[] getVariantModels() {
        return m_Vdms;
    }

    /**
     * Returns the variant results given to init, or {@code null}.
     */
    public IVariantResult[] getResults() {
        return m_Results;
    }
}
