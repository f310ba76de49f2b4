/*
 * Property inherited from another container, linking back to that container and to the original
 * property.
 */
package com.ps.consul.eclipse.core.model;

public interface IPVInheritedProperty extends IPVProperty {

	public IPVPropertyContainer getInheritedParentContainer();

	public IPVProperty getOriginal();

}
