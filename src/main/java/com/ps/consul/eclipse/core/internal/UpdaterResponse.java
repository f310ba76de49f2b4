package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.Attachment;
import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.text.MessageFormat;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class for the update handling. Holds the parts of a parsed updater response
 * (results, sub results, messages, request, updates, session ticket and fault).
 */
public class UpdaterResponse {
	
	/** If the result value of updater response is equal this, then we have: 
	 * 		- results 
	 * 		- sub results
	 * 		- messages
	 * 		- request */
	public static String RESULT_UPDATE = "update";
	/** If the result value of updater response is equal this, then the connector has an error. */
	public static String RESULT_FAILED = "failed";
	/** If the result value of updater response is equal this, then the connector sends last updater response. */
	public static String RESULT_FINISH = "finish";
	
	private String m_Return = null;
	private Node m_Results = null;
	private Node m_SubResults = null;
	private Node m_Messages = null;
	private Node m_Request = null;
	private Node m_Fault = null;
	private Node m_Updates = null;
	private Node m_Ticket = null;
	private CoreResult m_CoreResult = null;
	
	private CoreException makeCoreException(int code, String desc)
	{
		String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
		IStatus stat = new Status(IStatus.ERROR, id, code, desc, null);
		return new CoreException(stat);
	}
	
	/**
	 * If a failed UpdaterResponse has no Fault element we throw a CoreException, because
	 * the connector reports an error but the response carries no fault description.
	 * 
	 * @throws CoreException
	 */
	private void faultHandling() throws CoreException
	{
		if( m_Fault == null )
		{
			String desc = Messages.UpdaterResponse_3;
			throw makeCoreException(ICoreErrorTypes.CORE_INVALID_RESPONSE, desc);
		}
	}
	
	/**
	 * The value is parsed and checked before m_CoreResult is set, so a rejected response never
	 * keeps its CoreResult.
	 */
	public UpdaterResponse(CoreResult result) throws CoreException
	{
		this(result.getValue());
		m_CoreResult = result;
	}
	
	/**
	 * Accepts only a "response" element with a "result" attribute whose value is update, finish,
	 * or failed with a fault child. Anything else throws CoreException.
	 */
	public UpdaterResponse(Node response) throws CoreException
	{
		if( response.getNodeName().equals("response") && NodeEx.hasAttribute(response, "result") ) { //$NON-NLS-1$ //$NON-NLS-2$
			this.m_Return = NodeEx.getAttribute(response, "result"); //$NON-NLS-1$

			NodeEx node = new NodeEx(response);
			m_Results = node.find("results"); //$NON-NLS-1$
			m_SubResults = node.find("subresults"); //$NON-NLS-1$
			m_Messages = node.find("messages"); //$NON-NLS-1$
			m_Request = node.find("request"); //$NON-NLS-1$
			m_Updates = node.find("updates"); //$NON-NLS-1$
			m_Ticket = node.find("sessionticket"); //$NON-NLS-1$
			// All children are looked up before the result check, so faultHandling can test
			// m_Fault.
			m_Fault = node.find("fault"); //$NON-NLS-1$
			
			if( m_Return.equals(RESULT_FAILED) )
			{
				faultHandling();
			}
			else if( !m_Return.equals(RESULT_UPDATE) 
					 && !m_Return.equals(RESULT_FINISH) )
			{
				String desc = MessageFormat.format(Messages.UpdaterResponse_13, 
												   m_Return);
				throw makeCoreException(ICoreErrorTypes.CORE_INVALID_RESPONSE, desc);
			}
		}
		else
		{
			String desc = Messages.UpdaterResponse_12;
			throw makeCoreException(ICoreErrorTypes.CORE_INVALID_RESPONSE, desc);
		}
	}
	
	/**
	 * Precondition: hasResults() is true. Without a results element the field is null.
	 */
	public NodeList getResults()
	{
		return m_Results.getChildNodes();
	}
	
	/**
	 * Precondition: hasSubResults() is true.
	 */
	public NodeList getSubResults()
	{
		return m_SubResults.getChildNodes();
	}
	
	/**
	 * Precondition: hasMessages() is true.
	 */
	public NodeList getMessages()
	{
		return m_Messages.getChildNodes();
	}
	
	public Node getRequest()
	{
		return m_Request;
	}
	
	/**
	 * Returns null when the node has no "rid" attribute.
	 */
	public ID getResultID(Node result)
	{
		ID id = null;
		
		if( NodeEx.hasAttribute(result, "rid")) //$NON-NLS-1$
		{
			id = new ID(NodeEx.getAttribute(result, "rid")); //$NON-NLS-1$
		}
		
		return id;
	}
	
	public Node getUpdates()
	{
		return m_Updates;
	}
	
	public Node getFault()
	{
		return m_Fault;
	}
	
	/**
	 * Precondition: hasTicket() is true.
	 */
	public ID getTicket()
	{
		return new ID(NodeEx.getContent(m_Ticket));
	}

	/**
	 * A failed response never reports results, even if a results element is present.
	 */
	public boolean hasResults()
	{
		return (m_Return.equals(RESULT_UPDATE) || m_Return.equals(RESULT_FINISH)) 
					  && m_Results != null 
					  && m_Results.hasChildNodes();
	}
	
	public boolean hasSubResults()
	{
	    return (m_Return.equals(RESULT_UPDATE) || m_Return.equals(RESULT_FINISH)) 
		              && m_SubResults != null 
		              && m_SubResults.hasChildNodes();
	}
	
	public boolean hasMessages()
	{
		return (m_Return.equals(RESULT_UPDATE) || m_Return.equals(RESULT_FINISH)) 
					  && m_Messages != null 
					  && m_Messages.hasChildNodes();
	}
	
	public boolean hasRequest()
	{
		if( m_Request != null )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True only for failed responses. A fault element in an update or finish response is ignored
	 * here, although getFault still returns it.
	 */
	public boolean hasFault()
	{
		if( m_Return.equals(RESULT_FAILED)
			&& m_Fault != null )
		{
			return true;
		}
		return false;
	}
	
	public boolean hasUpdates()
	{
		if( m_Updates != null 
			&& m_Updates.hasChildNodes() )
		{
			return true;
		}
		return false;
	}
	
	public boolean hasTicket()
	{
		if( m_Ticket != null )
		{
			return true;
		}
		return false;
	}
	
	public boolean isFinished()
	{
		return m_Return.equals(RESULT_FINISH);
	}
	
	/**
	 * Looks up the attachment whose Content-ID matches the given result id.
	 */
	public IAttachment getAttachment(ID rid)
	{
		IAttachment attachment = null;
		
		if( m_CoreResult != null
			&& m_CoreResult.hasResponse())
		{
			try {
				for( int i = 0; i < m_CoreResult.getResponse().getPartCount(); i++)
				{
					BodyPart bp = m_CoreResult.getResponse().getBodyPart(i);
					
					// Exact string match, so a content type that carries parameters is skipped.
					if( bp.getContentType().equals("application/consuldata")) { //$NON-NLS-1$
						String[] data = bp.getHeader("Content-ID"); //$NON-NLS-1$
						
						// Only a part with exactly one Content-ID header is considered.
						if( data != null
							&& data.length == 1 
							&& data[0].equals(rid.toString()))
						{
							attachment = new Attachment(bp.getDataHandler());
						}
					}
				}
				
			} catch (IndexOutOfBoundsException e) {
				Logger.log(e);
			} catch (MessagingException e) {
				Logger.log(e);
			}
		}
		
		return attachment;
	}
}
