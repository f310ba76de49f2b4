package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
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
	 * Returns the last transformation result of the model, or null.
	 */
	public ITransformResult getLastResult(ID variantModelID);

	/**
	 * Tells whether the core offers transformation.
	 */
	public boolean isTransformationAvailable(ICoreManager core);

	/**
	 * Takes the reply of a transform request (null after a failure) for the listed model IDs.
	 */
	public void handleTransformationResult(List<ID> ids, Node result);
}
