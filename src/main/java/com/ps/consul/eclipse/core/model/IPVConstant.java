/*
 * Constant node annotated @jsClass, a content object whose value is read through the @jsMethod
 * getValue.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IConstantAPI;
import com.ps.jsClass;
import com.ps.jsMethod;

@jsClass
public interface IPVConstant extends
		IConstantAPI,
		IPVContentObject
{
	
	@jsMethod
	public String getValue();
	
}
