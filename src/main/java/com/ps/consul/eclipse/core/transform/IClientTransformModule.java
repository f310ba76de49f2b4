package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.Map;

/**
 * A transformation module run on the client. The core calls it through
 * ClientTransformRequestHandler in three steps: init, work and done. Each step reports its outcome
 * through a ClientTransformStatus.
 */
public interface IClientTransformModule {

	/**
	 * First step. Receives the variant model, the models of the transformation and the variables
	 * and parameters of the module instance.
	 */
	public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String, String> variables, Map<String, String> parameters);

	/**
	 * Second step, following init.
	 */
	public ClientTransformStatus work();

	/**
	 * Final step of the life cycle.
	 */
	public ClientTransformStatus done();
}
