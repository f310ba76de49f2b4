/*
 * Property of the model API, annotated @jsClass. It holds constants and calculations, and each of
 * them can be listed or looked up by ID through has and get pairs.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IPropertyAPI;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.List;

@jsClass
public interface IPVProperty extends IPropertyAPI, IPVDescriptable {
	
	@jsMethod
	public List<IPVConstant> getConstantList();

	@jsMethod
	public boolean hasConstantWithID( ID id );
	
	@jsMethod
	public IPVConstant getConstantWithID( ID id );

	@jsMethod
	public List<IPVCalculate> getCalculateList();

	@jsMethod
	public boolean hasCalculateWithID( ID id );
	
	@jsMethod
	public IPVCalculate getCalculateWithID( ID id );

}
