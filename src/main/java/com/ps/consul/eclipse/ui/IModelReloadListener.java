package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.core.model.IPVModel;

/**
 * Listener to receive the model reload notifications. 
 * {@link #reloadModel(IPVModel)} is called after the loaded model is
 * fixed and filled.<br/>
 * The implementation of this interface should update all viewers and editors
 * which depends on the loaded model.
 * 
 */
public interface IModelReloadListener
{
	/** Do the update after the loaded model is fixed and filled.
	 * 
	 * @param model
	 */
	void reloadModel(IPVModel model);
	
	/** Finalizer for the reload listener. 
	 * Here other blocking resources may be released.
	 */
	void finish();
}
