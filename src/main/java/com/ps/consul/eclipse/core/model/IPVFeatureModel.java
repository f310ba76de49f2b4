package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.List;

/**
 * Interface for a feature model.
 */
@jsClass
public interface IPVFeatureModel extends IPVModel {

	/**
	 * Get the feature with the given ID.
	 */
	@jsMethod
	public IPVElement getFeatureWithID( ID id );
	
	/**
	 * Get all features of the model.
	 */
	@jsMethod
	public List<IPVElement> getFeatureList();

}
