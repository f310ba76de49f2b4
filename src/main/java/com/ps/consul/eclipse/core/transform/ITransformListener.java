package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;

/**
 * Adds notifications that bracket a whole transform run over several variant models.
 */
public interface ITransformListener extends IModelTransformListener {

	/**
	 * Signals the CONSUL transform is about to begin.
	 * 
	 * @param vdmIDs all ids of vdm that will be transformed
	 */
	void beginTransform(ID[] vdmIDs);
	
	/**
	 * Signals that the CONSUL transform is finished.
	 * 
	 * @param vdmIDs a list of all ids that were transformed
	 * @param results a list of all results correspondent to the vdmIDs (parameter)
	 */
	void endTransform(ID[] vdmIDs, ITransformResult[] results);
	
}
