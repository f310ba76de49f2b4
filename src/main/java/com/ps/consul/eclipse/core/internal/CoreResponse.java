/*
 * Parses a <response> element from the core server and checks its parts against its result
 * attribute: "success" needs a result element, "failed" a fault element, and "accept" a non-empty
 * rid on the result element, which is then dropped. A missing result attribute or any other value
 * throws a CoreException coded CORE_INVALID_RESPONSE. The has methods gate most parts on that
 * value, and getAttachment searches the MIME parts of the CoreResult the response came from.
 */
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

public class CoreResponse {


    public static String RESULT_SUCCESS = "success";
    public static String RESULT_FAILED =  "failed";
    public static String RESULT_ACCEPT = "accept";

    private String   m_Return    = null;
    private ID       m_Result_ID = null;
    private Node     m_Result    = null;
    private Node     m_SubResults= null;
    private Node     m_Messages = null;
    private Node     m_Fault = null;
    private Node     m_Updates = null;
    private Node     m_Ticket = null;

    private CoreResult m_CoreResult = null;

    /**
     * Wraps the code and text in an ERROR status tagged with this plugin's bundle symbolic name.
     */
    private CoreException makeCoreException(int code, String desc) {
        String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IStatus stat = new Status(IStatus.ERROR, id, code, desc, null);
        return new CoreException(stat);
    }

    private void successHandling() throws CoreException {
        if(m_Result == null) {
            String desc = Messages.CoreResponse_3;
            int code = ICoreErrorTypes.CORE_INVALID_RESPONSE;
            throw makeCoreException(code, desc);
        }
    }

    private void faultHandling() throws CoreException {
        if(m_Fault == null) {
            String desc = Messages.CoreResponse_4;
            int code = ICoreErrorTypes.CORE_INVALID_RESPONSE;
            throw makeCoreException(code, desc);
        }
    }

    private void acceptHandling() throws CoreException {
        // Rejects an accept whose rid is missing or empty.
        if(m_Result_ID == null || m_Result_ID.toString().equals("")) {
            String desc = Messages.CoreResponse_6;
            int code = ICoreErrorTypes.CORE_INVALID_RESPONSE;
            throw makeCoreException(code, desc);
        }
    }

    /**
     * The node is parsed first, so m_CoreResult is set only when parsing succeeds; getAttachment
     * needs it and returns null for responses built from a bare node.
     */
    public CoreResponse(CoreResult result) throws CoreException {
        this(result.getValue());
        m_CoreResult = result;
    }

    public CoreResponse(Node response) throws CoreException {
        if(!response.getNodeName().equals("response") ||
                !NodeEx.hasAttribute(response, "result")) { //$NON-NLS-1$
            String desc = Messages.CoreResponse_14;
            int code = ICoreErrorTypes.CORE_INVALID_RESPONSE;
            throw makeCoreException(code, desc);
        }
        m_Return = NodeEx.getAttribute(response, "result");
        NodeEx node = new NodeEx(response);
        // Every part is looked up whatever the result value; the checks below only demand the part
        // each value needs.
        m_Result = node.find("result");
        m_SubResults = node.find("subresults");
        m_Messages = node.find("messages");
        m_Updates = node.find("updates");
        m_Ticket  = node.find("sessionticket");
        m_Fault = node.find("fault"); //$NON-NLS-1$
        if(m_Return.equals(RESULT_FAILED)) {
            faultHandling();
        }
        else if(m_Return.equals(RESULT_SUCCESS)) {
            successHandling();
        }
        else if(m_Return.equals(RESULT_ACCEPT)) {
            if(NodeEx.hasAttribute(m_Result, "rid")) { //$NON-NLS-1$
                m_Result_ID = new ID(NodeEx.getAttribute(m_Result, "rid")); //$NON-NLS-1$
            }
            // For accept the result element carries only the rid, so it is cleared and hasResult
            // stays false.
            m_Result = null;
            acceptHandling();
        }
        else {
            String desc = MessageFormat.format(
                    Messages.CoreResponse_17,
                    m_Return);
            int code = ICoreErrorTypes.CORE_INVALID_RESPONSE;
            throw makeCoreException(code, desc);
        }
    }

    public Node getResult() {
        return m_Result;
    }

    /**
     * Call only after hasSubResults returns true; the field may be null, which that check covers,
     * and getMessages works the same way with hasMessages.
     */
    public NodeList getSubResults() {
        return m_SubResults.getChildNodes();
    }

    public NodeList getMessages() {
        return m_Messages.getChildNodes();
    }

    public Node getUpdates() {
        return m_Updates;
    }

    public Node getFault() {
        return m_Fault;
    }

    public ID getAcceptID() {
        return m_Result_ID;
    }

    /**
     * Call only when hasTicket is true; the ID is the ticket element's text content.
     */
    public ID getTicket() {
        return new ID(NodeEx.getContent(m_Ticket));
    }

    /**
     * Gated on success, so an accept or failed response reports no result.
     */
    public boolean hasResult() {
        if(m_Return.equals(RESULT_SUCCESS) && m_Result != null) {
            return true;
        }
        return false;
    }
    public boolean hasSubResults() {
        return m_Return.equals(RESULT_SUCCESS) &&
                m_SubResults != null && m_SubResults.hasChildNodes();
    }
    public boolean hasMessages() {
        return m_Return.equals(RESULT_SUCCESS) &&
            m_Messages != null && m_Messages.hasChildNodes();
    }
    /**
     * Unlike the other checks, updates and the ticket are reported for any result value.
     */
    public boolean hasUpdates() {
        if(m_Updates != null && m_Updates.hasChildNodes()) {
            return true;
        }
        return false;
    }
    public boolean hasFault() {
        if(m_Return.equals(RESULT_FAILED) && m_Fault != null) {
            return true;
        }
        return false;
    }
    public boolean hasAcceptID() {
        if(m_Return.equals(RESULT_ACCEPT) && m_Result_ID != null) {
            return true;
        }
        return false;
    }
    public boolean hasTicket() {
        if(m_Ticket != null) {
            return true;
        }
        return false;
    }

    public IAttachment getAttachment() {
        return getAttachment(ID.EMPTY);
    }

    /**
     * Scans every body part of the reply for type application/consuldata with exactly one
     * Content-ID header equal to the rid; a later match replaces an earlier one. Returns null
     * without a CoreResult or response, or when nothing matches; errors while reading parts are
     * logged and the match found so far is returned.
     */
    public IAttachment getAttachment(ID rid) {
        IAttachment dh = null;
        if(m_CoreResult != null && m_CoreResult.hasResponse()) {
            try {
                for(int i = 0; i < m_CoreResult.getResponse().getPartCount(); i++) {
                    BodyPart bp = m_CoreResult.getResponse().getBodyPart(i);
                    if(bp.getContentType().equals("application/consuldata")) {
                        String[] data = bp.getHeader("Content-ID"); //$NON-NLS-1$
                        if(data != null && data.length == 1 && data[0].equals(rid.toString())) {
                            dh = new Attachment(bp.getDataHandler());
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.log(e);
            } catch (MessagingException e) {
                Logger.log(e);
            }
        }
        return dh;
    }
}
