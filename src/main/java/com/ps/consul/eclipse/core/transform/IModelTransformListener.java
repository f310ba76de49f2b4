package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;

/**
 * Notified before and after a variant model is transformed. The post call also receives the
 * result, which is null when the transformation ended without one.
 */
public interface IModelTransformListener {

	public void preModelTranform(ID vdmID);

	public void postModelTranform(ID vdmID, ITransformResult result);
}
