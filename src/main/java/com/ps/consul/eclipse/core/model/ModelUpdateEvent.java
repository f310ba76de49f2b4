package com.ps.consul.eclipse.core.model;

import org.w3c.dom.Node;

/**
 * Carries an outgoing command list to the update listeners before it is sent. A listener can veto
 * it; a veto stops the update.
 */
public class ModelUpdateEvent {

	private final Node m_Message;
	private boolean m_Veto = false;
	private boolean m_UserVeto = false;
	private String m_VetoMsg = ""; //$NON-NLS-1$

	public ModelUpdateEvent(Node msg) {
		m_Message = msg;
	}

	/**
	 * Returns the command list to be sent.
	 */
	public Node getMessage() {
		return m_Message;
	}

	/**
	 * Vetoes the update. user tells that the veto came from the user (e.g. a cancelled dialog).
	 */
	public void veto(String msg, boolean user) {
		m_Veto = true;
		m_UserVeto = m_UserVeto || user;
		m_VetoMsg = (msg != null) ? msg : ""; //$NON-NLS-1$
	}

	public boolean getVeto() {
		return m_Veto;
	}

	public boolean getUserVeto() {
		return m_UserVeto;
	}

	public String getVetoMsg() {
		return m_VetoMsg;
	}
}
