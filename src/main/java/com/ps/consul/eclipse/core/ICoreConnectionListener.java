package com.ps.consul.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Is notified about the connection state of a core manager. Listeners with a higher priority are
 * notified first.
 */
public interface ICoreConnectionListener {

    /**
     * Called before a session to the core is opened.
     */
    public void preConnect(ICoreManager cman);

    /**
     * Called after the session has been opened and initialised.
     */
    public void postConnect(ICoreManager cman);

    /**
     * Called before the session is closed.
     */
    public void preDisconnect(ICoreManager cman);

    /**
     * Called after the session has been closed.
     */
    public void postDisconnect(ICoreManager cman);

    /**
     * Called when the connection broke down; the session is already reset.
     */
    public void interrupted(ICoreManager cman, CoreException e);

    /**
     * Returns the priority of this listener; higher values are notified first.
     */
    public int getPriority();

    /**
     * Called before a request is sent.
     * @param cman the core manager
     * @param msg the request envelope
     * @param method the called method, e.g. "modeling"
     */
    public void preRequest(ICoreManager cman, Element msg, String method);

    /**
     * Called after a request has been answered.
     */
    public void postRequest(ICoreManager cman, Element msg, String method);
}
