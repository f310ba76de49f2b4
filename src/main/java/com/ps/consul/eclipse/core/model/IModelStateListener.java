package com.ps.consul.eclipse.core.model;

/**
 * Listener for the state changes of a model (see IModelState).
 */
public interface IModelStateListener {

	public void stateChanged(IPVModel model, int oldState, int newState);
}
