package com.ps.consul.eclipse.core.marker;

/**
 * A mark (marker) on a model item, e.g. a problem reported by a core server.
 */
public interface IMark {

	/**
	 * Returns the marker type, e.g. "com.ps.consul.core.problem".
	 */
	public String getMarkerType();

	/**
	 * Returns the user-visible text of the mark.
	 */
	public String getMessage();
}
