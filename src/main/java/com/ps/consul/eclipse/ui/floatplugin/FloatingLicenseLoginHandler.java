/*
 * Opens a session on the core manager using the client licence, and first reserves a floating
 * licence from a licence server when the licence's type and subtype call for one. doLoginSync
 * loops through reading the licence, the optional reservation, building the request and calling
 * requestSession. It stops when a response arrives or when an error handler returns false.
 * asyncOpenError and processLoginErrorFloat do nothing here, so subclasses decide how errors are
 * shown and whether to retry.
 */
package com.ps.consul.eclipse.ui.floatplugin;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.consul.eclipse.ui.dialogs.LicenceLoginHandler;
import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class FloatingLicenseLoginHandler extends LicenceLoginHandler implements ILoginHandler
{

	@Override
	public LoginResult doLoginSync(ICoreManager cman, String type)
	{
		boolean tryagain = true;
		Node response = null;
		
		// A missing licence or a failed reservation ends the loop. A failed session request
		// repeats it only if the error handler returns true, and each pass rereads the licence.
		while(response == null && tryagain)
		{
			Node node;
			Node licence = getClientLicence(cman);
			
			if (licence != null) {
				if (needFloatingLicence(licence))
				{
					licence = getFloatLicence(cman, licence);
					if (licence != null) {
						node = createOpenSessionRequest(type, licence);
						try {
							response = cman.requestSession(node);
						} catch (CoreException e) {
							tryagain = processLoginErrorFloat(cman, e);
						}
					} else {
						tryagain = false;
					}
				} else {
					checkLicenseWillExpire(licence);
					// An expired licence still requests a session, but with a "session" attribute
					// of "ro".
					if (m_IsExpired)
						NodeEx.setAttribute(licence, "session", "ro");
					
					node = createOpenSessionRequest(type, licence);
					try {
						response = cman.requestSession(node);
					} catch (CoreException e) {
						tryagain = processLoginError(cman, e);
					}
				}	
			} else {
				tryagain = false;
			}
		}
		// Success yields code 1 with the response, and any other outcome yields the default
		// LoginResult.
		return response != null ? new LoginResult(1, response) : new LoginResult();	
	}
	public static boolean needFloatingLicence(Node licence)
	{
		boolean res = false;
		
		Node type = NodeEx.find(licence,"type");
		Node subtype = NodeEx.find(licence,"subtype");
		 		
		// Both child nodes must exist and match exactly. For example, type "float" with subtype
		// "licence server" gives true, and type "float" with no subtype gives false.
		res = (type != null) &&(subtype != null) && NodeEx.getContent(type).equals("float")
			&& NodeEx.getContent(subtype).equals("licence server");
		
		return res;
	}
	
	private Node getClientLicence(ICoreManager cman)
	{
		try {
			// Any exception is logged and treated as having no licence, which ends the login loop.
			return getLicence(cman);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public Node getFloatLicence(ICoreManager cman, Node licence)
	{
		try {
			final String url = getLicenseServerUrl(licence);
			// The url is null when the subtype is missing or its url attribute is empty.
			return FloatPlugin.getDefault().getLicenseServer().reserveLicense(url,licence,null);
		}catch (CoreException e) {
			int code = e.getStatus().getCode();
			String msg = e.getMessage();
			// For code 5664 the server message is the main text. For other codes a fixed message
			// is shown, with the server message as details.
			if (code == 5664){
				asyncOpenError(Messages.FloatingLicenseLoginHandler_9, 
						msg, null);				
			}
			else if (code == 72084){
				asyncOpenError(Messages.FloatingLicenseLoginHandler_9, 
						Messages.FloatingLicenseLoginHandler_10, msg);				
			} else {
				asyncOpenError(Messages.FloatingLicenseLoginHandler_9, 
						Messages.FloatingLicenseLoginHandler_0, msg);				
			}
			return null;
		}
	}
	public static String getLicenseServerUrl(Node licence)
	{
		String url = null;
		Node subtype = NodeEx.find(licence, "subtype");	
		if (subtype != null){
			url = NodeEx.getAttribute(subtype,"url");
			// An empty url is turned into null, so a missing subtype and a blank attribute give
			// the same result.
			if (url.equals("")){
				url = null;
			}
		}
		return url;
	}	   
	protected boolean processLoginErrorFloat(ICoreManager cman, CoreException e)
	{
		// Returning false stops the loop after a failed float-licence session request instead of
		// retrying.
		return false;
	 }
	protected void asyncOpenError(String title, String message, String details)
	{
	}
}
