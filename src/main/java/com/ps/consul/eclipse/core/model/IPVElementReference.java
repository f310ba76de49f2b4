package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;
import com.ps.jsMethod;

/**
 * An element standing in for another element.
 */
@jsClass
public interface IPVElementReference {

	/**
	 * Returns the referenced element, or null if it cannot be resolved.
	 */
	@jsMethod
	public IPVElement getElement();

	/**
	 * Returns the type of the reference itself, e.g. "ps:subtreeref" or "ps:elementref".
	 */
	@jsMethod
	public String getReferenceType();
}
