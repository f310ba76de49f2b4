package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.IServerRequestHandler2;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.object.Logger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Node;

/**
 * 
 * Request handler to dispatch incoming requests to the client side.
 * 
 *
 */
public class ClientTransformRequestHandler implements IServerRequestHandler2 {

	private static final String EXT_POINT_CLIENT_TRANSFORM_MODULE = "ClientTransfomModule"; //$NON-NLS-1$

	/**
	 * The id this handler is registered under; the core sends the init/work/done requests of
	 * client transformation modules to it.
	 */
	public static final String HANDLER_ID = "com.ps.consul.eclipse.core.transform.clientmodule"; //$NON-NLS-1$

	// all our active contexts
	private Map<String,Map<String,IClientTransformModule>> m_Contexts = new HashMap<String,Map<String,IClientTransformModule>>();

	// our known extensions
	private static Map<String,IConfigurationElement> m_Extensions = new HashMap<String,IConfigurationElement>();

	/**
	 * 
	 * @param mid The moduleid to create
	 * @return The new module
	 * @throws CoreException on error
	 * 
	 */
	public static IClientTransformModule createModule(String mid) throws CoreException {

		IClientTransformModule module = null;

		// populate the extension hash
		loadExtensions();

		// An unknown module id throws. Extensions are loaded only while the table is empty, so
		// with none registered the lookup runs again on every call.
		final IConfigurationElement ce = m_Extensions.get(mid);
		if (ce != null) {
			module = ((IClientTransformModule) ce.createExecutableExtension("class")); //$NON-NLS-1$
		} else {
			throw CoreManager.makeCoreException(0, Messages.ClientTransformRequestHandler_2);
		}
		
		return module;
	}


	
	/**
	 * Monitor of the current request, if any.
	 */
	private static IProgressMonitor m_Monitor = null;
	
	/**
	 * 
	 * @param monitor Our current monitor
	 * 
	 */
	public static void setCurrentProgressMonitor(IProgressMonitor monitor) {
		// This is static and shared by every handler instance. Modules get a sub-monitor of it
		// only while it is set.
		m_Monitor = monitor;
	}
	
	/**
	 * Populate the extensions table.
	 * 
	 */
	private static synchronized void loadExtensions() {
		if (m_Extensions.isEmpty()) {
			final IConfigurationElement ces[] = ExtensionProvider.getElements(ConsulCorePlugin.getDefault(),
					EXT_POINT_CLIENT_TRANSFORM_MODULE);
			// An element without a module attribute is stored under the null key. A repeated
			// module id keeps the last element.
			for (IConfigurationElement ce : ces) {
				String id = ce.getAttribute("module"); //$NON-NLS-1$
				m_Extensions.put(id, ce);
			}
		}
	}


	/**
	 * @see com.ps.consul.eclipse.core.IServerRequestHandler#request(org.w3c.dom.Node)
	 */
	public Node request(Node request) {
		return request(request, null);
	}

	/**
	 * @see com.ps.consul.eclipse.core.IServerRequestHandler2#request(org.w3c.dom.Node,
	 *      com.ps.consul.eclipse.core.IAttachment)
	 */
	public Node request(Node request, IAttachment attachment) {

		ClientTransformRequest req = new ClientTransformRequest(request,attachment);
		ClientTransformStatus result = ClientTransformStatus.STATUS_OK;
		
		// Every exception, including those thrown by module code, becomes a FATAL status, so the
		// caller always receives a result node.
		try {
			// dispatch to the appropriate handler.
			final String state = req.getState();
			if (ClientTransformRequest.STATE_INIT.equals(state)) {
				result = init(req);
			} else if (ClientTransformRequest.STATE_WORK.equals(state)) {
				result = work(req);
			} else if (ClientTransformRequest.STATE_DONE.equals(state)) {
				result = done(req);
			}
		} catch (CoreException e) {
			Logger.log(e);
			result = new ClientTransformStatus(ClientTransformStatus.FATAL, e.getMessage());
		} catch (Throwable t) {
			Logger.log(t);
			result = new ClientTransformStatus(ClientTransformStatus.FATAL, t.getMessage());
		}
		// A FATAL status, whether returned by a module or built from an exception, tears down the
		// whole context of this transformid. An ERROR status leaves it in place.
		if (ClientTransformStatus.FATAL.equals(result.getStatus())) {
			cleanup(req);
		}
		
		return result.toXML();
	}

	/**
	 * Do cleanup work.
	 * 
	 * @param req The request
	 * 
	 */
	protected void cleanup(ClientTransformRequest req) {
		try {
			final String tid = req.getTransfomID();
			// The context is removed before the done calls. Each module's failure is logged and
			// does not stop the others. A missing transformid is only logged.
			final Map<String,IClientTransformModule> context = m_Contexts.remove(tid);
			if (context != null) {
				for (IClientTransformModule mod : context.values()) {
					try {
						if (mod instanceof IClientTransformModule3) {
							final IProgressMonitor monitor = getModuleMonitor();
							try {
								((IClientTransformModule3)mod).done(monitor);
							} finally {
								monitor.done();
							}
						} else {
							mod.done();
						}
					} catch (Throwable t) {
						Logger.log(t);
					}
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		}
	}


	/**
	 * Handle the initialization.
	 * @param request The request
	 * @return The status
	 * @throws CoreException on error
	 * 
	 */
	protected ClientTransformStatus init(ClientTransformRequest request) throws CoreException {
		// Only init may create a context and an instance. Sending init again for an existing
		// instance reuses it and calls init again.
		IClientTransformModule cmod = getInstance(request,true);
		IProgressMonitor monitor = null;
		try {
			if (cmod instanceof IClientTransformModule3) {
				monitor = getModuleMonitor();
				return ((IClientTransformModule3)cmod).init(request.getVDM(), request.getModels(), request.getVariables(), request.getParameter(), monitor);
			} else {
				return cmod.init(request.getVDM(), request.getModels(), request.getVariables(), request.getParameter());
			}
		} finally {
			// Each module call gets its own one-tick sub-monitor, finished here even when the call
			// throws.
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Handle the work.
	 * @param request The request
	 * @return The status
	 * @throws CoreException on error
	 * 
	 */
	protected ClientTransformStatus work(ClientTransformRequest request) throws CoreException {
		final IClientTransformModule cmod = getInstance(request,false);
		IProgressMonitor monitor = null;
		try {
			if (cmod instanceof IClientTransformModule3) {
				monitor = getModuleMonitor();
				return ((IClientTransformModule3)cmod).work(monitor);
			} else {
				return cmod.work();
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Handle the done.
	 * @param request The request
	 * @return The status
	 * @throws CoreException on error
	 * 
	 */
	protected ClientTransformStatus done(ClientTransformRequest request) throws CoreException {
		final IClientTransformModule cmod = getInstance(request,false);
		IProgressMonitor monitor = null;
		try {
			ClientTransformStatus status = null;
			if (cmod instanceof IClientTransformModule3) {
				monitor = getModuleMonitor();
				status = ((IClientTransformModule3)cmod).done(monitor);
			} else {
				status = cmod.done();
			}
			// also remove from the context, maybe the full context
			final Map<String,IClientTransformModule> context = getContext(request.getTransfomID(),false);
			context.remove(request.getInstanceID());
			// Removing the last instance leaves an empty context, which cleanup then drops from
			// m_Contexts.
			if (context.isEmpty()) {
				cleanup(request);
			}

			return status;
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Get the context for a given transformid
	 * 
	 * @param tid The transformid
	 * @param allowcreate Allow creation of missing context?
	 * @return The context
	 * @throws CoreException if not found
	 * 
	 */
	protected Map<String,IClientTransformModule> getContext(String tid, boolean allowcreate)
			throws CoreException {
		Map<String,IClientTransformModule> result = m_Contexts.get(tid);
		if (result == null) {
			if (!allowcreate) {
				throw CoreManager.makeCoreException(0,
						Messages.ClientTransformRequestHandler_4);
			}
			result = new HashMap<String,IClientTransformModule>();
			m_Contexts.put(tid, result);
		}
		return result;
	}

	/**
	 * Find or create an appropriate module instance.
	 * 
	 * @param request The request
	 * @param init Currently init?
	 * @return The module instance
	 * @throws CoreException on error
	 * 
	 */
	protected IClientTransformModule getInstance(ClientTransformRequest request, boolean init)
			throws CoreException {

		// work and done for an unknown transformid or instanceid throw, and request turns that
		// into FATAL.
		Map<String,IClientTransformModule> context = getContext(request.getTransfomID(), init);
		IClientTransformModule mod = context.get(request.getInstanceID());
		if (mod == null) {
			if (!init) {
				// only for init we can create new instances
				throw CoreManager.makeCoreException(0,
						Messages.ClientTransformRequestHandler_5);
			}
			// create a new instance
			mod = createInstance(request);
			context.put(request.getInstanceID(), mod);
		}
		return mod;
	}

	/**
	 * Create a new instance.
	 * 
	 * @param request The request
	 * @return The instance
	 * @throws CoreException on error
	 * 
	 */
	protected IClientTransformModule createInstance(ClientTransformRequest request)
			throws CoreException {
		// Each instance is a fresh object created through createExecutableExtension.
		return createModule(request.getModuleID());
	}
	
	/**
	 * 
	 * @return The progress monitor
	 * 
	 */
	protected IProgressMonitor getModuleMonitor() {
		// something to work with
		IProgressMonitor monitor = m_Monitor;
		// The sub-monitor claims one unit of the parent's work per module call.
		if (monitor != null) {
			// if so, then make a suitable subordinate monitor
			monitor = new SubProgressMonitor(monitor,1);
		} else {
			// standard null monitor otherwise
			monitor = new NullProgressMonitor();
		}
		return monitor;
	}

}
