/*
 * Keeps one session with a core server and sends modeling, evaluation, transformation and session
 * requests to it. The server URL comes from the session info, a running local server or the
 * configured URL; failing all three, a local server is started and version-checked. getSessionKey
 * opens the session lazily on first use. It logs in through handlers from the extension registry,
 * then reads the session id and server info, sets initial properties and may switch to the
 * asynchronous update mode. Each response is split into model updates, problems, sub-results,
 * messages and a final result, fault or accept ID. An accept ID hands the listener to an
 * AsyncUpdaterThread. Handler maps and connection listeners are static, so every CoreManager
 * instance shares them; a failed call resets the session state through fireInterrupted.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.IServerRequestHandler;
import com.ps.consul.eclipse.core.IServerRequestHandler2;
import com.ps.consul.eclipse.core.IUserInteractionHandler;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.PriorityListenerList;
import com.ps.consul.eclipse.core.internal.marker.CoreProblem;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.object.SemaphoreBlockedList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of {@link ICoreManager ICoreManager}. 
 */
public class CoreManager implements ICoreManager {
    
    /**
     * Operation labels passed to generateUnsupportedCoreException, which matches them by substring
     * to choose a localized operation name when the local server is running.
     */
    private static final String MODELING_OPERATION = "modeling";
    private static final String EVALUATION_OPERATION = "evaluation";
    private static final String TRANSFORMATION_OPERATION = "transformation";
    
    /**
     * Extension point ids, each looked up under the symbolic name of the core plugin's bundle.
     */
    private final static String EXTPOINT_LOGIN_HANDLERS = "LoginHandlers";
    private final static String EXTPOINT_SERVER_REQUEST_HANDLERS = "ServerRequestHandlers";
    private final static String EXTPOINT_TYPE_MODEL = "TypeModel";
    
    /**
     * Guards opening the session in getSessionKey and clearing it in resetInternalData, so
     * concurrent callers wait and then all receive the same key.
     */
    private Object m_SessionKeyLock = new Object();
    /**
     * Null while no session is open; isConnected tests only this field, and requestSession sends
     * its requests without a key while it is null.
     */
    private ID m_SessionKey = null;
    private ICoreConnection m_Connection = null;
    /**
     * Current updater thread; getUpdater replaces it when it is dead, interrupted, or blocked, and
     * closeAsynchronousChannel sets it to null.
     */
    private AsyncUpdaterThread m_Updater = null;
    /**
     * Either "synchronous" or "asynchronous"; only openAsynchronousChannel and
     * closeAsynchronousChannel switch it, and requestCancel needs the asynchronous value.
     */
    private String m_UpdateMode = "synchronous";
    private Object m_UpdaterLock = new Object();
    private ProblemHandler m_ProblemHandler = null;
    /**
     * Built once by getTypeModel under m_TypeModelLock and kept for the manager's lifetime.
     */
    private TypeModel m_TypeModel = null;
    private Object m_TypeModelLock = new Object();
    /**
     * The url of the core server to use. If it is {@code null}, a local server
     * is started.
     */
    private URL m_CoreUrl = null;

    
    /**
     * Static maps, so handlers are shared by all instances: login handlers keyed by auth type,
     * server request handlers by handler id, user interaction handlers by action name.
     */
    private static HashMap<String, ILoginHandler> m_LoginHandlers = new HashMap<String, ILoginHandler>();
    private static HashMap<String, IServerRequestHandler> m_ServerHandlers = new HashMap<String, IServerRequestHandler>();
    private static HashMap<String, IUserInteractionHandler> m_UserHandlers = new HashMap<String, IUserInteractionHandler>();
    
    /**
     * Static list notified on connect, disconnect and interruption; listeners that throw are
     * removed by the fire methods.
     */
    private static PriorityListenerList<ICoreConnectionListener> m_ConnectionListeners = new PriorityListenerList<ICoreConnectionListener>();

    
    /**
     * Local server started by getCoreServerUrl when no other URL is known; resetInternalData stops
     * it.
     */
    private final LocalCoreServer m_LocalServer = new LocalCoreServer();
    
    /**
     * Session info describes the server the session runs on; update info describes the
     * asynchronous update channel. Both start with the constructor URL and are rebuilt by
     * resetInternalData.
     */
    private ServerInformation m_SessionInfo = null;
    private ServerInformation m_UpdateInfo = null;
    /**
     * Cache of server properties.
     */
    private final HashMap<String, Boolean>  m_ServerPropertyCache = new HashMap<String, Boolean>();
    
    
    
    /**
     * Returns the userhandler for the specified 'action'.
     * @param action The action for which the userhandler should be looked up.
     * @return The userhandler for the 'action'.
     */
    public static IUserInteractionHandler getUserInteractionHandler(String action){
        // Plain map lookup, so the result is null when no handler was registered for the action.
        return m_UserHandlers.get(action);
    }
    
    
    /**
     * Default constructor.
     * @param url {@code URL} the url of the core server to use. It may be {@code null},
     * in which case a local server is started.
     */
    public CoreManager(URL url){
        // A null URL is kept as null; getCoreServerUrl then starts the local server on demand.
        m_CoreUrl = url;
        
        m_SessionInfo = new ServerInformation(url);
        m_UpdateInfo = new ServerInformation(url);
    }
    
    /**
     * Created lazily on first use; the only caller is the synchronized callMethod.
     */
    private final ICoreConnection getConnection(){
        if (m_Connection == null){
            m_Connection = new SOAPServerConnection();
        }
        return m_Connection;
    }
    
    /**
     * Resolution order: URL of a valid session info, then a running local server, then the
     * configured URL. Only when all are missing is the local server started. Example: constructed
     * with null and never connected, the first call starts the local server and returns its URL.
     * If the server does not come up, the result is null.
     */
    public final URL getCoreServerUrl() throws CoreException{
		URL res = null;
		if(m_SessionInfo.isValid()) {
			res = m_SessionInfo.getUrl();
		}else {
			if(m_LocalServer.isRunning()) {
				res = m_LocalServer.getInfo().getUrl();
			}else {
				if(m_CoreUrl != null) {
					res = m_CoreUrl;
				}
				
				if(res == null) {
			        m_LocalServer.start();
			        // May stop the server and throw, or restart it, depending on the version check
			        // and the user's answer.
			        checkLocalCoreServerVersion();
			        
			        if(m_LocalServer.isRunning()) {
			        	res = m_LocalServer.getInfo().getUrl();
			        	// Storing the URL in both infos makes getUpdateServerUrl give the updater
			        	// thread the same local server.
			        	m_SessionInfo.setUrl(res);
			        	m_UpdateInfo.setUrl(res);	
			        }				
				}   	
			}
		}
        
        return res;
    }
    
    private final URL getUpdateServerUrl(){
        return m_UpdateInfo.getUrl();
    }
    
    /**
     * Synchronized on this, so at most one call per manager is on the wire at a time;
     * openAsynchronousChannel and closeAsynchronousChannel hold the same monitor. A failed call is
     * logged, resets the session through fireInterrupted and is rethrown.
     */
    @SuppressWarnings("synthetic-access")
    private synchronized CoreResponse callMethod(String method, Element arg) throws CoreException{
        
        try{
            CoreResult tmp = getConnection().call2(method, arg, getCoreServerUrl());
            return new CoreResponse(tmp);
        }catch (CoreException e){
        	Logger.log(e);
            fireInterrupted(e);
            throw e;
        }
        
    }
    
    /**
     * Delivers one response in a fixed order: model updates first, then sub-results, then
     * messages, and last one of result, fault or accept ID. Applying updates first means listeners
     * see the synced model when their results arrive.
     */
    private void asyncRequestMethod(String method, Element arg, IResultListener listener) throws CoreException{
        CoreResponse res = callMethod(method, arg);
        if (res.hasUpdates()){
            syncUpdates(res.getUpdates());
        }
        
        if (res.hasSubResults()){
            NodeList list = res.getSubResults();
            for(int i = 0; i < list.getLength(); i++){
                Node result = list.item(i);
                ID subid = null;
                // The subid attribute links a sub-result to its attachment in the response;
                // without it the attachment stays null.
                if(NodeEx.hasAttribute(result, "subid")){
                    subid = new ID(NodeEx.getAttribute(result, "subid"));
                }
                IAttachment attachment = null;
                if(subid != null){
                    attachment = res.getAttachment(subid);
                }
                // IResultListener2 gets the attachment set before each wrapped CoreSubResult;
                // other listeners receive only the raw node.
                if (listener instanceof IResultListener2){
                    ((IResultListener2)listener).setAttachment(attachment);
                    ((IResultListener2)listener).addSubResult(new CoreSubResult(result, attachment));
                } else{
                    listener.addSubResult(result);
                }
            }
        }
        
        // Messages reach only IResultListener2 listeners; for plain listeners they are dropped.
        if (res.hasMessages() && listener instanceof IResultListener2){
            NodeList list = res.getMessages();
            for(int i = 0; i < list.getLength(); i++){
                Message message = new Message(list.item(i));
                ((IResultListener2)listener).addMessage(message);
            }
        }
        
        // Result, fault and accept ID are tried in this order and only the first present is used.
        // If none is present, the listener receives no completion from this method.
        if (res.hasResult()){
            if (listener instanceof IResultListener2){
                ((IResultListener2)listener).setAttachment(res.getAttachment());
            }
            listener.setSuccess(res.getResult());
        }  else if (res.hasFault()){
            listener.setFault(res.getFault());
        } else if (res.hasAcceptID()){
            // The server accepted the request without answering yet; the updater thread is given
            // the listener under this request id and completes it later.
            ID rid = res.getAcceptID();
            AsyncUpdaterThread updater = getUpdater();
            updater.addResultListener(rid, listener);
        }
        
        
    }
    
    /**
     * Sorts the children of the updates node by element name: "update" nodes go to the model
     * manager, "problem" nodes to handleProblems. Errors in either step are logged and not
     * rethrown, so the caller still goes on to deliver the response to its listener.
     */
    private void syncUpdates(Node updates){
        Vector<Node> problems = new Vector<Node>();
        Vector<Node> upvec = new Vector<Node>();
        NodeList list = updates.getChildNodes();
        for(int i = 0; i < list.getLength(); i++){
            Node update = list.item(i);
            if (NodeEx.getName(update).equals("update")){
                upvec.add(update);
            }
            if (NodeEx.getName(update).equals("problem")){
                problems.add(update);
            }
            
        }
        
        if (!upvec.isEmpty()){
            try{
                ConsulCorePlugin.getDefault().getModelManager().syncModel(upvec);
            }catch(Exception e){
                Logger.log(e);
            }
        }
        
        if (!problems.isEmpty()){
            try{
                handleProblems(problems.toArray(new Node[problems.size()]));
            }catch(Exception e){
                Logger.log(e);
            }
        }
        
    }
    
    /**
     * Starts the updater lazily. It is replaced when no longer alive or interrupted, and also when
     * called from the updater thread itself or when that thread is blocked according to
     * SemaphoreBlockedList. A fresh thread then serves the new listener. The old thread is linked
     * to its replacement through setChild before the field is overwritten.
     */
    private AsyncUpdaterThread getUpdater(){
        synchronized(m_UpdaterLock){
            if(m_Updater == null){
                m_Updater = new AsyncUpdaterThread(this, getUpdateServerUrl());
                m_Updater.start();
            } else if(m_Updater.isInterrupted() || !m_Updater.isAlive()){
                AsyncUpdaterThread newup = new AsyncUpdaterThread(this, getUpdateServerUrl());
                m_Updater.setChild(newup);
                m_Updater = newup;
                m_Updater.start();
            } else{
                if (Thread.currentThread() == m_Updater || SemaphoreBlockedList.getInstance().isThreadBlocked(m_Updater)){
                    AsyncUpdaterThread newup = new AsyncUpdaterThread(this, getUpdateServerUrl());
                    m_Updater.setChild(newup);
                    m_Updater = newup;
                    m_Updater.start();
                }
            }
            return m_Updater;
        }
    }
    
    private Node syncRequestMethod(String method, Element arg) throws CoreException{
        // A synchronous request is refused on the updater thread with code 4711 before anything is
        // sent.
        if (Thread.currentThread() == m_Updater){
            throw makeCoreException(4711, Messages.CoreManager_16); 
        }
        
        // A synchronous call reuses the asynchronous path with a CoreResultListener and then
        // blocks in synchronise until that listener is completed.
        CoreResultListener listener = new CoreResultListener();
        asyncRequestMethod(method, arg, listener);
        try{
            listener.synchronise();
        }catch(CoreException e){
            int code = e.getStatus().getCode();
            // For status codes 69889 and 69888 the session state is reset and listeners are told
            // of the interruption, the same as for a failed call.
            if (code == 69889 || code == 69888){
                fireInterrupted(e);
            }
            throw e;
        }
        
        // Returns null when the listener finished without success.
        Node result = null;
        if (listener.hasSuccess()){
            result = listener.getSuccess();
        }
        return result;
    }
    
    private Node requestMethod(String method, Node node, IResultListener listener) throws CoreException{
        // get result
        Node ret = null;
        CoreRequest request = null;
        // getSessionKey opens a session on first use, so any modeling, evaluate or transform
        // request connects implicitly.
        ID id = getSessionKey();
        request = new CoreRequest(id, node);
            
        Element req = request.getRequest();
        
        // A null listener selects the blocking path that returns the result node; otherwise the
        // result goes to the listener and null is returned.
        if(listener == null){
            // Synchronous call.
            ret = syncRequestMethod(method, req);
        }else{
            //Asynchronous call
            asyncRequestMethod(method, req, listener);
        }
        return ret;
        
    }
    
    /**
     * Returns if this core server has the requested core functionality.
     * @param core The core for which the availability should be returned. e.g. 'modeling core'.
     * @return {@code true} if the server has the specified core functionality, otherwise {@code false}.
     * @throws CoreException if and error occurs while retrieving the server capabilities.
     */
    private boolean hasCore(String core) throws CoreException{
        // A cached value is returned without a server call. Otherwise the property is queried, and
        // anything but exactly "true" in the first element counts as false, including a null or
        // empty array. Example: a reply of {"false"} caches false for that core.
        boolean result = true;
        if (m_ServerPropertyCache.containsKey(core) && m_ServerPropertyCache.get(core) != null){
            result = m_ServerPropertyCache.get(core);
        } else{
            String[] properties = CoreSessionRequest.getProperties(this, new String[]{core});
            if(properties == null || properties.length < 1 || !properties[0].equals("true")){
                result = false;
            }
            m_ServerPropertyCache.put(core, result);
        }
        return result;
    }
    
    /**
     * Returns if this core server has modeling functionality.
     * @return {@code true} if the server has modeling core functionality, otherwise {@code false}.
     * @throws CoreException if and error occurs while retrieving the server capabilities.
     */
    private boolean hasModelingCore() throws CoreException{
        return hasCore("modeling core");
    }

    /**
     * Returns if this core server has evaluation functionality.
     * @return {@code true} if the server has evaluation core functionality, otherwise {@code false}.
     * @throws CoreException if and error occurs while retrieving the server capabilities.
     */
    private boolean hasEvaluationCore() throws CoreException{
        // Delegates to the evaluation manager and is not cached here, unlike hasModelingCore.
        return ConsulCorePlugin.getDefault().getEvaluationManager().isEvaluationAvailable(this);
    }

    /**
     * Returns if this core server has transformation functionality.
     * @return {@code true} if the server has transformation core functionality, otherwise {@code false}.
     * @throws CoreException if and error occurs while retrieving the server capabilities.
     */
    private boolean hasTransformationCore() throws CoreException{
        // Delegates to the transform manager and is not cached here.
        return ConsulCorePlugin.getDefault().getTransformManager().isTransformationAvailable(this);
    }
    
    /**
     * Creates and returns a new {@link CoreException CoreException} for an unsupported operation.
     * @param operation The operation that generated the exception.
     * @param code The desired code of the generated exception.
     * @return The generated exception.
     */
    private CoreException generateUnsupportedCoreException(String operation, int code){
        // The message depends on where the server runs. For a running local server, the operation
        // label is replaced by a localized name when it contains one of the three operation
        // constants; a label such as "cancel" stays as given. Otherwise the server URL is named,
        // falling back to a default text when no URL can be resolved.
        String message = "";
        if (m_LocalServer.isRunning()){
            operation = (operation.indexOf(MODELING_OPERATION) != -1) ? Messages.CoreManager_19 : operation;
            operation = (operation.indexOf(EVALUATION_OPERATION) != -1) ? Messages.CoreManager_20 : operation;
            operation = (operation.indexOf(TRANSFORMATION_OPERATION) != -1) ? Messages.CoreManager_21 : operation;
            
            message = MessageFormat.format(Messages.CoreManager_22, operation);
        } else{
            String url = Messages.CoreManager_23;
            try{
                URL coreUrl = getCoreServerUrl();
                if(coreUrl != null){
                    url = coreUrl.toString();
                }
            }catch(CoreException e){
                // do nothing since this only happens if the url has not been set.
            }
            
            message = MessageFormat.format(Messages.CoreManager_24, url, operation);
        }
        return makeCoreException(code, message);
    }

    
    /**
     * {@inheritDoc}
     */
    public Node requestSession(Node node) throws CoreException{

        // Reads m_SessionKey directly instead of calling getSessionKey, so this never starts a
        // session. Without a key the request is sent keyless.
        Node ret = null;
        CoreRequest request = null;

        if (m_SessionKey == null){
            request = new CoreRequest(node);
        }else {
            request = new CoreRequest(m_SessionKey, node);
        }
            
        Node req = request.getRequest();
        // Session requests are always synchronous.
        ret = syncRequestMethod("session", (Element)req);

        return ret;
    }
    
    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public Node requestModeling(Node node) throws CoreException {
        // Availability is checked before anything is sent; each operation uses its own error code
        // (5379 modeling, 5378 evaluation, 5377 transformation).
        if (!hasModelingCore()){
            throw generateUnsupportedCoreException(MODELING_OPERATION, 5379);
        }
        return requestMethod("modeling", node, null);
    }
    
    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public Node requestEvaluate(Node node) throws CoreException {
        if (!hasEvaluationCore()){
            throw generateUnsupportedCoreException(EVALUATION_OPERATION, 5378);
        }
        return requestMethod("evaluate", node, null);
    }
    
    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public Node requestTransform(Node node) throws CoreException {
        if (!hasTransformationCore()){
            throw generateUnsupportedCoreException(TRANSFORMATION_OPERATION, 5377);
        }
        return requestMethod("transform", node, null);
    }

    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public void requestModeling(Node node, IResultListener listener) throws CoreException {
        // Same check as the blocking variant; the result reaches the listener, possibly later
        // through the updater thread.
        if (!hasModelingCore()){
            throw generateUnsupportedCoreException(MODELING_OPERATION, 5379);
        }
        requestMethod("modeling", node, listener);
    }
    
    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public void requestEvaluate(Node node, IResultListener listener) throws CoreException {
        if (!hasEvaluationCore()){
            throw generateUnsupportedCoreException(EVALUATION_OPERATION, 5378);
        }
        requestMethod("evaluate", node, listener);
    }
    
    /**
     * {@inheritDoc}
     * @throws CoreException 
     */
    public void requestTransform(Node node, IResultListener listener) throws CoreException {
        if (!hasTransformationCore()){
            throw generateUnsupportedCoreException(TRANSFORMATION_OPERATION, 5377);
        }
        requestMethod("transform", node, listener);
    }
    
    /**
     * Cancelling needs a non-null listener and the asynchronous update mode. The cancel goes to
     * the updater, which getUpdater may first create or replace.
     */
    public void requestCancel(IResultListener listener) throws CoreException {
        if(listener == null){
             throw makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, "Argument must not be null.");
            
        }else{
            if (m_UpdateMode.equals("synchronous")){
                throw generateUnsupportedCoreException("cancel", ICoreErrorTypes.UNSUPPORTED_OPERATION);
            }
            AsyncUpdaterThread updater = getUpdater();
            updater.cancel(listener);
        }
    }
    
    /**
     * Creates a new CoreException.
     * @param code Status Code.
     * @param desc Description.
     * @return CoreException.
     */
    public static CoreException makeCoreException(int code, String desc) {
        // Builds an ERROR status carrying the core plugin's symbolic name, the given code and no
        // cause.
        String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IStatus stat = new Status(IStatus.ERROR, id, code, desc, null);
        return new CoreException(stat);
    }
    
    /**
     * {@inheritDoc}
     */
    public Node upcall(String handlerID, Node request, IAttachment attachment) throws CoreException{
        // Dispatches a server-initiated request to the handler registered for the id.
        // IServerRequestHandler2 handlers also receive the attachment. An unknown id raises
        // NO_SERVER_REQUEST_HANDLER.
        Node reply = null;
        IServerRequestHandler handler = getServerRequestHandler(handlerID);
        
        if (handler != null){
            if (handler instanceof IServerRequestHandler2){
                reply = ((IServerRequestHandler2)handler).request(request, attachment);
            } else{
                reply = handler.request(request);
            }
        } else {
            throw makeCoreException(ICoreErrorTypes.NO_SERVER_REQUEST_HANDLER, Messages.CoreManager_25);
        }       
        return reply;
    }
    
    /**
     * A missing id triggers a full reload from the extension registry on every lookup. Load errors
     * are logged, and null is returned if the id is still absent. The map is locked so this does
     * not overlap registerServerRequestHandler.
     */
    private IServerRequestHandler getServerRequestHandler(String handlerID){
        synchronized (m_ServerHandlers){
            if (m_ServerHandlers.isEmpty() || m_ServerHandlers.get(handlerID) == null){
                try{
                    loadServerRequestExtensions();
                }catch(CoreException e){
                	Logger.log(e);
                }
            }
            return m_ServerHandlers.get(handlerID);
        }
    }
    
    /**
     * Each configuration element's "handler" attribute is the key, and its "class" attribute is
     * instantiated. A failing element is skipped so the others still load. A later element with
     * the same id, or a reload, overwrites the handler stored under that id, including one
     * registered in code.
     */
    private void loadServerRequestExtensions() throws CoreException{
        String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint(pid, EXTPOINT_SERVER_REQUEST_HANDLERS);
        
        if(extPoint != null){
            IExtension[] exts = extPoint.getExtensions();
            IConfigurationElement[] elements = null;
            for(int i=0; i < exts.length; i++){
                elements = exts[i].getConfigurationElements();
                for(int j=0; j < elements.length; j++){
                    try{
                        String handlerID = elements[j].getAttribute("handler");
                        IServerRequestHandler handler = (IServerRequestHandler)elements[j].createExecutableExtension("class");
                        m_ServerHandlers.put(handlerID, handler);
                    }catch(Exception e){
                        // do nothing
                    }
                }
            }
        }
    }
    
    /**
     * Connect sequence under the lock: pre-connect listeners, login, then reading the session id
     * and server info. After that come initial properties, update mode, post-connect listeners and
     * the expiration warning. If initSession fails, closeSession runs; it reaches the server only
     * when initSession already set the key, and it always resets the state.
     */
    public ID getSessionKey() throws CoreException{
        synchronized(m_SessionKeyLock){
            if (m_SessionKey == null){
                firePreConnect();
                Node result = openSession();
                try{
                    initSession(result);
                }catch(CoreException e){
                    closeSession();
                    throw e;
                }
                setInitialSessionProps();
                initUpdateMode();
                firePostConnect();
                checkExpiration();
            }
            return m_SessionKey;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isConnected() {
        // Checks only for a session key and makes no server round trip.
        if(m_SessionKey != null) {
            return true;
        }
        return false;
    }
    
    /**
     * A login result of 0 means no handler succeeded; the server's message is preferred over the
     * default text in the exception.
     */
    private Node openSession() throws CoreException{
        LoginResult result = null;
        
        //get the login types offered by the server
        String[] authTypes = getServerLogins();
        result = loginSession(authTypes);
        
        if (result.getResult() == 0){
            int code = 4178;
            String desc = Messages.CoreManager_28;
            CoreException e = makeCoreException(code, (result.hasMessage()) ? result.getMessage(): desc);
            throw e;
        }
        
        return result.getResultNode();
    }
    
    /**
     * Gets all login-types provided by the server.
     * @return String[] of all logintypes.
     * @throws CoreException
     */
    private String[] getServerLogins() throws CoreException{
        // The first property value is a comma-separated list, for example "a,b" gives {"a","b"},
        // which sets the order in which login is attempted.
        String[] res = CoreSessionRequest.getProperties(this, new String[]{"server logins"});
        return res[0].split(",");
    }
    
    /**
     * Tries the server's auth types in order and stops once the merged result is non-zero. Types
     * without a handler and handlers returning null are skipped. Example: for {A, B}, where A has
     * no handler and B's handler succeeds, the loop ends after B.
     */
    private LoginResult loginSession(String[] authTypes) throws CoreException{
        // loop over loginhandlers
        LoginResult result = new LoginResult();
        
        for(int index =0; index < authTypes.length && result.getResult() == 0 ; index++){
            ILoginHandler handler = getLoginHandler(authTypes[index]);
            if (handler != null){
                LoginResult res = handler.doLogin(this, authTypes[index]);
                if (res != null){
                    result.merge(res);
                }
            }
        }
        
    
        return result;
    }
    
    private ILoginHandler getLoginHandler(String type){
        // An empty map or an unknown type reloads all login extensions before the lookup; the
        // result may still be null.
        if (m_LoginHandlers.isEmpty() || m_LoginHandlers.get(type) == null){
            try{
                loadLoginExtensions();
            }catch (CoreException e){
            	Logger.log(e);
            }
        }
        return m_LoginHandlers.get(type);
    }
    
    /**
     * Loads all extensions for the extension point "LoginHandlers". The
     * Handler with the highest priority is loaded for each type. A lower
     * priority value is a higher priority.
     * @throws CoreException if a problem occurs during loading (handled via
     *         the exception handler).
     */
    private void loadLoginExtensions() throws CoreException{
        // The priority map is local to one load. Within it, a handler replaces the earlier one for
        // its type only when its value is strictly lower. Example: elements of one type with
        // priorities 50, 10 and 10 install the first, then the second, and ignore the third.
        // Handlers already in the map are not compared and may be replaced.
        Map<String, Integer> priorityMap = new HashMap<String, Integer>();
        String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint(pid, EXTPOINT_LOGIN_HANDLERS);
        
        if(extPoint != null){
            IExtension[] exts = extPoint.getExtensions();
            IConfigurationElement[] elements = null;
            for(int i=0; i < exts.length; i++){
                elements = exts[i].getConfigurationElements();
                for(int j=0; j < elements.length; j++){
                    try{
                        String type = elements[j].getAttribute("type");
						int pri = getPriority(elements[j]);
						int cpr = getPriority(type, priorityMap);
                		if (pri < cpr){
            		        ILoginHandler handler = (ILoginHandler)elements[j].createExecutableExtension("class");
                			m_LoginHandlers.put(type, handler);
							priorityMap.put(type, pri);
                		}
                    }catch(Exception e){
                        // do nothing
                    }
                }
            }
        }
    }
	
	/**
	 * Returns a priority for the specified type. This method makes sure
	 * that the highest priority is returned.
	 * @param type The type whose priority should be returned.
	 * @param priorityMap A map of type to priority.
	 * @return The priority for the specified type or the maximum integer value to make sure that
	 * the handler for the type is always overwritten by a handler with a lower priority value.
	 */
	private int getPriority(String type, Map<String, Integer> priorityMap){
		// An unseen type yields Integer.MAX_VALUE, so its first element wins unless that element's
		// own value is also MAX_VALUE.
		Integer o = priorityMap.get(type);
		return (o == null) ? Integer.MAX_VALUE : o;
	}
	
	/**
	 * Returns the priority value of the extension with default priority
	 * if none is defined.
	 * @param e the extension whose priority value is desired.
	 * @return an integer representing the priority.
	 */
	private int getPriority(IConfigurationElement e){
		// A missing or non-numeric "priority" attribute gives the default 100; Integer.parseInt
		// throws on null, which lands in the catch.
		int result = 100;
		String priority = e.getAttribute("priority");
		try{
			result = Integer.parseInt(priority);
		}catch(Exception ex){
			result = 100;
		}
		return result;
	}
    
    private void initSession(Node result) throws CoreException{
        // evaluate session-node for session-parameters
        
        NodeEx nodeex = new NodeEx(result);
        // Searches the response at any depth for a "session" element that has an "id".
        Node sOpen = nodeex.find("session", NodeEx.INDEFINITE_RECURSION);
         
        if(sOpen != null && (NodeEx.getAttribute(sOpen, "id") != null)){
            String idStr = NodeEx.getAttribute(sOpen, "id");
            // The key is set before the server info is validated, so when a later check throws,
            // the session key is already present.
            m_SessionKey = new ID(idStr);
            
            // A serverinfo element must be present and valid, and checkEquivalent must accept it;
            // otherwise the session is rejected with code 4353 or an exception from the registry
            // check.
            Node sInfo = NodeEx.find(sOpen, "serverinfo");
            if (sInfo != null){
                m_SessionInfo.setServerInfo(sInfo);
                if(!m_SessionInfo.isValid()){
                    throw makeCoreException(4353, MessageFormat.format(
                            Messages.CoreManager_38, m_SessionInfo.getError()));
                }
                // Check product/version.
                ProductRegistry.checkEquivalent(m_SessionInfo);
            } else{
                throw makeCoreException(4353, Messages.CoreManager_39);
            }
        } else{
            throw makeCoreException(ICoreErrorTypes.NO_SESSION_ID, Messages.CoreManager_40);
        }
    }
    
    /**
     * Gets all update-types provided by the server.
     * @return String[] of all update-modes.
     * @throws CoreException
     */
    private String[] getUpdateModes() throws CoreException{
        // Same format as getServerLogins: the first property value split at commas.
        String[] res = CoreSessionRequest.getProperties(this, new String[]{"update modes"});
        return res[0].split(",");
    }
    
    private void initUpdateMode() throws CoreException{
        String[] modes = getUpdateModes();
        List<String> list = Arrays.asList(modes);
        // The asynchronous channel is opened only when the server offers that mode; otherwise the
        // session stays synchronous.
        if (list.contains("asynchronous")){
            openAsynchronousChannel();
        }
    }
    
    /**
     * Does nothing when already asynchronous. Otherwise it asks the server to switch and expects a
     * "service" element with a "mode" attribute. Server info must pass the small validity check.
     * The switch happens, and the updater starts, only when that info reports "started" and the
     * mode is "asynchronous".
     */
    public synchronized void openAsynchronousChannel() throws CoreException{
        if (!m_UpdateMode.equals("asynchronous")){
            Node node = CoreSessionRequest.createUpdateServiceMsg("asynchronous");
            // send and evaluate the request
            Node response = requestSession(node);
            Node service = NodeEx.find(response, "service");
            if(service == null || !NodeEx.hasAttribute(service, "mode")){
                int code = ICoreErrorTypes.UPDATER_NO_INFOS;
                String desc = Messages.CoreManager_50;
                throw makeCoreException(code, desc);
            }
            String mode = NodeEx.getAttribute(service, "mode");
            Node sInfo = NodeEx.find(service, "serverinfo");
            m_UpdateInfo.setServerInfo(sInfo);
            if(!m_UpdateInfo.isSmallInfoValid()){
                int code = ICoreErrorTypes.UPDATER_NO_INFOS;
                String desc = Messages.CoreManager_49;
                throw makeCoreException(code, desc);
            }
            if (m_UpdateInfo.getState().equals("started") && mode.equals("asynchronous")){
                m_UpdateMode = "asynchronous";
                getUpdater();
            } else{
                throw makeCoreException(4608, Messages.CoreManager_48);
            }
        }
    }
    
    /**
     * Polls every 150 ms while the updater is alive and no more than ms has elapsed. With ms =
     * 1000, sleeps happen at 0, 150, … 900, so at most seven sleeps, about 1050 ms. Expects
     * m_Updater to be non-null.
     */
    private void waitForUpdater(int ms){
        boolean destroy = !m_Updater.isAlive();
        int sleep = 150;
        
        // Wait until ms.
        for(int slept = 0; ((!destroy) && (slept <= ms)); slept += sleep){
            destroy = !m_Updater.isAlive();
            if(!destroy){
                try{
                    Thread.sleep(sleep);
                }catch(InterruptedException e){
                    // continue
                }
            }
        }
    }
    
    /**
     * Works only when not already synchronous, and the server must list "synchronous" among its
     * update modes. The reply must carry a service mode and a serverinfo state, which must equal
     * "stoped" with mode "synchronous". Only then is the update info cleared, the mode switched,
     * the updater given up to about a second to finish, and interrupted if still alive.
     */
    public synchronized void closeAsynchronousChannel() throws CoreException{
        if (!m_UpdateMode.equals("synchronous")){
            String[] modes = getUpdateModes();
            List<String> list = Arrays.asList(modes);
            if (!list.contains("synchronous")){
                int code = 4612;
                String desc = Messages.CoreManager_61;
                throw makeCoreException(code, desc);
            }
            
            Node node = CoreSessionRequest.createUpdateServiceMsg("synchronous");
            
            // send and evaluate the request
            Node response = requestSession(node);
            Node service = NodeEx.find(response, "service");
            if(service == null || !NodeEx.hasAttribute(service, "mode")){
                int code = ICoreErrorTypes.UPDATER_NO_INFOS;
                String desc = Messages.CoreManager_60;
                throw makeCoreException(code, desc);
            }
            String mode = NodeEx.getAttribute(service, "mode");
            Node sInfo = NodeEx.find(service, "serverinfo");
            if (sInfo == null || !NodeEx.hasAttribute(sInfo, "state")){
                int code = ICoreErrorTypes.UPDATER_NO_INFOS;
                String desc = Messages.CoreManager_59;
                throw makeCoreException(code, desc);
            }
            String state = NodeEx.getAttribute(sInfo, "state");
            if (state.equals("stoped") && mode.equals("synchronous")){
                m_UpdateInfo.clear();
                m_UpdateMode = "synchronous";
                
                if (m_Updater != null){
                    // The wait lets the updater deliver asynchronous updates still in flight
                    // before it is interrupted.
                    waitForUpdater(1000); //Will get maybe some asynchronous updates.
                    if (m_Updater.isAlive()){
                        m_Updater.interrupt();
                    }
                    m_Updater = null;
                }
            } else{
                int code = 4608;
                String desc = Messages.CoreManager_58;
                throw makeCoreException(code, desc);
            }
        }
        
    }
    
    /**
     * Sets "update strategy" to "element based"; a failure is logged and the connect continues.
     * The ACTION_SET_INITIAL_SESSION_PROPERTIES handler then receives the session id as text, or
     * an empty string without a key.
     */
    private void setInitialSessionProps(){
        String prop = "update strategy";
        String value = "element based";
        
        try{
            CoreSessionRequest.setProperties(this, new String[]{prop},  new String[]{value});
        }catch(CoreException e){
        	Logger.log(e);
        }
        
        
        IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SET_INITIAL_SESSION_PROPERTIES");
        String id = (m_SessionKey != null) ? m_SessionKey.toString() : "";
        if (handler != null){
            try{
                handler.doInteraction(this, new String[]{id});
            }catch(Exception e){
            	Logger.log(e);
            }
            
        }
    }
    
    /**
     * Talks to the server only while a session exists. The asynchronous channel is closed before
     * the session close request is sent, followed by the post-disconnect listeners.
     * resetInternalData runs last, even when no session was open.
     */
    public void closeSession() throws CoreException {
        if (m_SessionKey != null){
            firePreDisconnect();
            closeAsynchronousChannel();
            Node node = CoreSessionRequest.createCloseSessionMsg();
            Node response = requestSession(node);
            NodeEx nodeex = new NodeEx(response);
            nodeex.find("sessionclose", NodeEx.INDEFINITE_RECURSION);
            
            firePostDisconnect();
            
        }
        resetInternalData();
        
    }
    
    /**
     * Clears session key, updater reference, update mode and both server infos under the session
     * lock. It is also called from fireInterrupted, so a failed call stops the local server too.
     */
    protected void resetInternalData(){
        synchronized(m_SessionKeyLock){
            m_SessionKey = null;
            m_Updater = null;
            m_UpdateMode = "synchronous";
            m_SessionInfo = new ServerInformation(m_CoreUrl);
            m_UpdateInfo = new ServerInformation(m_CoreUrl);
            
            if(m_LocalServer.isRunning()){
                // Wait there's still a connection
                try{
                    // Waits two seconds before stopping the local server so a connection that is
                    // still open can end first.
                    Thread.sleep(2000);
                }catch(InterruptedException e){
                    // do nothing.
                }
                m_LocalServer.stop();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void registerLoginHandler(String type, ILoginHandler handler) {
        // Static map, so the handler applies to every instance; a later extension load may replace
        // it for the same type.
        m_LoginHandlers.put(type, handler);
    }
    
    /**
     * {@inheritDoc}
     */
    public void registerUserInteractionHandler(String type, IUserInteractionHandler handler){
        // User interaction handlers are filled only here; the version, expiration and
        // initial-property checks look them up by action name.
        m_UserHandlers.put(type, handler);
    }
    
    /**
     * {@inheritDoc}
     */
    public void registerServerRequestHandler(String id, IServerRequestHandler handler) {
        // Locked on the map, the same monitor getServerRequestHandler holds while reloading.
        synchronized(m_ServerHandlers){
            m_ServerHandlers.put(id, handler);
        }
    }
    
    public void addProblemListener(IProblemListener listener){
        // The problem handler is created on first use by either listener method.
        getProblemHandler().add(listener);
    }
    
    public void removeProblemListener(IProblemListener listener){
        getProblemHandler().remove(listener);
    }
    
    /**
     * Reads the optional "class", "type" and "mid" attributes, each null when absent. One
     * CoreProblem is made per "error" child, so a problem node with no error children adds
     * nothing. All problems are dispatched together in one call.
     */
    public void handleProblems(Node[] problems){
        List<IProblem> coreProblems = new Vector<IProblem>();
        
        for(Node problem : problems){
            String klass = null;
            String type = null;
            ID mid = null;
            if (NodeEx.hasAttribute(problem, "class")){
                klass = NodeEx.getAttribute(problem, "class");
            }
            if (NodeEx.hasAttribute(problem, "type")){
                type = NodeEx.getAttribute(problem, "type");
            }
            if (NodeEx.hasAttribute(problem, "mid")){
                mid = new ID (NodeEx.getAttribute(problem, "mid"));
            }
            
            NodeList list = problem.getChildNodes();
            for(int i = 0; i < list.getLength(); i++){
                Node error = list.item(i);
                if ("error".equals(error.getNodeName())){
                    CoreProblem coreProblem = new CoreProblem(
                            "com.ps.consul.core.problem", klass, type, mid, error);
                    coreProblem.setProblemModelID(mid);
                    coreProblems.add(coreProblem);
                }
            }
        }
        
        handleProblems(coreProblems);
    }
    
    public void handleProblems(List<IProblem> problems){
        // Converts the list to an array for the ProblemHandler, which informs the registered
        // problem listeners.
        getProblemHandler().handleProblems(problems.toArray(new IProblem[problems.size()]));
    }
    
   
    
    private ProblemHandler getProblemHandler(){
        // Created lazily without synchronization.
        if(m_ProblemHandler == null){
            m_ProblemHandler = new ProblemHandler();
        }
        return m_ProblemHandler;
    }
    
    /**
     * An equivalence failure stops the local server and is rethrown. From checkPerfect, only code
     * 4358 marks a mismatch; any other error is rethrown with the server left running. A mismatch
     * asks the ACTION_SERVER_VERSION_MISMATCH handler, defaulting to 1 (continue) when there is
     * none.
     */
    private void checkLocalCoreServerVersion() throws CoreException{
        boolean perfect;
        
        try{
            ProductRegistry.checkEquivalent(m_LocalServer.getInfo());
            perfect = true;
        }catch(CoreException e){
            m_LocalServer.stop();
            throw e;
        }
        
        try{
            ProductRegistry.checkPerfect(m_LocalServer.getInfo());
        }catch(CoreException e){
            if(e.getStatus().getCode() == 4358){
                perfect = false;
            } else{
                throw e;
            }
        }
        
        if(!perfect){
            int gui = 1;
            String versionServer = m_LocalServer.getInfo().getVersion();
            String versionPlugin = ConsulCorePlugin.getDefault().getVersion();
            // GUI stuff.
            final IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SERVER_VERSION_MISMATCH");
            if(handler != null){
                Display disp = Display.getDefault();
                if(disp != null){
                	// The local class carries the handler's answer out of the Runnable, since
                	// syncExec returns only after run has finished on the display thread.
                	class UHSync implements Runnable{
                		int res;
                		public void run() {
                			res = handler.doInteraction(CoreManager.this, new String[] { versionPlugin, versionServer });                    
                		}
                	}
                	UHSync uh = new UHSync();
                	disp.syncExec(uh);
                	gui = uh.res;
                } else{
                    gui = handler.doInteraction(this, new String[] { versionPlugin, versionServer });
                }
            }
            // 0: cancel, 2: restart the local server
            if(gui == 0){
                m_LocalServer.stop();
                throw makeCoreException(ICoreErrorTypes.USER_ABORT, Messages.CoreManager_70); 
            } else if(gui == 2){
                m_LocalServer.stop();
                m_LocalServer.start();
                checkLocalCoreServerVersion();
            }
        }
    }
    
    /**
     * Reads "server expiration", ignoring errors; only a reply of exactly one value triggers the
     * ACTION_SERVER_EXPIRATION_WARNING handler. With a display, asyncExec runs the warning later,
     * so connecting does not wait for the user.
     */
    private void checkExpiration(){
        final String key = "server expiration";
        String[] values = (String[])null;
        try{
            values = CoreSessionRequest.getProperties(this, new String[] { key });
        }catch(CoreException e){
            // Do nothing, handled internal.
        }
        // Final copy of the values, needed for capture by the local class.
        final String[] v = values;
        if((values != null) && (values.length == 1)){
            final IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SERVER_EXPIRATION_WARNING");
            if(handler != null){
                Display disp = Display.getDefault();
                if(disp != null){
                        class UHSync implements Runnable{
                        public void run() {
                            handler.doInteraction(CoreManager.this, v);
                        }
                    }
                    UHSync uh = new UHSync();
                    disp.asyncExec(uh);
                } else{
                    handler.doInteraction(this, values);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public TypeModel getTypeModel(){
        // Built at most once. getSessionKey ensures a session, then the server's "type model"
        // property is loaded and extension models are layered on top. On a CoreException the error
        // is logged and the model built so far is kept. Later calls return it without retrying,
        // because the field is no longer null.
        synchronized(m_TypeModelLock){
            if(m_TypeModel == null){
                m_TypeModel = new TypeModel();
                try{
                    getSessionKey();
                    String typemodel = CoreSessionRequest.getProperties(this, new String[] { "type model" })[0];
                    m_TypeModel.load(typemodel);
                    m_TypeModel = addTypeModelExtensions(m_TypeModel);
                }catch(CoreException e){
                	Logger.log(e);
                }
            }
            return m_TypeModel;
        }
    }

    /**
     * Reads the typemodels from extensions of the extension point {@code "TypeModel"}
     * and loads them on top of the provided basemodel. A set of {@code TypeModel}s is loaded and the
     * root typemodel is returned.
     * @param base The typemodel all dependencies specified in the extensions will be based on.
     * @return The root typemodel of a set of typemodels that is composed of the base typemodel
     * and the extensions.
     * @throws CoreException if an error occurs while loading.
     */
    protected TypeModel addTypeModelExtensions(TypeModel base) throws CoreException{
    	// For each element, "path" is resolved inside the declaring extension's bundle. Every
    	// model that loads becomes a new TypeModel whose parent is the previous one. Example: base
    	// B with extensions E1 and E2 returns T2 → T1 → B. A missing entry or any failure is
    	// logged and that element is skipped; the stream is closed in finally.
    	TypeModel tmodel = base;
        String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint(pid, EXTPOINT_TYPE_MODEL);
        
        if(extPoint != null){
            IExtension[] exts = extPoint.getExtensions();
            IConfigurationElement[] elements = null;
            for(int i=0; i < exts.length; i++){
                elements = exts[i].getConfigurationElements();
                for(int j=0; j < elements.length; j++){
                    try{
                    	String model = elements[j].getAttribute("path");
                    	String ns = elements[j].getDeclaringExtension().getNamespaceIdentifier();
                    	URL exturl = Platform.getBundle(ns).getEntry(model);
                    	if(exturl != null){
                    		InputStream stream = ModelLogic.prepareInputStream(exturl.openStream());
                    		try{
                    			PulledReader reader = new PulledReader(stream);
                    			IPVModel extmodel = reader.readModel();
                    			TypeModel current = new TypeModel();
                    			current.setParentTypeModel(tmodel);
                    			current.load(extmodel);
                    			tmodel = current;
                    		}finally{
                    			stream.close();
                    		}
                    	}else{
                            Logger.log(MessageFormat.format(Messages.CoreManager_71, model));
                    	}
                    }catch(Exception e){
                    	Logger.log(e);
                    }
                }
            }
        }
        return tmodel;
    }

    public void disconnect() throws CoreException {
        // Same as closeSession.
        closeSession();
    }

    public static void addConnectionListener(ICoreConnectionListener l){
        // Static list, so the listener hears events from every CoreManager instance.
        m_ConnectionListeners.add(l);
    }
    
    public static void removeConnectionListener(ICoreConnectionListener l){
        m_ConnectionListeners.remove(l);
    }
    
    /**
     * A listener that throws is logged and removed, so it gets no further events; the remaining
     * listeners are still notified.
     */
    private void firePreConnect(){
        List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for(ICoreConnectionListener item : list){
            try{
                item.preConnect(this);
            }catch(Exception e){
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    private void firePostConnect(){
        List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for(ICoreConnectionListener item : list){
            try{
                item.postConnect(this);
            }catch(Exception e){
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    private void firePreDisconnect(){
        List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for(ICoreConnectionListener item : list){
            try{
                item.preDisconnect(this);
            }catch(Exception e){
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    private void firePostDisconnect(){
        List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for(ICoreConnectionListener item : list){
            try{
                item.postDisconnect(this);
            }catch(Exception e){
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    
    
    /**
     * State is reset before listeners run, so they already see a disconnected manager whose
     * isConnected returns false.
     */
    private void fireInterrupted(CoreException ce) {
        resetInternalData();
        List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for(ICoreConnectionListener item : list){
            try{
                item.interrupted(this, ce);
            }catch(Exception e){
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
}
