/*
 * Client transform engines implement a three-call protocol. init receives the variant model, the
 * models, variables, parameters and a monitor. work and done receive only a monitor, and each call
 * reports a ClientTransformStatus.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for client side transform engines to realize three step process life cycle.
 */
public interface IClientTransformModule3 {
	/**
	 * Only init receives the models and maps, so later calls depend on whatever state the
	 * implementation keeps from it.
	 */
	public ClientTransformStatus init(IPVVariantModel vdm, 
			                          IPVModel[] models, 
			                          Map<String, String> variables, 
			                          Map<String, String> parameter, 
			                          IProgressMonitor monitor);
	
	public ClientTransformStatus work(IProgressMonitor monitor);
	
	public ClientTransformStatus done(IProgressMonitor monitor);
}
