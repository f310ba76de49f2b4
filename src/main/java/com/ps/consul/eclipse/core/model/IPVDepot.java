package com.ps.consul.eclipse.core.model;

import com.ps.jsMethod;
import com.ps.xml.ID;

/**
 * Interface for ConsulModel related classes.
 */
   
public interface IPVDepot {

	/**
	 * Get the ID of the model
	 */
	@jsMethod
	public ID getID();
	
	/**
	 * Get the desc with the given ID.
	 */
	@jsMethod
	public IPVDesc getDescWithID( ID id );

	/**
	 * Get the property with the given ID.
	 */
	@jsMethod
	public IPVProperty getPropertyWithID( ID id );

	/**
	 * Get the rest set with the given ID.
	 */
	@jsMethod
	public IPVRestSet getRestSetWithID( ID id );
	
	/**
	 * Get the element with the given ID.
	 */
	@jsMethod
	public IPVElement getElementWithID( ID id );

}
