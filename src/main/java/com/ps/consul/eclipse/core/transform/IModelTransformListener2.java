/*
 * Callbacks around one variant model's transform: the pre hook gets the model ID and environment,
 * and the post hook also gets the result.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.xml.ID;

public interface IModelTransformListener2 {

	public void preModelTransform(ID vdmID, Environment environment);
	
	public void postModelTransform(ID vdmID, Environment environment, ITransformResult result);
}
