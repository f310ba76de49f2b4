package com.ps.consul.eclipse.core.model;

/**
 * Transactional life cycle of a model. initialize, save and finalizse start a transition, finish
 * completes it and abort rolls it back. A transition that is not allowed in the current state
 * throws a ModelException.
 */
public interface IModelState {

	/** Created, not initialized yet. */
	public static final int STATE_CREATED = 1;

	/** Initialized and ready for use and changes. */
	public static final int STATE_READY = 2;

	/** Finalized and closed. */
	public static final int STATE_CLOSED = 4;

	/** Being initialized (between initialize and finish). */
	public static final int STATE_INITIALIZING = 8;

	/** A change (sync) is being applied. */
	public static final int STATE_CHANGING = 16;

	/** Being saved (between save and finish). */
	public static final int STATE_SAVING = 32;

	/** Being finalized (between finalizse and finish); listeners detach on it. */
	public static final int STATE_FINALIZING = 64;

	/**
	 * Returns the current state, one of the STATE_ constants.
	 */
	public int getState();

	/**
	 * Completes the running transition.
	 */
	public void finish();

	/**
	 * Starts saving a ready model.
	 */
	public void save() throws ModelException;

	/**
	 * Rolls the running transition back.
	 */
	public void abort();

	/**
	 * Starts finalizing the model.
	 */
	public void finalizse() throws ModelException;

	/**
	 * Returns true if finalizse is allowed in the current state.
	 */
	public boolean finalizeAllowed();

	/**
	 * Returns true if save is allowed in the current state.
	 */
	public boolean saveAllowed();
}
