/*
 * Subclass of the core ReferenceStore that adds no behaviour; each constructor hands its argument
 * to the matching superclass constructor.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.model.IPVModel;

import java.util.List;

public class ReferenceStore extends com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore {

	public ReferenceStore() {
		super();
	}

	public ReferenceStore(ReferenceStore copy) {
		super(copy);
	}

	public ReferenceStore(com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore copy) {
		super(copy);
	}

	public ReferenceStore(IPVModel[] models) {
		super(models);
	}

	public ReferenceStore(List<IPVModel> models) {
		super(models);
	}

}
