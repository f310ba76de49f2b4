package com.ps.consul.eclipse.core.internal.model;

import java.net.URL;

/**
 * Supplies the location of the type model a model uses on top of the core type model (see
 * TypeModelCacheObject).
 */
public interface ITypeModelURLProvider
{
    /**
     * @return the URL of the type model, or null if there is none
     */
    public URL getTypeModelURL();
}
