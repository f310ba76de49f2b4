package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * Result of a login through an {@link ILoginHandler}: result code (0 = failed, 1 = ok), the
 * {@code <result>} node of the sessionopen reply and an optional failure message.
 */
public class LoginResult {

    private int    m_Result     = 0;
    private Node   m_ResultNode = null;
    private String m_Message    = null;

    /**
     * A failed login without reply and message.
     */
    public LoginResult() {
        this(0, null, null);
    }

    /**
     * @param result the result code (0 = failed, 1 = ok)
     * @param resultNode the reply node of the sessionopen request
     */
    public LoginResult(int result, Node resultNode) {
        this(result, resultNode, null);
    }

    /**
     * @param result the result code (0 = failed, 1 = ok)
     * @param resultNode the reply node of the sessionopen request
     * @param message the failure text, may be {@code null}
     */
    public LoginResult(int result, Node resultNode, String message) {
        m_Result = result;
        m_ResultNode = resultNode;
        m_Message = message;
    }

    public int getResult() {
        return m_Result;
    }

    public Node getResultNode() {
        return m_ResultNode;
    }

    public boolean hasMessage() {
        return m_Message != null;
    }

    public String getMessage() {
        return m_Message;
    }

    /**
     * Takes the code, node and message of the other result when it succeeded or when this result
     * has nothing yet; a message of a failed result is kept when no newer one is given.
     * @param other the result to merge, may be {@code null}
     */
    public void merge(LoginResult other) {
        if (other == null) {
            return;
        }
        if (other.getResult() != 0 || (m_Result == 0 && m_ResultNode == null)) {
            m_Result = other.getResult();
            m_ResultNode = other.getResultNode();
        }
        if (other.hasMessage()) {
            m_Message = other.getMessage();
        }
    }
}
