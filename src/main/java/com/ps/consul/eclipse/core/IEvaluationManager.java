package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import org.eclipse.core.runtime.CoreException;

/**
 * Evaluates variant models on a core server and keeps the last result per variant model. The
 * built-in implementation is internal.EvaluationManager; an extension may supply another one.
 */
public interface IEvaluationManager {

	/**
	 * Evaluates one variant model in the environment built from the configuration space. A null
	 * settings object means the default settings.
	 */
	public void evaluate(IPVVariantModel model, ConfigSpace configspace, EvaluateSettings settings, IResultListener listener) throws CoreException;

	/**
	 * Evaluates several variant models in the given environments; the arrays are parallel and
	 * settings may be null.
	 */
	public void evaluate(IPVVariantModel[] models, Environment[] environments, EvaluateSettings[] settings, IResultListener listener) throws CoreException;

	/**
	 * Returns the last evaluation result of the variant model, or null.
	 */
	public IVariantResult getLastResult(IPVVariantModel vdm);

	/**
	 * Registers a listener for one variant model, or for all models when model is null.
	 */
	public void addEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener);

	public void removeEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener);

	/**
	 * Sets session properties on the core, or on all connected cores when core is null, and returns
	 * the values the core reports.
	 */
	public String[] setProperties(ICoreManager core, String[] names, String[] values) throws CoreException;

	/**
	 * Tells whether the core offers evaluation.
	 */
	public boolean isEvaluationAvailable(ICoreManager core);
}
