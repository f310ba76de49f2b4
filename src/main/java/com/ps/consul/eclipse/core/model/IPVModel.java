package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.internal.model.gen.api.IConsulModelAPI;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * ConsulModel API.
 */
@jsClass
public interface IPVModel extends IConsulModelAPI, IPVDescriptable, IPVPropertyContainer, IModelState, IPVDepot {

	/**
	 * Has root element?
	 */
	@jsMethod
	public boolean hasRoot();

	/**
	 * Return root ID or null.
	 */
	@jsMethod
	public ID getRootID();
	
	/**
	 * Return root element or null.
	 */
	@jsMethod
	public IPVElement getRoot();

	/**
	 * Returns model name
	 */
	@jsMethod
	public String getName();

	/**
	 * Returns mime type.
	 */
	@jsMethod
	public String getMimeType();

	/**
	 * Return true, if list of restriction sets is not empty.
	 */
	@jsMethod
	public boolean hasRestrictionSetList();

	/**
	 * Get list of restriction sets.
	 * Returns list of sets.
	 */
	@jsMethod
	public List<IPVRestSet> getRestrictionSetList();

	/**
	 * Return true, restriction set with given ID exists.
	 */
	@jsMethod
	public boolean hasRestrictionSetWithID( ID id );

	/**
	 * Get restriction set with given ID.
	 * Returns set or null.
	 */
	@jsMethod
	public IPVRestSet getRestrictionSetWithID( ID id );

	/**
	 * Return true, if list of constraint sets is not empty.
	 */
	@jsMethod
	public boolean hasConstraintSetList();

	/**
	 * Get list of constraint sets.
	 * Returns list of sets.
	 */
	@jsMethod
	public List<IPVRestSet> getConstraintSetList();

	/**
	 * Return true, constraint set with given ID exists.
	 */
	@jsMethod
	public boolean hasConstraintSetWithID( ID id );

	/**
	 * Get constraint set with given ID.
	 * Returns set or null.
	 */
	@jsMethod
	public IPVRestSet getConstraintSetWithID( ID id );

	// ---------------------------------------------------------------------------
	// Manager interface
	// ---------------------------------------------------------------------------

	public IModelManager getManager();

	public ICoreManager getCoreManager();

	// ---------------------------------------------------------------------------
	// Listener stuff
	// ---------------------------------------------------------------------------

	/**
	 * Adds a model change listener to the model.
	 */
	public void addChangeListener( IModelChangeListener listener );

	/**
	 * Remove a model change listener from the model.
	 */
	public void removeChangeListener( IModelChangeListener listener );

	/**
	 * Add a model state listener to the model.
	 */
	public void addStateListener( IModelStateListener listener );

	/**
	 * Remove a model state listener from the model.
	 */
	public void removeStateListener( IModelStateListener listener );

	/**
	 * Add a model update listener to the model.
	 */
	public void addUpdateListener( IModelUpdateListener listener );

	/**
	 * Remove a model update listener from the model.
	 */
	public void removeUpdateListener( IModelUpdateListener listener );

	/**
	 * Add a model undoredo listener to the model.
	 */
	public void addUndoRedoListener( IModelUndoRedoListener listener );

	/**
	 * Remove a model undoredo listener from the model.
	 */
	public void removeUndoRedoListener( IModelUndoRedoListener listener );
	
	// ---------------------------------------------------------------------------
	// Update and Sync stuff
	// ---------------------------------------------------------------------------

	/**
	 * Calculate update for model.
	 * Returns UpdateModel node
	 */
	public Node update( Node root ) throws CoreException;

	/**
	 * Calculate update for model.
	 */
	public void update( Node root, IResultListener listener ) throws CoreException;

	/**
	 * Calc sync for model.
	 */
	public void sync( Collection<Node> nlist );
	
	// ---------------------------------------------------------------------------
	// Model state stuff
	// ---------------------------------------------------------------------------
	
	public boolean isChanged();
	
	/**
	 * isChanged, getUndoCount and getRedoCount report the model's editing state.
	 */
	public int getUndoCount();
	
	public int getRedoCount();

	// ---------------------------------------------------------------------------
	// Type model stuff
	// ---------------------------------------------------------------------------

	public TypeModel getTypeModel();
	
}
