package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.ID;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * One client-side connection (session) to one core server, a local server process or a remote
 * URL. All requests to the server go through it. The request methods return the {@code <result>}
 * node of the reply or deliver it to an {@link IResultListener}.
 */
public interface ICoreManager {

    /**
     * Sends a session-level command (method "session").
     */
    public Node requestSession(Node node) throws CoreException;

    /**
     * Sends a modeling command synchronously.
     */
    public Node requestModeling(Node node) throws CoreException;

    /**
     * Sends a modeling command; the reply goes to the listener.
     */
    public void requestModeling(Node node, IResultListener listener) throws CoreException;

    /**
     * Sends an evaluation command; the reply goes to the listener.
     */
    public void requestEvaluate(Node node, IResultListener listener) throws CoreException;

    /**
     * Sends a transformation command; the reply goes to the listener.
     */
    public void requestTransform(Node node, IResultListener listener) throws CoreException;

    /**
     * Returns the session key; opens the session first if there is none.
     */
    public ID getSessionKey() throws CoreException;

    /**
     * Returns whether a session is open.
     */
    public boolean isConnected();

    /**
     * Closes the session.
     */
    public void disconnect() throws CoreException;

    /**
     * Registers the login handler for a login type offered by servers.
     */
    public void registerLoginHandler(String type, ILoginHandler handler);

    /**
     * Registers the handler of a user interaction action.
     */
    public void registerUserInteractionHandler(String action, IUserInteractionHandler handler);

    /**
     * Registers the handler for server requests (upcalls) with the handler ID.
     */
    public void registerServerRequestHandler(String id, IServerRequestHandler handler);

    public void addProblemListener(IProblemListener listener);

    public void removeProblemListener(IProblemListener listener);

    /**
     * Returns the type model of the server, extended by the registered type model extensions.
     */
    public TypeModel getTypeModel();
}
