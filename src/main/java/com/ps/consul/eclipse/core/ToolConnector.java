package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.core.internal.ThreadContext;
import com.ps.consul.eclipse.core.transform.ClientTransformRequestHandler;
import com.ps.consul.eclipse.ui.UiPlugin;
import com.ps.consul.eclipse.ui.floatplugin.FloatPlugin;
import com.ps.consul.eclipse.ui.floatplugin.LicenseServer;
import com.ps.consul.eclipse.ui.floatplugin.RenewLicenseRequestHandler;
import com.ps.consul.eclipse.ui.remote.MD5DigestLogonHandler;
import com.ps.consul.eclipse.ui.remote.SystemLogonHandler;
import com.ps.object.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Starts the core plugin on construction, and the UI and floating-license plugins in init. dispose
 * stops them in reverse order.
 */
public class ToolConnector implements ICoreConnectionListener {

	public ToolConnector(File eclipsedir) throws Exception {
		DefaultSettings defs = new DefaultSettings(eclipsedir);

		// initialize eclipse core
		ConsulCorePlugin.getDefault().start(null);
		// The settings object is built before the core starts but applied only after start.
		ConsulCorePlugin.getDefault().setDefaultSettings(defs);

	}

	/**
	 * register a login handler for the given type.
	 * 
	 * @param type
	 * @param handler
	 */
	public void registerLoginHandler(String type, ILoginHandler handler) {
		ICoreManager core = ConsulCorePlugin.getDefault().getLocalCoreManager();
		core.registerLoginHandler(type, handler);
	}
	
	public void registerServerLoginHandler(MD5DigestLogonHandler md5, SystemLogonHandler system) {
		ICoreManager core = ConsulCorePlugin.getDefault().getLocalCoreManager();
		core.registerLoginHandler("md5digestlogon", md5);
		core.registerLoginHandler("systemlogon", system);
	}

	/**
	 * licenseserver must be initialized to use floating licenses
	 * @param handler
	 * @param licenseserver
	 */
	public void init(ILoginHandler handler, LicenseServer licenseserver) throws Exception {
		// init must come after the constructor, because it uses the core plugin's local core
		// manager.
		UiPlugin.getDefault().start(null);

		FloatPlugin.getDefault().start(null);
		FloatPlugin.getDefault().setLicenseServer(licenseserver);

		// register license login and renewal handlers
		ICoreManager core = ConsulCorePlugin.getDefault().getLocalCoreManager();
		core.registerLoginHandler("licence", handler);
		core.registerServerRequestHandler("com.ps.consul.eclipse.ui.float.renewlicense",new RenewLicenseRequestHandler());
		core.registerServerRequestHandler(ClientTransformRequestHandler.HANDLER_ID, new ClientTransformRequestHandler());

		// register handler for unknown servers
		core.registerUserInteractionHandler("ACTION_SERVER_UNKNOWN", new IUserInteractionHandler() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.ps.consul.eclipse.core.IUserInteractionHandler#doInteraction(com.ps.consul.eclipse.core.ICoreManager,
			 * java.lang.String[])
			 */
			public int doInteraction(ICoreManager core, String[] infos) {
				int result = 0;

				URL url = null;
				try {
					String loc = infos[0];
					if (loc.startsWith("pvrm://")) {
						// allow pvrm uri's
						
						loc = loc.replace("pvrm://", "http://");
						int off = loc.indexOf('/', "http://".length());
						if (off != -1) {
							loc = loc.substring(0, off);
						}
					}
					url = new URL(loc);
					CoreServerDesc desc = new CoreServerDesc(url, "auto: " + loc);
					ConsulCorePlugin.getDefault().addKnownCore(desc);
					// 2 is returned only after the server was registered. A malformed location
					// logs the error and returns 0.
					result = 2;

				}
				catch (MalformedURLException e) {
					Logger.log(e);
				}
				return result;
			}
		});
		
		// Registering itself makes postConnect apply the session properties to every later
		// connection.
		CoreManager.addConnectionListener(this);
	}

	public void addConnectionListener(ICoreConnectionListener listener) {
		CoreManager.addConnectionListener(listener);
	}

	public void removeConnectionListener(ICoreConnectionListener listener) {
		CoreManager.removeConnectionListener(listener);		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#postConnect(com.ps.consul.eclipse.core.ICoreManager)
	 */
	public void postConnect(ICoreManager cman) {
		// set session settings after connection => local to current session
		try {
			// Each property is sent as its own request. A CoreException skips the remaining ones
			// and is logged.
			CoreSessionRequest.setProperties(cman, new String[] { "evaluation timeout" }, new String[] { "120" });
			CoreSessionRequest.setProperties(cman, new String[] { "auto resolve" }, new String[] { "on" });
			CoreSessionRequest.setProperties(cman, new String[] { "bdd auto resolve" }, new String[] { "ps:fm" });
			CoreSessionRequest.setProperties(cman, new String[] { "bdd element limit" }, new String[] { "300" });
		}
		catch (CoreException e) {
			Logger.log(e);
		}
	}

	/**
	 * method should be used to stop the connector
	 */
	public void dispose() {
		CoreManager.removeConnectionListener(this);
		try {
			// Plugins stop in reverse start order. A failing stop is logged and the shutdown
			// goes on.
			FloatPlugin.getDefault().stop(null);
		}
		catch (Exception ce) {
			Logger.log(ce);
		}
		try {
			UiPlugin.getDefault().stop(null);
		}
		catch (Exception ce) {
			Logger.log(ce);
		}
		try {
			// stops the core plugin and drops it from its thread context, so a later start gets a
			// fresh one instead of the stopped plugin with disposed managers
			ThreadContext.release(ThreadContext.getCurrentThreadID());
		}
		catch (Exception ce) {
			Logger.log(ce);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#preConnect(com.ps.consul.eclipse.core.ICoreManager)
	 */
	public void preConnect(ICoreManager cman) {
		//
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#postDisconnect(com.ps.consul.eclipse.core.ICoreManager)
	 */
	public void postDisconnect(ICoreManager cman) {
		//
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#preDisconnect(com.ps.consul.eclipse.core.ICoreManager)
	 */
	public void preDisconnect(ICoreManager cman) {
		//
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#getPriority()
	 */
	public int getPriority() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#preRequest(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Element,
	 * java.lang.String)
	 */
	public void preRequest(ICoreManager cman, Element req, String method) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#postRequest(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Element,
	 * java.lang.String)
	 */
	public void postRequest(ICoreManager cman, Element req, String method) {
	}

	/**
	 * emit license request to server. request license from floating server
	 */
	public void triggerLicense() throws CoreException {
		// Only the side effect of requesting the session key is used, and the key itself is
		// discarded.
		ConsulCorePlugin.getDefault().getLocalCoreManager().getSessionKey();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ps.consul.eclipse.core.ICoreConnectionListener#interrupted(com.ps.consul.eclipse.core.ICoreManager,
	 * org.eclipse.core.runtime.CoreException)
	 */
	public void interrupted(ICoreManager cman, CoreException e) {
		//
	}

	/**
	 * free floating license
	 */
	public void freeLicense() throws CoreException {
		// The core is disconnected before the floating license is released.
		ConsulCorePlugin.getDefault().getLocalCoreManager().disconnect();
		FloatPlugin.getDefault().getLicenseServer().freeLicense(false);
	}

}
