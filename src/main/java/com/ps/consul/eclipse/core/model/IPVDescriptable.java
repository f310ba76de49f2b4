package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IDescriptableAPI;
import com.ps.jsMethod;

/**
 * Interface of Descriptable API
 */

public interface IPVDescriptable extends
	IDescriptableAPI,
	IPVIdentifiable
{
	/**
	 * Returns default plain text.
	 * This is the real text.
	 */
	@jsMethod
	public String getText();
	
	/**
	 * Returns plain text in the given language.
	 */
	@jsMethod
	public String getText( String lang );
	
	/**
	 * Returns the default human readable short description of
	 * the given type with fallback to name.
	 */
	@jsMethod
	public String getDesc( String type );
	
	/**
	 * Returns the human readable short description of
	 * the given type in the given language with fallback to name.
	 */
	@jsMethod
	public String getDesc( String type, String lang );
}
