package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.List;

/**
 * Interface for a variant model
 */
@jsClass
public interface IPVVariantModel extends IPVModel {

	// ---------------------------------------------------------------------------
	// Selection methods
	// ---------------------------------------------------------------------------
	
	/**
	 * Returns selection with the given ID (if exists)
	 */
	@jsMethod
	public IPVVariantElement getSelectionWithID( ID id );
	
	/**
	 * Gets the list of selections.
	 * 
	 * @return list of selections
	 */
	@jsMethod
	public List<IPVVariantElement> getSelectionList();

	/**
	 * Get the reference of given selection.
	 */
	@jsMethod
	public IPVElement getReferenceOfSelection( ID id );
	
	/**
	 * Selections can be looked up by reference element or by reference string, each with a has and
	 * a get form.
	 */
	@jsMethod
	public boolean hasSelectionOfReference( IPVElement element );
	
	@jsMethod
	public IPVVariantElement getSelectionOfReference( IPVElement element );

	@jsMethod
	public boolean hasSelectionOfReference( String reference );
	
	@jsMethod
	public IPVVariantElement getSelectionOfReference( String reference );

	// ---------------------------------------------------------------------------
	// Selection state by ID
	// ---------------------------------------------------------------------------
	
	@jsMethod
	public boolean isSelected( ID id );

	/**
	 * Selection state can be queried by ID, by element or by reference, each through isSelected,
	 * getSelection and getState.
	 */
	@jsMethod
	public int getSelection( ID id);
	
	@jsMethod
	public VariantElementState getState( ID id );

	// ---------------------------------------------------------------------------
	// Selection state by element
	// ---------------------------------------------------------------------------
	
	@jsMethod
	public boolean isSelected( IPVElement element );

	@jsMethod
	public int getSelection( IPVElement element);

	@jsMethod
	public VariantElementState getState( IPVElement element );

	// ---------------------------------------------------------------------------
	// Selection state by reference
	// ---------------------------------------------------------------------------
	
	@jsMethod
	public boolean isSelected( String reference );

	/**
	 * Gets the selected value.
	 */
	@jsMethod
	public int getSelection( String reference );

	@jsMethod
	public VariantElementState getState( String reference );

	/**
	 * Set a preview state.
	 */
	public void setTempVariantState( IPVElement element, VariantElementState state );

	/**
	 * Unset preview state.
	 */
	public void unsetTempVariantState( IPVElement element );

}
