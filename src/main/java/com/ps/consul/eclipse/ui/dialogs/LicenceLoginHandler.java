/*
 * Opens a core session from a stored licence. doLogin first runs doLoginSync on the calling
 * thread; if that throws or gives result code 0, it repeats the call on the SWT display thread
 * through syncExec. doLoginSync loops over reading the licence, warning about near expiry, marking
 * the session read-only once m_IsExpired is set, and sending the open-session request, until a
 * response arrives or a hook says not to retry. Licence bytes, dialogs and the browser are
 * protected hooks that do nothing or return false or null here, so a subclass must supply them.
 */
package com.ps.consul.eclipse.ui.dialogs;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.ui.Messages;
import com.ps.object.DateFormatter;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Default implementation of {@link ILoginHandler}. Tries to open a session
 * via the stored licence.<br/>
 * The access to the stored licence data and the user dialogs are provided
 * by overridable hooks.
 *
 */
public class LicenceLoginHandler implements ILoginHandler
{
	// one week in milliseconds
	private static long WARNING_PERIOD = 604800000L;
	private static final String DEFAULT_BUY_PV_PAGE = "http://www.vendor.example/buypv"; //$NON-NLS-1$
	/*
	 * (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.ILoginHandler#doLogin(com.ps.consul.eclipse.core.ICoreManager, java.lang.String)
	 */
	public LoginResult doLogin(final ICoreManager cman, final String type)
	{
		// If doLoginSync throws, the exception is dropped and result stays null, which triggers
		// the UI-thread retry below.
		LoginResult result = null;
		try
		{
			result = doLoginSync(cman, type);
		} catch (Exception e)
		{
		}
		
		// call the function in the user interface thread
		// if the first time is failed
		if(result == null || result.getResult() == 0)
		{
			Display disp = Display.getDefault();
			// The retry runs only when a display thread exists and is not the current one;
			// otherwise the failed result is returned as it is.
			if(disp != null && disp.getThread() != null && disp.getThread() != Thread.currentThread())
			{
				// Runnable returns nothing, so the result is kept in a field; syncExec blocks
				// until run ends, so uh.res is set when it is read.
				class UHSync implements Runnable
				{
					LoginResult res;
					public void run()
					{
						res = doLoginSync(cman, type);
					}
				};
				
				UHSync uh = new UHSync();
				disp.syncExec(uh);
				result = uh.res;
			}
		}
		return result;
	}
	
	public LoginResult doLoginSync(ICoreManager cman, String type)
	{
		boolean tryagain = true;
		Node response = null;
		// The loop ends on a response or when tryagain is false; tryagain stays true only after
		// processLoginError returns true, and each pass reads the licence again.
		while(response == null && tryagain)
		{
			Node licence = null;
			try
			{
				licence = getLicence(cman);
			}
			catch(Exception e)
			{
				Logger.log(e);
			}
			
			// if no licence is available, we cannot login
			if(licence != null)
			{
				// This runs on every pass, so a retried login can show the warning again.
				checkLicenseWillExpire(licence);

				// check for licence expiration and set the session to
				// read only, if needed
				if(m_IsExpired)
				{
					// The licence node is changed in place before the request is built from it.
					NodeEx.setAttribute(licence, "session", "ro"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				Node node = createOpenSessionRequest(type, licence);
				try
				{
					response = cman.requestSession(node);

				}
				catch(CoreException e)
				{
					tryagain = processLoginError(cman, e);
				}
			}
			else
			{
				tryagain = false;
			}
		}

		// Success gives code 1 with the response node; any failure gives a default LoginResult.
		return response != null ? new LoginResult(1, response) : new LoginResult();
	}
	
	protected void checkLicenseWillExpire(Node licence)
	{
		Node data  = NodeEx.find(licence, "expires"); //$NON-NLS-1$
		String text = NodeEx.getContent(data);
		if(DateFormatter.isDate(text))
		{
			// A warning is shown only when now ≤ expiration ≤ now + one week: expiring in 3 days
			// warns, expiring in 10 days or yesterday does not.
			Calendar now = Calendar.getInstance();
			Calendar expiration = DateFormatter.getCalendar(text);
			String date = DateFormatter.format(text);
			// if the expiration date is in the next WARNING_PERIOD from now, we
			// show a warning dialog
			if(now.getTimeInMillis() + WARNING_PERIOD >= expiration.getTimeInMillis() 
					&& now.getTimeInMillis() <= expiration.getTimeInMillis())
			{
				String msg = MessageFormat.format(Messages.LicenceLoginHandler_0, date); 
				openWarning(Messages.LicenceLoginHandler_1, msg); 
                openBrowser(DEFAULT_BUY_PV_PAGE);
			}
		}
	}
	
	/**
	 * Reads the licence again through getLicence, which may ask for one. Returns null if the text
	 * is not a date or on any exception.
	 */
	protected String getExpireDate(ICoreManager cman)
	{
		String expire = null;
		try
		{
			Node licence = getLicence(cman);
			Node data  = NodeEx.find(licence, "expires"); //$NON-NLS-1$
			String text = NodeEx.getContent(data);
			if(DateFormatter.isDate(text))
			{
				expire = DateFormatter.format(1, text);
			}
		}
		catch(Exception e)
		{
			Logger.log(e);
		}
		return expire;
	}

	protected Node createOpenSessionRequest(String type, Node licence)
	{
		return CoreSessionRequest.createOpenSessionMsg(type, licence);
	}
	
	protected boolean processLoginError(ICoreManager cman, CoreException e)
	{
		boolean tryagain = false;
		// invalid licence
		if(e.getStatus().getCode() == 72080)
		{
			String msg = MessageFormat.format(Messages.LicenceLoginHandler_2, e.getMessage());
			tryagain = askForLicence(cman, msg);
		}
		// expired licence
		else if(e.getStatus().getCode() == 72081)
		{
			// Accepting read-only sets m_IsExpired, so the next pass adds session="ro"; refusing
			// leaves the retry to the licence dialog's answer.
			String msg = MessageFormat.format(Messages.LicenceLoginHandler_3, getExpireDate(cman));
			tryagain = askForReadOnlySession(msg);
			if(tryagain)
				m_IsExpired = true;
			else
			{
				tryagain = openLicenceDialog();
			}
		}
		else
		{
			// Any other code is logged and ends the login loop.
			Logger.log(e);
			tryagain = false;
		}
		return tryagain;
	}
	
	/**
	 * Hook; returns false here, so read-only is never chosen.
	 */
	protected boolean askForReadOnlySession(String msg)
	{
		boolean result = false;
		return result;
	}
	
	protected boolean askForLicence(ICoreManager core, String msg)
	{
		boolean res = false;
		return res;
	}
	
	/**
	 * Returns "" unless exactly one non-null property value comes back; a CoreException is logged.
	 */
	private String getRegistrationPageUrl(ICoreManager core)
	{
		String[] res = (String[])null;
		String url = ""; //$NON-NLS-1$
		try
		{
			res = CoreSessionRequest.getProperties(core, new String[] {"registration page"}); //$NON-NLS-1$
		} 
		catch (CoreException e)
		{
			Logger.log(e);
		}
		if(res != null && res.length == 1)
			url = res[0];
		
		url = url == null ? "" : url; //$NON-NLS-1$
		return url;
	}
	
	protected void openWarning(String title, String message)
	{
	}
	
	protected void openBrowser(final String url)
	{
	}
	
	protected boolean openLicenceDialog()
	{
		boolean res = false;
		return res;
	}

	/**
	 * With no stored bytes it asks for a licence and, if the hook returns true, calls itself to
	 * read the stored bytes again. Parse errors are passed to the caller.
	 */
	protected Node getLicence(ICoreManager core) throws ParserConfigurationException, SAXException, IOException
	{
		Node node = null;
		byte[] license = getStoredLicense();
		if(license != null && license.length > 0)
		{
			DocumentEx doc = new DocumentEx(new ByteArrayInputStream(license));
			node = doc.getRootNode();
		}
		else
		{
			String msg = Messages.LicenceLoginHandler_12;
			if(askForLicence(core, msg))
				node = getLicence(core);
		}
		return node;
	}
	
	protected byte[] getStoredLicense()
	{
		byte[] result = (byte[])null;
		return result;
	}
	
	/**
	 * Nothing in this class resets the flag, so it stays set for later logins on the same
	 * instance.
	 */
	protected boolean m_IsExpired = false;

}
