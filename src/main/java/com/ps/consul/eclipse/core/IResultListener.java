package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * Receives the reply of a core request. A reply is either a success ({@code <result>} node) or a
 * fault ({@code <fault>} node); sub-results may arrive before it.
 */
public interface IResultListener {

    /**
     * Sets the success node ({@code <result>}) of the request.
     */
    public void setSuccess(Node success);

    /**
     * Sets the fault node ({@code <fault>}) of the request.
     */
    public void setFault(Node fault);

    /**
     * Sets the reply node: a node named "result" is a success, any other node a fault.
     */
    public void setResult(Node result);

    /**
     * Adds a sub-result node that arrived before the final reply.
     */
    public void addSubResult(Node subresult);

    public Node getSuccess();

    public Node getFault();

    /**
     * Returns the success node if there is one, otherwise the fault node.
     */
    public Node getResult();

    public boolean hasSuccess();

    public boolean hasFault();

    public boolean hasResult();
}
