package com.ps.consul.eclipse.core;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * A message the core server sends while a request is running:
 * {@code <message rid="RID" type="TYPE">text</message>}.
 */
public class Message {

    private final Node m_Node;

    /**
     * @param msg the message node
     */
    public Message(Node msg) {
        m_Node = msg;
    }

    /**
     * Returns the message node.
     */
    public Node getNode() {
        return m_Node;
    }

    /**
     * Returns the ID of the request the message belongs to, or {@code null}.
     */
    public ID getResultID() {
        if (NodeEx.hasAttribute(m_Node, "rid")) { //$NON-NLS-1$
            return new ID(NodeEx.getAttribute(m_Node, "rid")); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Returns the type attribute of the message, "" if none.
     */
    public String getType() {
        return NodeEx.getAttribute(m_Node, "type"); //$NON-NLS-1$
    }

    /**
     * Returns the message text.
     */
    public String getText() {
        return NodeEx.getContent(m_Node);
    }

    @Override
    public String toString() {
        return getText();
    }
}
