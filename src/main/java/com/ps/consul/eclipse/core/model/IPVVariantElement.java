package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;
import com.ps.jsMethod;

/*
 * Element of a variant model.
 * This is an Element which has exactly one reference element.
 */
@jsClass
public interface IPVVariantElement extends
		IPVElement
{
	/**
	 * The reference string of the one element this variant element refers to; getElement gives
	 * that element.
	 */
	@jsMethod
	public String getReference();

	@jsMethod
	public IPVElement getElement();

	@jsMethod
	public String getSelector();

	@jsMethod
	public int getSelection();
	
	@jsMethod
	public boolean isSelectionOf( IPVElement element );
	
}
