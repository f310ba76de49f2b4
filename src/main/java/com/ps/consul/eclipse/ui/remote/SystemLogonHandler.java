/*
 * Opens a server session with stored credentials. doLogin runs doLoginSync on the SWT display
 * thread through syncExec when a default display exists, and directly otherwise. doLoginSync takes
 * credentials from one-time auth data first and then from a shared per-manager map, and builds a
 * fresh open-session message for each attempt. setMsgLoginData, which subclasses override, fills
 * in the auth node, and processLoginError decides whether another attempt follows a failed
 * request.
 */
package com.ps.consul.eclipse.ui.remote;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.consul.eclipse.core.internal.CoreOneTimeAuthData;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Node;

public class SystemLogonHandler implements ILoginHandler {
	/**
	 * Static, so all handlers share it; each value is a user, password and profile triple for one
	 * core manager, and the entry is dropped after a logon failure.
	 */
	protected static HashMap<ICoreManager, String[]> m_StoredLogins = 
		new HashMap<ICoreManager, String[]>();

	public SystemLogonHandler() {
	}

	@Override
	public LoginResult doLogin(ICoreManager cman, final String type) {
		LoginResult result = null;
		
		Display disp = Display.getDefault();
		
		if (disp != null) {
			// A Runnable cannot return a value, so the result is kept in a field; syncExec blocks
			// until run finishes, which makes uh.res readable right after.
			class UHSync implements Runnable {
				LoginResult res;

				public UHSync() {
				}
				
				@Override
				public void run() {
					res = doLoginSync(cman, type);
				}
			}
			UHSync uh = new UHSync();
			
			disp.syncExec(uh);
			
			result = uh.res;
		} else {
			result = doLoginSync(cman, type);
		}
		return result;
	}

	protected void setMsgLoginData(Node authNode, String user, String passwd, String profile) {
		// Writes the user twice, as an attribute and as a child node; a profile node is added only
		// when profile is non-null.
		NodeEx.setAttribute(authNode, "username", user);

		Node userNode = NodeEx.createChildNode(authNode, "username");
		NodeEx.setContent(userNode, user);

		Node passNode = NodeEx.createChildNode(authNode, "password");
		NodeEx.setContent(passNode, passwd);
		
		if (profile != null) {
			Node profileNode = NodeEx.createChildNode(authNode, "profile");
			NodeEx.setAttribute(profileNode, "type", profile);
		}
	}

	public LoginResult doLoginSync(ICoreManager cman, String type) {
		Node result = null;
		
		String[] auth = askForPassword(cman);

		// Null credentials skip the loop entirely, and any array without exactly three entries,
		// such as the empty array from processLoginError, ends it with an empty LoginResult.
		while (result == null && auth != null && auth.length == 3) {
			Node node = CoreSessionRequest.createOpenSessionMsg(type, ""); //$NON-NLS-1$
			Node authNode = NodeEx.find(node, "auth");
						
			if (authNode != null) {
				setMsgLoginData(authNode, auth[0], auth[1], auth[2]);
			}
			
			try {
				result = cman.requestSession(node);
			}
			catch (CoreException e) {
				auth = processLoginError(cman, e);
			}
			
		}

		// On success the session node is wrapped with code 1.
		return result != null ? new LoginResult(1, result) : new LoginResult();
	}

	/**
	 * One-time auth data for the manager takes precedence over the stored login.
	 */
	protected String[] askForPassword(ICoreManager cman) {
		String[] res = CoreOneTimeAuthData.get(cman);
		String[] stored = m_StoredLogins.get(cman);
		
		if (res == null && stored != null) {
			res = stored;
		}
		
		return res;
	}

	/**
	 * On LOGON_FAILED the stored entry is removed before asking again, so only one-time data can
	 * drive another attempt; other errors return an empty array, which ends the loop.
	 */
	protected String[] processLoginError(ICoreManager cman, CoreException e) {
		String[] tryagain = new String[0];
		
		if (e.getStatus().getCode() == IServerErrorTypes.LOGON_FAILED) {
			showError(Messages.SystemLogonHandler_9, 
					  Messages.SystemLogonHandler_10, 
					  e.getMessage());
			m_StoredLogins.remove(cman);
			tryagain = askForPassword(cman);
		} 
		else if (e.getStatus().getCode() == IServerErrorTypes.TO_MANY_SESSIONS) {
			showError(Messages.SystemLogonHandler_11, 
					  Messages.SystemLogonHandler_12, e.getMessage());
			tryagain = new String[0];
		}
		else {
			Logger.log(e);
			tryagain = new String[0];
		}
		
		return tryagain;
	}
	
	/**
	 * No-op here, so failures are not shown unless a subclass overrides this method.
	 */
	protected void showError(String title, String msg, String details) {
	}

}
