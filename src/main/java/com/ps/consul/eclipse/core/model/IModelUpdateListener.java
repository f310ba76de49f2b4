package com.ps.consul.eclipse.core.model;

/**
 * Listener for the update messages sent for a model. A listener may veto the update through the
 * event.
 */
public interface IModelUpdateListener {

	public void doModelUpdate(IPVModel model, ModelUpdateEvent event);
}
