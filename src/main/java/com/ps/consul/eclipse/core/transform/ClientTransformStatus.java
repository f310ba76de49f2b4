package com.ps.consul.eclipse.core.transform;

import com.ps.jsClass;
import com.ps.jsField;
import com.ps.jsMethod;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/**
 * 
 * Encapsulation of a transformation status.
 * 
 * 
 */
@jsClass
public class ClientTransformStatus {

	// node names we use
	private static final String RESULT_NODE_NAME = "result"; //$NON-NLS-1$
	private static final String MESSAGE_NODE_NAME = "message"; //$NON-NLS-1$
	// attribute names we use
	private static final String STATUS_ATTR_NAME = "status"; //$NON-NLS-1$

	/**
	 * Everything is fine
	 */
	@jsField
	public static final String OK = "ok"; //$NON-NLS-1$
	
	/**
	 * A (warning) error
	 */
	@jsField
	public static final String ERROR = "error"; //$NON-NLS-1$
	
	/**
	 * Fatal error, transformation cannot continue
	 */
	@jsField
	public static final String FATAL = "fatal"; //$NON-NLS-1$

	/**
	 * Shared, unmodifiable OK status.
	 */
	public static final ClientTransformStatus STATUS_OK = new ClientTransformStatus(OK,"") { //$NON-NLS-1$
		
		// STATUS_OK is shared by every module and handler, so its setters throw to keep one caller
		// from changing the status all others return.
		@Override
		public void setStatus(String status) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void setMessage(String message) {
			throw new UnsupportedOperationException();
		}
	};
	
	private String m_Status = null;
	private String m_Message = null;

	/**
	 * Create a new default and successful status.
	 * 
	 */
	public ClientTransformStatus() {
		// The default is OK with an empty message and, unlike STATUS_OK, can be changed.
		this(OK,""); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @param status The status
	 * @param message The status message
	 * 
	 */
	public ClientTransformStatus(String status, String message) {
		m_Status = status;
		m_Message = message;
	}
	
	/**
	 * 
	 * @return The status string
	 * 
	 */
	@jsMethod
	public String getStatus() {
		return m_Status;
	}
	
	/**
	 * 
	 * @param status The status string
	 * 
	 */
	@jsMethod
	public void setStatus(String status) {
		m_Status = status;
	}
	
	/**
	 * 
	 * @return The status message
	 * 
	 */
	@jsMethod
	public String getMessage() {
		return m_Message;
	}
	
	/**
	 * 
	 * @param message The message
	 * 
	 */
	@jsMethod
	public void setMessage(String message) {
		m_Message = message;
	}
	
	/**
	 * 
	 * @return The status as XML
	 * 
	 */
	public Node toXML() {
		Node result = null;
		
		try {
			final DocumentEx doc = new DocumentEx();
			doc.create();

			result = doc.createNode(RESULT_NODE_NAME);
			NodeEx.setAttribute(result,STATUS_ATTR_NAME,m_Status);
			
			// The status attribute is always written. A message child is added only for a
			// non-empty message.
			if (m_Message != null && !"".equals(m_Message)) { //$NON-NLS-1$
				Node msg = doc.createNode(MESSAGE_NODE_NAME);
				NodeEx.setContent(msg,m_Message);
				result.appendChild(msg);
			}
		} catch (ParserConfigurationException e) {
			// On a parser configuration failure this is only logged, so toXML returns null.
			Logger.log(e);
		}
		
		return result;
	}
	
	  
}
