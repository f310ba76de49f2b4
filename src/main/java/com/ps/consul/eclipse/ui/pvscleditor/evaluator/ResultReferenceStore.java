/*
 * Core ReferenceStore built from a model list and a variant result, both passed straight to the
 * superclass.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;

import java.util.List;

public class ResultReferenceStore extends com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore {

	public ResultReferenceStore(List<IPVModel> models, IVariantResult result) {
		super(models, result);
	}
	
}
