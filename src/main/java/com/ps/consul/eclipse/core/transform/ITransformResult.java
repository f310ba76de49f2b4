package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;

import org.w3c.dom.Node;

/**
 * The result of the transformation of one model, as reported by the core in a "transform" node.
 */
public interface ITransformResult {

	/**
	 * The ID of the transformed model, or null if the core named none.
	 */
	public ID getVdmID();

	/**
	 * True only if the core reported success.
	 */
	public boolean succeeded();

	/**
	 * The "transform" node of the core's reply, with the messages of the transformation.
	 */
	public Node getNode();
}
