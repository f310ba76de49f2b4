package com.ps.consul.eclipse.core.marker;

import com.ps.xml.ID;

import java.util.List;
import java.util.Map;

/**
 * Interface for marker for Consul problems
 */
public interface IProblem extends IMark {

	// ---------------------------------------------------------------------------
	// Constants for severity
	// ---------------------------------------------------------------------------

	public static final String SEVERITY_ERROR = "error";
	/**
	 * The three severity values are plain strings that getSeverity is documented to return;
	 * compare them with equals, not by reference.
	 */
	public static final String SEVERITY_WARNING = "warning";
	public static final String SEVERITY_INFO = "info";

	/**
	 * Returns the severity as one of {@link IProblem#SEVERITY_ERROR}, {@link IProblem#SEVERITY_WARNING} or {@link
	 * IProblem#SEVERITY_INFO}.
	 */
	public String getSeverity();

	/**
	 * Returns the problem code as string.
	 */
	public String getCode();

	/**
	 * Returns the optional ID of the problem element in consul model.
	 */
	public ID getProblemModelID();

	/**
	 * Returns list of source targets
	 */
	public List<String> getSourceTargets();

	/**
	 * Returns list of target targets.
	 */
	public List<String> getTargetTargets();

	/**
	 * Return a map with all marker attributes.
	 */
	public Map<String, String> getData();

	/**
	 * Return a marker attribute by key.
	 */
	public String getData( String key );

}
