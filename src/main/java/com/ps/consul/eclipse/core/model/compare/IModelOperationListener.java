/*
 * A single completion callback that carries a success flag; BaseDiffAction stores it as its
 * performed state.
 */
package com.ps.consul.eclipse.core.model.compare;

public interface IModelOperationListener {

	void performFinished(boolean success);

}
