/*
 * Script node as a content object whose code text is read through the @jsMethod getCode.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IScriptAPI;
import com.ps.jsClass;
import com.ps.jsMethod;

@jsClass
public interface IPVScript extends	
		IScriptAPI,
		IPVContentObject {

	@jsMethod
	public String getCode();
}
