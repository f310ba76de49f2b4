/*
 * Supplies a string parameter by name and key for a selected context and the models.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.model.IPVModel;

public interface ITransformModuleParameterFactory {
	
	public String getParameter(String name, String key, Object selectedContext, IPVModel[] models);

}
