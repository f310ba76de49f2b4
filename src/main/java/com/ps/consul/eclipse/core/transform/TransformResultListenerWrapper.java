package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.ITransformManager;
import com.ps.consul.eclipse.core.Message;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Wraps a result listener so that transform results reach the transform manager along with the
 * IDs of the models being transformed, and then forwards every call to the wrapped listener.
 * Features of IResultListener2 fall back to defaults when the wrapped listener only implements
 * IResultListener: empty ID, null URL, empty lists, null attachment and false.
 */
public class TransformResultListenerWrapper implements IResultListener2 {

	private ITransformManager m_Manager = null;

	private List<ID> m_IDs = null;

	private IResultListener m_Listener = null;

	public TransformResultListenerWrapper(ITransformManager manager, IResultListener listener, List<ID> vdmIDs) {
		m_Manager = manager;
		m_Listener = listener;
		// The manager removes handled IDs from this list, so it gets its own copy.
		m_IDs = new ArrayList<ID>(vdmIDs);
	}

	private void handleResult(Node result) {
		m_Manager.handleTransformationResult(m_IDs, result);
	}

	public void setSuccess(Node success) {
		if (!m_Listener.hasResult()) {
			handleResult(success);
		}
		m_Listener.setSuccess(success);
	}

	/**
	 * A fault ends the transformation of all models still waiting without a result.
	 */
	public void setFault(Node fault) {
		if (!m_Listener.hasResult()) {
			handleResult(null);
		}
		m_Listener.setFault(fault);
	}

	/**
	 * Only a node named "result" is passed on as a result; any other node counts as a fault.
	 */
	public void setResult(Node result) {
		if (!m_Listener.hasResult()) {
			if ("result".equals(NodeEx.getName(result))) { //$NON-NLS-1$
				handleResult(result);
			} else {
				handleResult(null);
			}
		}
		m_Listener.setResult(result);
	}

	public void addSubResult(Node subresult) {
		handleResult(subresult);
		m_Listener.addSubResult(subresult);
	}

	public void addSubResult(ISubResult subresult) {
		handleResult(subresult.getResult());
		if (m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).addSubResult(subresult);
		} else {
			m_Listener.addSubResult(subresult.getResult());
		}
	}

	public Node getSuccess() {
		return m_Listener.getSuccess();
	}

	public Node getFault() {
		return m_Listener.getFault();
	}

	public Node getResult() {
		return m_Listener.getResult();
	}

	public boolean hasSuccess() {
		return m_Listener.hasSuccess();
	}

	public boolean hasFault() {
		return m_Listener.hasFault();
	}

	public boolean hasResult() {
		return m_Listener.hasResult();
	}

	public ID getResultID() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).getResultID();
		}
		return ID.EMPTY;
	}

	public void setResultID(ID rid) {
		if (m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).setResultID(rid);
		}
	}

	public URL getServerURL() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).getServerURL();
		}
		return null;
	}

	public void setServerURL(URL url) {
		if (m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).setServerURL(url);
		}
	}

	public List<Node> getSubResults() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).getSubResults();
		}
		return Collections.emptyList();
	}

	public List<Message> getMessages() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).getMessages();
		}
		return Collections.emptyList();
	}

	public void addMessage(Message message) {
		if (m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).addMessage(message);
		}
	}

	public void setAttachment(IAttachment handler) {
		if (m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).setAttachment(handler);
		}
	}

	public boolean hasAttachment() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).hasAttachment();
		}
		return false;
	}

	public IAttachment getAttachment() {
		if (m_Listener instanceof IResultListener2) {
			return ((IResultListener2)m_Listener).getAttachment();
		}
		return null;
	}
}
