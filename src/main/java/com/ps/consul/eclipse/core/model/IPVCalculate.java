/*
 * Calculation node annotated @jsClass, combining the calculate API with description and script
 * container behaviour.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.ICalculateAPI;
import com.ps.jsClass;

@jsClass
public interface IPVCalculate extends
		ICalculateAPI,
		IPVDescriptable,
		IPVScriptContainer
{
}
