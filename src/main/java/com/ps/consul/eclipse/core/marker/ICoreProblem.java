package com.ps.consul.eclipse.core.marker;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.util.List;

/**
 * A problem of a model reported by the core (or by the evaluator), with the model, element and
 * attribute it relates to.
 */
public interface ICoreProblem extends IProblem {

	/**
	 * Returns the ID of the attribute (property) the problem is about, or {@code null}.
	 */
	public ID getAttributeID();

	/**
	 * Returns the ID of the element the problem is about, or {@code null}.
	 */
	public ID getElementID();

	/**
	 * Returns an additional info of the problem, e.g. "constraintid", or {@code null}.
	 */
	public String getInfo(String key);

	/**
	 * Returns the model the problem belongs to, or {@code null} if it is not known.
	 */
	public IPVModel getProblemModel();

	/**
	 * Returns the element the problem is about, or {@code null} if it is not known.
	 */
	public IPVElement getRelatedElement();

	/**
	 * Returns the IDs of the values (attributes) the problem is about; the list may be changed.
	 */
	public List<ID> getValueIDs();
}
