package com.ps.consul.eclipse.core;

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
