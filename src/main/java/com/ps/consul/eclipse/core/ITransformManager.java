package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.IModuleConfigurationItem;
import com.ps.consul.eclipse.core.project.PathVariableResolver;
import com.ps.consul.eclipse.core.transform.IModelTransformListener;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.xml.ID;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * Transforms variant models, or evaluated variant result models, on a core server and keeps the
 * last result per model. Implemented by internal.TransformManager.
 */
public interface ITransformManager {

	public void transform(IPVVariantModel model, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException;

	/**
	 * All models share the configuration space and the settings.
	 */
	public void transform(IPVVariantModel[] models, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException;

	/**
	 * The three arrays are parallel and have the same length.
	 */
	public void transform(IPVVariantModel[] models, ConfigSpace[] configspaces, TransformSettings[] settings, IResultListener listener) throws CoreException;

	public void transform(IPVVariantModel model, Environment environment, TransformSettings settings, IResultListener listener) throws CoreException;

	public void transform(IPVVariantModel[] models, Environment[] environments, TransformSettings[] settings, IResultListener listener) throws CoreException;

	public void transform(ICoreManager core, VariantResultModel result, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException;

	public void transform(ICoreManager core, VariantResultModel[] results, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException;

	public void transform(ICoreManager core, VariantResultModel[] results, ConfigSpace[] configspaces, TransformSettings[] settings, IResultListener listener) throws CoreException;

	public void transform(ICoreManager core, VariantResultModel result, Environment environment, TransformSettings settings, IResultListener listener) throws CoreException;

	public void transform(ICoreManager core, VariantResultModel[] results, Environment[] environments, TransformSettings[] settings, IResultListener listener) throws CoreException;

	/**
	 * Returns the last transformation result of the model, or null.
	 */
	public ITransformResult getLastResult(ID variantModelID);

	public void addTransformationListener(ID id, IModelTransformListener listener);

	public void removeTransformationListener(ID id, IModelTransformListener listener);

	/**
	 * Returns the module configurations the configuration space names for the variant model, or
	 * null when it names none.
	 */
	public IModuleConfigurationItem getModuleConfiguration(IPVVariantModel vdm, ConfigSpace configSpace);

	public IModuleConfigurationItem getModuleConfiguration(PathVariableResolver resolver, ConfigSpace cs);

	public boolean transformSupported();

	/**
	 * Tells whether the core offers transformation.
	 */
	public boolean isTransformationAvailable(ICoreManager core);

	/**
	 * Takes the reply of a transform request (null after a failure) for the listed model IDs.
	 */
	public void handleTransformationResult(List<ID> ids, Node result);
}
