/*
 * Pairs a sub-session result node with an optional attachment, both fixed at construction and
 * returned unchanged by the getters.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ISubResult;

import org.w3c.dom.Node;

/**
 *	Holds the result of a sub session and optionally the attachment
 */
public class CoreSubResult implements ISubResult {
	private Node m_Result = null;
	private IAttachment m_Attachment = null;
	
	public CoreSubResult(Node result, IAttachment attachment) {
		m_Result = result;
		m_Attachment = attachment;
	}
	
	public Node getResult() {
		return m_Result;
	}
	public IAttachment getAttachment() {
		return m_Attachment;
	}
	/**
	 * True only when the constructor received a non-null attachment, so callers can check this
	 * before using getAttachment.
	 */
	public boolean hasAttachment() {
		if (m_Attachment != null)
			return true;
		return false;
	}
}
