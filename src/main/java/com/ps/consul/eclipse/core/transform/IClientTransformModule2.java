package com.ps.consul.eclipse.core.transform;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for client side transform engines to realize parameter configuration.
 */
public interface IClientTransformModule2 extends IClientTransformModule {
	/**
	 * Implementations report failure with CoreException.
	 */
	public void setTransformModuleParameterFactory(ITransformModuleParameterFactory factory) throws CoreException;
}
