package com.ps.consul.eclipse.core.model;

/**
 * Listener for the changes applied to a model by a sync. startChanging and finishedChanging
 * bracket one sync; pre- and postModelChanged bracket each single change.
 */
public interface IModelChangeListener {

	public void startChanging(IPVModel model);

	public void preModelChanged(IPVModel model, ModelChangedEvent event);

	public void postModelChanged(IPVModel model, ModelChangedEvent event);

	public void finishedChanging(IPVModel model);
}
