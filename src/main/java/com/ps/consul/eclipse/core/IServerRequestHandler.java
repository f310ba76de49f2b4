package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * Handles a request (upcall) the core server sends to the client.
 */
public interface IServerRequestHandler {

    /**
     * Handles the request synchronously.
     * @param request the request command node
     * @return the reply node, or {@code null}
     */
    public Node request(Node request);
}
