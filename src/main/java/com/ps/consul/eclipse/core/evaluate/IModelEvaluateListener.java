package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * Is told before and after a variant model is evaluated.
 */
public interface IModelEvaluateListener
{
	public void preModelEvaluate(IPVVariantModel model);

	/**
	 * The result is null when the evaluation failed.
	 */
	public void postModelEvaluate(IPVVariantModel model, IVariantResult result);
}
