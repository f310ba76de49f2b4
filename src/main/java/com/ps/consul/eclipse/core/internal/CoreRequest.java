package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.xml.ID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The envelope of a request to the core server, in a document of its own:
 * {@code <request sid="SESSIONID">COMMAND</request>}. Requests sent before a session exists carry
 * no sid. Requests of the updater may carry {@code <reply rid handler>...</reply>} and
 * {@code <cancel rid/>} children after the command.
 */
public class CoreRequest {

    private final Element m_Request;

    /**
     * A request without session.
     * @param node the command node, may be {@code null}
     */
    public CoreRequest(Node node) {
        this(null, node);
    }

    /**
     * A request of the session.
     * @param sid the session id, may be {@code null}
     * @param node the command node, may be {@code null}
     */
    public CoreRequest(ID sid, Node node) {
        Document doc = Modeling.createDocument();
        m_Request = doc.createElement("request"); //$NON-NLS-1$
        doc.appendChild(m_Request);
        if (sid != null) {
            m_Request.setAttribute("sid", sid.toString()); //$NON-NLS-1$
        }
        add(node);
    }

    /**
     * Returns the request element.
     */
    public Element getRequest() {
        return m_Request;
    }

    /**
     * Adds the reply to a server request (upcall).
     */
    public void addReply(Node reply) {
        add(reply);
    }

    /**
     * Adds a cancel command.
     */
    public void addCancel(Node cancel) {
        add(cancel);
    }

    private void add(Node node) {
        if (node != null) {
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                node = ((Document)node).getDocumentElement();
            }
            m_Request.appendChild(m_Request.getOwnerDocument().importNode(node, true));
        }
    }
}
