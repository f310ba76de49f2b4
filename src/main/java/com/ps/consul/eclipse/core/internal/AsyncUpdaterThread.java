/*
 * Runs a background loop that keeps sending "update" requests for one session and dispatches each
 * returned CoreResult, wrapped in UpdaterResponse, as messages, server upcalls, model updates and
 * problems, sub-results and final results. Output is routed by result ID (rid): a listener added
 * with addResultListener gets it directly, and anything arriving first is buffered per rid and
 * replayed when the listener registers. Upcall replies and cancels go out on a second connection
 * from short-lived worker threads, whose results join the queue that run drains. setChild hands
 * the buffered state to a successor, after which this loop stops.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncUpdaterThread extends Thread {

    /**
     * Target of every update call; set once in the constructor.
     */
    private URL m_ServiceUrl = null;
    /**
     * Used only by the run loop for its polling calls.
     */
    private final ICoreConnection m_Connection = new SOAPServerConnection(SOAPServerConnection.NO_TIMEOUT);
    /**
     * Carries upcall replies and cancels from worker threads, so they do not wait behind a polling
     * call, which holds the lock of m_Connection for its whole duration.
     */
    private final ICoreConnection m_ReplyConnection = new SOAPServerConnection(SOAPServerConnection.NO_TIMEOUT);

    /**
     * Listeners waiting for output, keyed by rid; an entry is removed when its final result is
     * delivered here or in addResults.
     */
    private final HashMap<ID, IResultListener> m_ResultListeners = new HashMap<>();
    /**
     * Results, attachments, sub-results and messages that arrived before a listener registered for
     * their rid; addResultListener removes and replays them.
     */
    private final HashMap<ID, Node> m_Results = new HashMap<>();
    private final HashMap<ID, IAttachment> m_Attachments = new HashMap<>();
    private final HashMap<ID, List<ISubResult>> m_SubResults = new HashMap<>();
    private final HashMap<ID, List<Message>> m_Messages = new HashMap<>();
    private final IModelManager m_ModelMan = ConsulCorePlugin.getDefault().getModelManager();
    private CoreManager m_CoreMan = null;
    
    /**
     * Session key sent as the sid of every request built by createRequest.
     */
    private ID m_Sid = null;

    /**
     * Shared document for request and fault nodes; the loop and worker threads reach it only
     * through synchronized methods of this object.
     */
    private DocumentEx m_Doc = new DocumentEx();
    /**
     * Set by createErrorMsg on a communication failure; together with the interrupted flag it
     * makes addResultListener pass the fault to listeners registering later.
     */
    private Node m_Fault = null;
    /**
     * Successor set by setChild; once it is non-null, run stops, and later reply results and
     * buffered items go to it.
     */
    private AsyncUpdaterThread m_Child = null;
    /**
     * Raw CoreResults added by sendRequest from the loop and from worker threads and drained in
     * arrival order by run, hence a synchronized list.
     */
    private List<CoreResult> m_CoreResultList = Collections.synchronizedList(new ArrayList<CoreResult>());

    /**
     * Reads the session key from the manager and creates the shared document; a failure is only
     * logged, leaving the key null or the document not created.
     */
    public AsyncUpdaterThread(CoreManager cman, URL url) {
        super();
        m_CoreMan = cman;
        m_ServiceUrl = url;
        try {
            m_Sid = cman.getSessionKey();
            m_Doc.create();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public synchronized void start() {
        // Registers this thread with ThreadContext before it starts running.
        ThreadContext.newSubThread(this);
        super.start();
    }

    /**
     * Builds an empty "update" element tagged with the session ID; callers add a reply or a cancel
     * to it as needed.
     */
    private synchronized CoreRequest createRequest() {
        Node update = m_Doc.createNode("update");
        CoreRequest req = new CoreRequest(m_Sid, update);
        return req;
    }

    /**
     * Makes a blocking "update" call while holding the connection's lock, so concurrent users of
     * one connection take turns. Results from the reply connection go to the child when one
     * exists, so a reply finishing after setChild is processed by the thread that now owns the
     * session; poll results always stay here.
     */
    private void sendRequest(ICoreConnection connection, CoreRequest request) throws CoreException {
        CoreResult result = null;
        synchronized(connection) {
            result = connection.call2("update", request.getRequest(), m_ServiceUrl);
        }
        AsyncUpdaterThread child = connection==m_ReplyConnection ? getChild() : null;
        if(child!=null) {
            child.m_CoreResultList.add(result);
        } else {
            m_CoreResultList.add(result);
        }
    }

    @Override
    public void run() {
        // Each pass sends one poll, then drains the queue, which may also hold reply and cancel
        // results added by workers meanwhile. Within one response, messages and sub-results are
        // handled before results, so they reach a listener before its final result removes it.
        while(!isInterrupted() && getChild()==null) {
            try {
                sendRequest(m_Connection, createRequest());
                while(!m_CoreResultList.isEmpty()) {
                    CoreResult tmp = m_CoreResultList.remove(0);
                    UpdaterResponse res = new UpdaterResponse(tmp);
                    if(res.hasMessages()) {
                        addMessages(res.getMessages());
                    }
                    if(res.hasRequest()) {
                        handleRequest(res);
                    }
                    if(res.hasUpdates()) {
                        handleUpdatesAndProblems(res);
                    }
                    if(res.hasSubResults()) {
                        addSubResults(res);
                    }
                    if(res.hasResults()) {
                        addResults(res);
                    }
                    if(res.isFinished()) {
                        // server signaled end of updates
                        interrupt();
                    }
                }

            } catch (Exception e) {
                // Listeners get the fault before the interrupt; the interrupt ends the loop and,
                // with m_Fault set, makes addResultListener give the same fault to later
                // listeners.
                signalErrorToListeners(e);
                // something went fundamentally wrong with the communication
                interrupt();
                Logger.log("Error during async message loop.", e);
            }
        }
    }

    /**
     * Splits the children of the updates element by name: "update" nodes go to the model manager
     * in one syncModel call, "problem" nodes to the core manager, other names are ignored. Each
     * half has its own try, so a failure in one is logged and does not stop the other.
     */
    public void handleUpdatesAndProblems(UpdaterResponse response) {
        Vector<Node> upds = new Vector<>();
        Vector<Node> probs = new Vector<>();
        Node updates = response.getUpdates();
        NodeList list = updates.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            Node update = list.item(i);
            if(update.getNodeName().equals("update")) {
                upds.add(update);
            }
            if(update.getNodeName().equals("problem")) {
                probs.add(update);
            }
        }
        if(!upds.isEmpty()) {
            try {
                m_ModelMan.syncModel(upds);
            } catch (Exception e) {
                Logger.log(Messages.AsyncUpdaterThread_2, e);
            }
        }
        if(!probs.isEmpty()) {
            try {
                m_CoreMan.handleProblems(probs.toArray(new Node[probs.size()]));
            } catch (Exception e) {
                Logger.log(Messages.AsyncUpdaterThread_3, e);
            }
        }
    }

    /**
     * Builds one fault node and sets it on every listener still registered; the listeners stay in
     * the map. If building the node fails, the failure is only logged and no listener is told.
     */
    private synchronized void signalErrorToListeners(Exception e) {
        try {
            Node fault = createErrorMsg(e);
            Iterator<IResultListener> idx = m_ResultListeners.values().iterator();
            while(idx.hasNext()) {
                IResultListener l = idx.next();
                l.setFault(fault);
            }
        } catch (ParserConfigurationException e1) {
            Logger.log(e1);
        }
    }

    /**
     * Creates a fault element in the shared document, with a code attribute only for a
     * CoreException and a desc child holding the message; for example a CoreException with status
     * code 5 and message "closed" gives <fault code="5"><desc>closed</desc></fault>. The node is
     * also kept in m_Fault.
     */
    private Node createErrorMsg(Exception e) throws ParserConfigurationException {
        m_Fault = m_Doc.createNode("fault");
        if(e instanceof CoreException) {
            NodeEx.setAttribute(m_Fault, "code", Integer.toString(((CoreException) e).getStatus().getCode()));
        }
        Node desc = m_Doc.createNode("desc");
        NodeEx.setContent(desc, e.getMessage());
        m_Fault.appendChild(desc);
        return m_Fault;
    }

    /**
     * An interrupt that happened without a prior createErrorMsg call, such as after the server
     * reported it had finished, returns false.
     */
    private boolean interruptedByError() {
        if(isInterrupted() && m_Fault!=null) {
            return true;
        }
        return false;
    }

    /**
     * Registers the listener for rid or, if its output is already buffered, replays it at once. An
     * IResultListener2 first learns the rid and a server URL: the local server URL, unless this
     * thread's core manager exists and is not the local one, in which case that manager's URL is
     * used; a CoreException while reading it keeps the local URL.
     */
    public synchronized void addResultListener(ID rid, IResultListener listener) {
        if(listener instanceof IResultListener2) {
            ((IResultListener2) listener).setResultID(rid);
            URL url = ConsulCorePlugin.LOCAL_SERVER_URL;
            try {
                if(m_CoreMan!=null && m_CoreMan != ConsulCorePlugin.getDefault().getLocalCoreManager()) {
                    url = m_CoreMan.getCoreServerUrl();
                }
            } catch (CoreException e) {
            	// Ignore.
            }
            ((IResultListener2) listener).setServerURL(url);
        }

        if(interruptedByError()) {
            // the connection failed. let an later arriving client know about it.
            listener.setFault(m_Fault);
        } else {
            // notify result listener about already arrived subresults, results, messages.
            List<Message> messages = m_Messages.remove(rid);
            if(messages!=null && listener instanceof IResultListener2) {
                for (Message message : messages) {
                    ((IResultListener2) listener).addMessage(message);
                }
            }
            // Sub-results are replayed in arrival order; an IResultListener2 has each one's
            // attachment set just before it, a plain listener gets only the result node.
            List<ISubResult> subresults = m_SubResults.remove(rid);
            if(subresults!=null) {
                for (ISubResult subresult : subresults) {
                    if(listener instanceof IResultListener2) {
                        ((IResultListener2) listener).setAttachment(subresult
                                .getAttachment());
                        ((IResultListener2) listener).addSubResult(subresult);
                    } else {
                        listener.addSubResult(subresult.getResult());
                    }
                }
            }
            // A buffered final result completes the request, so the listener is not registered;
            // the attachment is null when none was stored.
            Node result = m_Results.remove(rid);
            if(result!=null) {
                IAttachment att = m_Attachments.remove(rid);
                if(listener instanceof IResultListener2) {
                    ((IResultListener2) listener).setAttachment(att);
                }
                listener.setResult(result);
            } else {
                // no stored results, so store listener till result arrives.
                m_ResultListeners.put(rid, listener);
            }
        }
    }

    /**
     * Delivers each final result to its listener or buffers it; a result node without a rid
     * attribute is dropped. Nodes are cloned into their own documents before use.
     */
    public synchronized void addResults(UpdaterResponse updresp) {
        NodeList list = updresp.getResults();
        for(int i = 0; i < list.getLength(); i++) {
            Node result = list.item(i);
            result = clone(result);
            ID rid =  null;
            if(NodeEx.hasAttribute(result, "rid")) {
                rid = new ID(NodeEx.getAttribute(result, "rid"));
            } 
            if(rid!=null) {
                // The attachment is looked up under the plain rid, unlike sub-result attachments.
                IAttachment att = updresp.getAttachment(rid);
                // inform the registered listener
                IResultListener rl = m_ResultListeners.remove(rid);
                if(rl!=null) {
                    if(m_Child!=null) {
                        m_Child.removeResultListener(rid);
                    }
                    if(rl instanceof IResultListener2) {
                        ((IResultListener2) rl).setAttachment(att);
                    }
                    rl.setResult(result);
                } else {
                    // no listener, just store result to be delivered later
                    if(m_Child!=null) {
                        // setChild copied the maps only once, so later arrivals are added to the
                        // child as well as kept here.
                        m_Child.storeResultToChild(rid, result, att);
                    }
                    storeResult(rid, result, att);
                }
            }
        }
    }

    private synchronized void removeResultListener(ID rid) {
        m_ResultListeners.remove(rid);
    }

    /**
     * Takes the child's own lock, because storeResult is not synchronized and otherwise runs under
     * its caller's lock.
     */
    private synchronized void storeResultToChild(ID rid, Node result, IAttachment att) {
        storeResult(rid, result, att);
    }

    /**
     * Replaces any earlier result for the same rid; a null attachment leaves an earlier stored
     * attachment in place.
     */
    private void storeResult(ID rid, Node result, IAttachment att) {
        m_Results.put(rid, result);
        if(att!=null) {
            m_Attachments.put(rid, att);
        }
    }

    /**
     * Like addResults, but the listener stays registered, since more sub-results and the final
     * result may follow.
     */
    public synchronized void addSubResults(UpdaterResponse res) {
        NodeList list = res.getSubResults();
        for(int i = 0; i < list.getLength(); i++) {
            Node result = list.item(i);
            result = clone(result);
            ID rid =  null;
            ID subid = null;
            if(NodeEx.hasAttribute(result, "rid")) {
                rid = new ID(NodeEx.getAttribute(result, "rid"));
            }
            if(NodeEx.hasAttribute(result, "subid")) {
                subid = new ID(NodeEx.getAttribute(result, "subid"));
            }
            if(rid!=null) {
                IAttachment attachment = null;
                if(subid!=null) {
                    // Sub-result attachments use a composite content ID, for example rid 7 and
                    // subid 2 give "7/2"; without a subid the attachment stays null.
                    attachment = res.getAttachment(new ID(rid + "/" + subid)); //$NON-NLS-1$
                }
                IResultListener rl = m_ResultListeners.get(rid);
                if(rl!=null) {
                    if(rl instanceof IResultListener2) {
                        ((IResultListener2) rl).setAttachment(attachment);
                        ((IResultListener2) rl).addSubResult(
                                new CoreSubResult(result, attachment));
                    } else {
                        rl.addSubResult(result);
                    }
                } else {
                    // no listener, just store sub result to be delivered later
                    if(m_Child!=null) {
                        m_Child.storeSubResult(rid, result, attachment);
                    }
                    storeSubResult(rid, result, attachment);
                }
            }
        }
    }

    /**
     * Appends to the rid's list, creating it on first use, so replay keeps arrival order.
     */
    private synchronized void storeSubResult(ID rid, Node subresult, IAttachment attachment) {
        List<ISubResult> rl = m_SubResults.get(rid);
        if(rl==null) {
            rl = new ArrayList<>();
            m_SubResults.put(rid, rl);
        }
        rl.add(new CoreSubResult(subresult, attachment));
    }

    /**
     * Messages without a rid are dropped; for a registered plain IResultListener a message is
     * neither delivered nor buffered.
     */
    public synchronized void addMessages(NodeList list) {
        for(int i = 0; i < list.getLength(); i++) {
            Node msg = list.item(i);
            msg = clone(msg);
            Message message = new Message(msg);
            ID rid =  null;
            if(NodeEx.hasAttribute(msg, "rid")) {
                rid = new ID(NodeEx.getAttribute(msg, "rid"));
            }
            if(rid!=null) {
                IResultListener rl = m_ResultListeners.get(rid);
                if(rl!=null) {
                    if(rl instanceof IResultListener2) {
                        ((IResultListener2) rl).addMessage(message);
                    }
                } else {
                    // no listener, just store message to be delivered later
                    if(m_Child!=null) {
                        m_Child.storeMessage(rid, message);
                    }
                    storeMessage(rid, message);
                }
            }
        }
    }

    private synchronized void storeMessage(ID rid, Message message) {
        List<Message> l = m_Messages.get(rid);
        if(l==null) {
            l = new ArrayList<>();
            m_Messages.put(rid, l);
        }
        l.add(message);
    }

    /**
     * The sub-result and message lists are copied, so this thread and the child each hold their
     * own lists. This loop exits at its next getChild check.
     */
    public synchronized void setChild(AsyncUpdaterThread child) {
        m_Child = child;
        // Listener, result and attachment maps are copied entry by entry, so both threads refer to
        // the same listener and node objects.
        child.m_ResultListeners.putAll(m_ResultListeners);
        child.m_Results.putAll(m_Results);
        child.m_Attachments.putAll(m_Attachments);
        for(ID rid : m_SubResults.keySet()) {
            child.m_SubResults.put(rid, new ArrayList<>(m_SubResults.get(rid)));
        }
        for(ID rid : m_Messages.keySet()) {
            child.m_Messages.put(rid, new ArrayList<>(m_Messages.get(rid)));
        }
    }

    /**
     * Synchronized so that run and sendRequest see the child set by setChild from another thread.
     */
    private synchronized AsyncUpdaterThread getChild() {
        return m_Child;
    }

    private void handleRequest(final UpdaterResponse res) {
        // The upcall runs on its own thread so a long handler does not block polling. The result
        // of the reply request joins m_CoreResultList, or the child's list once a child is set.
        Thread worker = new Thread() {
            @Override
            public void run() {
                Node reply = doUpcall(res);
                // The reply travels on a fresh update request, so its result is processed like a
                // poll result.
                CoreRequest cr = createRequest();
                cr.addReply(reply);
                try {
                    sendRequest(m_ReplyConnection, cr);
                } catch (CoreException e) {
                    Logger.log(e);
                }
            }
        };
        // the upcall handler runs in the context (plugin) of the session's owner
        ThreadContext.newSubThread(worker);
        worker.start();
    }

    /**
     * Calls the handler named by the request's handler attribute with the request's first child as
     * command and the attachment stored under the request's rid. The reply element is created in
     * the result's own document so appendChild accepts it; a null result or any Throwable yields
     * an empty <reply/>. The rid and handler attributes are copied onto the reply to pair it with
     * the request.
     */
    private Node doUpcall(UpdaterResponse response) {
        Node req = response.getRequest();
        String rid = NodeEx.getAttribute(req, "rid"); //$NON-NLS-1$
        String handlerID = NodeEx.getAttribute(req, "handler"); //$NON-NLS-1$
        Node command_request = null;
        if(req.hasChildNodes() && req.getFirstChild()!= null) {
            command_request = req.getFirstChild();
        }
        Node reply = NodeEx.fromString("<reply/>"); //$NON-NLS-1$
        Node result = null;
        try {
            IAttachment attachment = response.getAttachment(new ID(rid));
            result = m_CoreMan.upcall(handlerID, command_request,attachment);
            if(result!=null) {
                Document doc = result.getOwnerDocument();
                reply = doc.createElement("reply"); //$NON-NLS-1$
                reply.appendChild(result);
            }
        } catch (Throwable e) {
            reply = NodeEx.fromString("<reply/>"); //$NON-NLS-1$
            Logger.log(Messages.AsyncUpdaterThread_19, e);
        }
        NodeEx.setAttribute(reply, "rid", rid); //$NON-NLS-1$
        NodeEx.setAttribute(reply, "handler", handlerID);  //$NON-NLS-1$
        return reply;
    }

    /**
     * Sends a cancel on the reply connection from a new thread, so the caller never waits for the
     * call. Only an IResultListener2 is handled, since only it carries a result ID; a null ID
     * sends the cancel without a rid attribute.
     */
    public void cancel(IResultListener listener) {
        if (listener instanceof IResultListener2) {
            final ID rid = ((IResultListener2) listener).getResultID();
            Thread worker = new Thread() {
                @Override
                public void run() {
                    try {
                        Node cancel = NodeEx.fromString("<cancel/>"); //$NON-NLS-1$
                        if (rid != null) {
                            NodeEx.setAttribute(cancel, "rid", rid.toString());    //$NON-NLS-1$
                        }
                        CoreRequest cr = createRequest();
                        cr.addCancel(cancel);
                        sendRequest(m_ReplyConnection, cr);
                    } catch (CoreException e) {
                        Logger.log(e);
                    }
                }
            };
            worker.start();
        }
    }

    /**
     * Deep-imports the node into a new document, so stored nodes no longer belong to the
     * response's document; if creating the document fails, the original node is returned.
     */
    private Node clone(Node node) {
        Node result = node;
        DocumentEx doc = new DocumentEx();
        try {
            doc.create();
            result = doc.getDoc().importNode(node, true);
        } catch (ParserConfigurationException e) {
            // Do nothing
        }
        return result;
    }
}
