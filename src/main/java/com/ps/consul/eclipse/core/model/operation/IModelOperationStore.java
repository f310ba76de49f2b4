/*
 * Contract for making a ModelOperation bound to a given model and for accepting one through
 * setModelOperation.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVModel;

public interface IModelOperationStore {

	public ModelOperation createOperation(IPVModel m);

	void setModelOperation(ModelOperation op);

}
