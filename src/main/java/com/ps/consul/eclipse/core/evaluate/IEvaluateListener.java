/*
 * Callbacks around an evaluation: the variant models before it starts, then the same models with
 * their results once it ends.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

public interface IEvaluateListener extends IModelEvaluateListener
{
	public void beginEvaluate(IPVVariantModel[] models);
	public void endEvaluate(IPVVariantModel[] models, IVariantResult[] results);
}
