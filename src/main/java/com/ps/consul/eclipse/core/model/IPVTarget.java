/*
 * Relation target as a content object. It exposes the target string, whether it is local, its
 * model and element parts, and whether it points to a given element.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.ITargetAPI;
import com.ps.jsClass;
import com.ps.jsMethod;

@jsClass
public interface IPVTarget extends ITargetAPI, IPVContentObject {

	@jsMethod
	public String getTarget();

	@jsMethod
	public boolean isLocal();

	@jsMethod
	public String getModelPart();

	@jsMethod
	public String getElementPart();

	/**
	 * Returns true, if target points to given element.
	 */
	@jsMethod
	public boolean pointsTo( IPVElement element );
	
}
