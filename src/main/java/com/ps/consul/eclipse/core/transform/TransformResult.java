package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * Reads the result of one model from a "transform" node of the core:
 * {@code <transform mid="VDMID" result="success|failure">...</transform>}.
 */
public class TransformResult implements ITransformResult {

	private final Node m_Node;

	public TransformResult(Node transform) {
		m_Node = transform;
	}

	public ID getVdmID() {
		// NodeEx gives "" for a missing attribute, so presence is checked first.
		return NodeEx.hasAttribute(m_Node, "mid") ? new ID(NodeEx.getAttribute(m_Node, "mid")) : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean succeeded() {
		return "success".equals(NodeEx.getAttribute(m_Node, "result")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Node getNode() {
		return m_Node;
	}
}
