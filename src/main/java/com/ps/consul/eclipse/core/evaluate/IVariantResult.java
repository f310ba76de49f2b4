package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.Set;

public interface IVariantResult 
{
	/**
	 * Values returned by getRestrictionResult.
	 */
	public static int RESTRICTION_NOT_EVALUATED = 0;
	public static int RESTRICTION_SUCCEEDED = 1;
	public static int RESTRICTION_FAILED = 2;
	
	public ID getVdmID();
	
	/**
	 * This is a set of IDs of models that were evaluated as
	 * a result of this variant model
	 */
	public Set<ID> getFeatureModelIDs();
	public Set<ID> getFamilyModelIDs();
	
	public boolean getSuccess();
	public boolean isUpToDate();
	
	/**
	 * Takes the concrete VariantResult type, not this interface.
	 */
	public boolean isSameResult(VariantResult comp);
	
	
	public boolean hasConcreteModels();
	
	
	public boolean hasElement(ID uuid);
	
	
	public boolean hasElement(String elementName);
	
	
	public int getRestrictionResult(ID restriction);
	
	
	/**
	 * This method should be used with care, as it does a name
	 * comparison and names maybe is duplicates as part of
	 * an evaluate command.
	 */
	public String getValueForProperty(String elementName, String propertyName);
	
	
	public String getValueForProperty(ID elementID, ID propertyID);
	
	
	public boolean hasValueForProperty(ID elementID, ID propertyID);
	
	
	public boolean hasValueForProperty(String elementName, String propertyName);

	
	public Collection<String> getValueListForProperty(ID elementID, ID propertyID);

	
	public Collection<String> getValueListForProperty(String elementName, String propertyName);

	
	/**
	 * Adds a listener notified when the result has been parsed.
	 */
	public void addResultParseListener(IResultParseListener listener);

	
	/**
	 * This is used by the clients to see if the model for the result is parsed or not.
	 */
	public boolean hasResultModel();

	
	public VariantResultModel getResultModel();
	
}
