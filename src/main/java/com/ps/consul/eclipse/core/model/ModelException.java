package com.ps.consul.eclipse.core.model;

/**
 * Thrown when a model state transition is not allowed.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModelException(String msg) {
		super(msg);
	}
}
