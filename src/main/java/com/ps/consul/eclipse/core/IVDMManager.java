package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Gives access to the environment of variant models: their configuration space and the feature
 * and family models they use. Implemented by internal.VDMModelManager.
 */
public interface IVDMManager {

	/**
	 * Feature models first, then family models.
	 */
	public List<IPVModel> getModels(IPVVariantModel vdm) throws CoreException;

	public List<IPVModel> getFamilyModels(IPVVariantModel model) throws CoreException;

	public List<IPVModel> getFeatureModels(IPVVariantModel model) throws CoreException;

	public boolean hasLinks(IPVVariantModel model) throws CoreException;

	public ConfigSpace getConfigSpace(IPVVariantModel model) throws CoreException;

	/**
	 * Does not load; null when the variant model has no environment yet.
	 */
	public ConfigSpace getConfigSpace(ID vdmID);

	public Environment getEnvironment(IPVVariantModel model) throws CoreException;

	public IVariantModelEnvironment getVariantEnvironment(IPVVariantModel model) throws CoreException;

	/**
	 * Does not load; null when the variant model has no environment yet.
	 */
	public IVariantModelEnvironment getVariantEnvironment(ID vdmID);
}
