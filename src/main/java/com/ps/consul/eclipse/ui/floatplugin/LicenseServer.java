package com.ps.consul.eclipse.ui.floatplugin;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.object.Environment;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLDateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implement the communication to the license server.
 * Provide communication to the license server and local cashing for
 * the licenses.
 * 
 */
public class LicenseServer {

	private final static String OPERATION_VERSION="version";
	private final static String OPERATION_RESERVE="reserve";
	private final static String OPERATION_RENEW="renew";
	private final static String OPERATION_FREE="free";
	
	private final static String USER_NAME_SERVER_PROP="user name";
	private final static String MAC_ADDRESS_SERVER_PROP="mac address";
	private final static String MAC_ADDRESSES_SERVER_PROP="mac addresses";
	
	private final static String LICENSESERVER_TAG = "licenseserver";
	private final static String MAGIC_TAG = "magic";
	private final static String LICENCE_TAG = "licence";
	private final static String MESSAGE_TAG = "message";
	
	private final static String UNTIL_ATTR = "until";
	private final static String FUNCTION_ATTR = "function";
	private final static String CLIENTTIME_ATTR = "time";
	private final static String USER_ATTR = "user";
	private final static String MAC_ADDRESS_ATTR = "mac";
	private final static String OPERATION_ATTR = "op";
	private final static String BORROWED_ATTR = "borrowed";
	private final static String MAGIC_ATTR="magic";
	private final static String FUNCTION_DE = "de";

	private final static String PV_APP_DIR_NAME="pure-variants";

	private final static String LICENSE_EXPIRES = "expires";
	private final static String LICENSE_CREATED = "creation";

	public final static String LICENSE_SERVER_VERSION_1="1";
	public final static String LICENSE_SERVER_VERSION = "2";
	
	private final static int MAXFAILED = 3;
	
	private final HashMap<String, ICoreManager> m_CoreManagers = new HashMap<String, ICoreManager>();	
	private String m_LicURL = null;
	private Node m_ClientLicense = null;
	private Node m_License = null;
	private long m_LoadedLicTime = 0;
	private String m_Magic = null;
	private String m_Mac = null;
	private String m_Macs = null;
	private String m_User = null;
	private int m_FaultCount = 0;
	
	private Object m_Lock=new Object();
	private Object m_RenewLock=new Object();
	private Object m_LicLock=new Object();

	
	// license renew interval
	private final static int RENEW_MINUTES = 5;
	//
	private final static int RENEW_INTERVAL = RENEW_MINUTES*60*1000;
	// timer
	private Timer m_Timer = null;
	// task for the old license server
	private TimerTask m_OldRenewTask = null;
	
	/**
	 * the constructor of the license server
	 * caches the mac address and the user name
	 */
	public LicenseServer () {
		m_Mac = getLocalMacAddress();
		m_Macs = getLocalMacAddresses();
		m_User = getLocalUserName();
	}
	
	/**
	 * clears all internal data
	 */
	public void dispose () {
		if (m_OldRenewTask != null) {
			m_OldRenewTask.cancel();
			m_OldRenewTask = null;
		}
		if (m_Timer != null) {
			m_Timer.purge();
			m_Timer.cancel();
			m_Timer = null;
		}
		if (!isBorrowed()) {
			freeLicense();
		}
		synchronized (m_LicLock) {
			m_Magic = null;
			m_License = null;
			m_LoadedLicTime = 0l;
		}
		for (ICoreManager cman : m_CoreManagers.values()) {
			try {
				cman.disconnect();
			} catch (CoreException e) {
				Logger.log(e);
			}
		}
		m_CoreManagers.clear();
	}
	
	/**
	 * @return the mac address of this machine
	 */
	public String getMac () {
		return m_Mac;
	}

	/**
	 * @return a string with the macs addresses of this machine
	 */
	public String getMacs () {
		return m_Macs;
	}
	
	/**
	 * @return get the loged in user
	 */
	public String getUser() {
		return m_User;
	}
	
	/**
	 * reserve a license for the given url and date
	 * @param url
	 * @param until can be null
	 * @return
	 * @throws CoreException
	 */
	public Node reserveLicense(String url, Date until ) throws CoreException {
		m_LicURL = url;
		m_ClientLicense = null;
		return reserveLicense(until);
	}

	/**
	 * reserve a license for the given url and date and the license
	 * @param url
	 * @param clientlic should not be null
	 * @param until can be null
	 * @return
	 * @throws CoreException
	 */
	public Node reserveLicense(String url, Node clientlic, Date until ) throws CoreException {
		m_LicURL = url;
		m_ClientLicense = clientlic;
		return reserveLicense(until);
	}
		
	/**
	 * check if the license is borrowed
	 * @return true/false
	 */
	public boolean isBorrowed () {
		if (m_Magic != null) {
			Node lic = getStoredLicense();
			if (lic != null && NodeEx.hasAttribute(lic, BORROWED_ATTR))
				return NodeEx.getAttribute(lic, BORROWED_ATTR).equals("true");
		}
		return false;
	}
	
	/**
	 * give the expire date of the license or null if not present
	 * @return
	 */
	public Date getExpireDate () {
		Date d = null;
		Node lic = getStoredLicense();
		if (lic != null) {
			String expire = getExpire(lic);
			try {
				d = XMLDateFormat.parseDateTime(expire);
			} catch (ParseException e) {
				Logger.log(e);
			}			
		}
		return d;
	}

	/**
	 * give the create date of the license or null if not present
	 * @return
	 */
	public Date getCreateDate () {
		Date d = null;
		Node lic = getStoredLicense();
		if (lic != null) {
			String created = getCreated(lic);
			try {
				d = XMLDateFormat.parseDateTime(created);
			} catch (ParseException e) {
				Logger.log(e);
			}
		}
		return d;
	}

	/**
	 * check if this an allowed date for this license or null
	 * @param lic
	 * @param until
	 * @return
	 */
	public boolean isLicenseValid (Node lic, Date until) {
		if (lic != null && !isExpried (lic, until))
			return true;
		return false;
	}
	
	/**
	 * extract the given child note from the license node
	 * 
	 * @param lic
	 * @param childnode
	 * @return
	 */
	protected String getLicenseData (Node lic, String childnode) {
		String result = null;
		NodeList nl = lic.getChildNodes();		
		for (int i = 0; result == null && i<nl.getLength(); i++) {
			Node n = nl.item(i);
			if (NodeEx.getName(n).equals(childnode))
				result = NodeEx.getContent(n);
		}
		return result;
	}
		
	protected String getExpire (Node lic) {
		return getLicenseData(lic, LICENSE_EXPIRES);
	}

	protected String getCreated (Node lic) {
		return getLicenseData(lic, LICENSE_CREATED);
	}

	/**
	 * check if the given license is expired
	 * @param lic
	 * @return
	 */
	protected boolean isExpried (Node lic, Date until) {
		String expdate = getExpire (lic);
		if (expdate != null) {
			if (until == null) until = new Date(); // now
			if (expdate.compareTo(XMLDateFormat.formatDateTime(until)) <= 0) return true;
		}
		return false;
	}
	
	/**
	 * give the file where the license must exist
	 * @return
	 */
	protected File getLicenseFile () {
		String appdir = Environment.getUserAppDir ();
		File dir = new File (appdir, PV_APP_DIR_NAME);
		// calculate the name:
		// remove the http(s) and the last slash if any
		String filename = getLicenseServerURL().replaceAll ("http://|https://|/$", "");
		// replace slashes with underscore
		filename = filename.replaceAll("[:/\\.]", "_").concat ("_"+FUNCTION_DE+".license");		
		return new File (dir, filename);
	}
	
	/**
	 * load the cached license from the local files
	 * this implementation also check the last modified date 
	 * of the loaded license with the current one, in case
	 * some other process has prefetched the new license
	 * 
	 * @return
	 */
	public Node getStoredLicense () {
		File licfile = getLicenseFile();
		synchronized (m_LicLock) {
			if (m_License != null && licfile.exists() && m_LoadedLicTime < licfile.lastModified()) {
				// license changed -> reset to force reload
				m_License = null;
			}
			if (m_License == null && licfile.exists()) {
				try {
					FileInputStream stream = new FileInputStream (licfile);
					DocumentEx doc = new DocumentEx(stream);
					m_License = doc.getRootNode();
					m_LoadedLicTime = licfile.lastModified();
					if (NodeEx.hasAttribute(m_License, MAGIC_ATTR))
						m_Magic = NodeEx.getAttribute(m_License, MAGIC_ATTR);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		return m_License;
	}
	
	/**
	 * save the new license. This method will modify the document !
	 * @param lic
	 * @param magic
	 */
	protected void storeLicence (Node lic, String magic, boolean borrowed) {
		synchronized (m_LicLock) {
			m_License = lic;
			m_LoadedLicTime = 0l;
			if (borrowed && lic != null && magic != null && getExpire(lic) != null) {
				// we do not cash a license that has no expire or magic id !!!
				// magic needed for the free
				// expire needed to do not use forever by chance
				NodeEx.setAttribute(lic, MAGIC_ATTR, m_Magic);
				NodeEx.setAttribute(lic, BORROWED_ATTR, "true"); //$NON-NLS-1$
				DocumentEx doc = new DocumentEx();
				try {
					doc.create();
					Node root = doc.getDoc().importNode(lic, true);
					doc.setRootNode(root);
					File file = getLicenseFile();
					FileOutputStream stream = new FileOutputStream (file);
					doc.save(stream);
					stream.flush();
					stream.close();
					m_LoadedLicTime = file.lastModified();
				} catch (Exception e) {
					Logger.log(e);			
				}
			
			}
		}
	}
	
	/**
	 * clear the cached license
	 */
	protected void clearStoredLicense () {
		storeLicence(null, null, false);
		File licfile = getLicenseFile();
		if (licfile.exists()) licfile.delete();
	}
	
	/**
	 * reserve a license for the given date
	 * 
	 * @param until, if null the current time is used
	 * @return null on failure
	 */
	public Node reserveLicense(Date until) throws CoreException {
		Node license=null;
		synchronized (m_Lock) {
			// first try get from cash ...
			license = getStoredLicense();
			if (!isLicenseValid(license, until)) {
				// not found - reserve at licsence server
				try {
					DocumentEx doc = new DocumentEx();
					doc.create();
					Node msg = doc.createNode(LICENSESERVER_TAG);
					NodeEx.setAttribute(msg, OPERATION_ATTR, OPERATION_RESERVE);
					// fill the user data
					NodeEx.setAttribute(msg, MAC_ADDRESS_ATTR, getMacs());
					NodeEx.setAttribute(msg, USER_ATTR, getUser());
					NodeEx.setAttribute(msg, CLIENTTIME_ATTR, XMLDateFormat.formatDateTime(new Date()));
					NodeEx.setAttribute(msg, FUNCTION_ATTR, FUNCTION_DE);
					if (until != null && until.after(new Date()))
						// only if requesting for future
						NodeEx.setAttribute(msg, UNTIL_ATTR, XMLDateFormat.formatDateTime(until));
					// add the version if any
					if (m_ClientLicense != null)
						msg.appendChild(doc.getDoc().importNode(m_ClientLicense, true));
					ICoreManager man = getLicenseManager();
					if (man != null) {
						Node response = man.requestSession(msg);
						license = NodeEx.find(response, LICENCE_TAG);
						// check if the magic provided is correct
						// we just check if it is there
						m_Magic = NodeEx.getContent(NodeEx.find(response, MAGIC_TAG));
						if (license != null && m_Magic != null) {
							storeLicence(license, m_Magic, until != null);
							m_FaultCount = 0;
						}						
						// check if there is a message
						showLicenseServerMessage(NodeEx.find(response, MESSAGE_TAG));					
					}
				} catch (ParserConfigurationException e) {
					Logger.log(e);
				}
			}
		}
		return license;		
	}
	
	/**
	 * give the mac address of the local machine
	 * @return
	 */
	private String getLocalMacAddress() {
		ICoreManager loc = ConsulCorePlugin.getDefault ().getLocalCoreManager();
		String mac = null;
		try {
			mac = CoreSessionRequest.getProperties(loc, new String[] {MAC_ADDRESS_SERVER_PROP})[0];
		} catch (CoreException e) {
			Logger.log(e);
		}		
		return mac;
	}

	/**
	 * give the mac address(s) of the local machine
	 * @return
	 */
	private String getLocalMacAddresses() {
		ICoreManager loc = ConsulCorePlugin.getDefault ().getLocalCoreManager();
		String mac = null;
		try {
			mac = CoreSessionRequest.getProperties(
					loc, 
					new String[] {MAC_ADDRESSES_SERVER_PROP})[0];
		} catch (CoreException e) {
			// some error
			// try again only for the one (in case this is not suppored)
			Logger.log(e);
			mac = getLocalMacAddress();
		}		
		return mac;
	}

	/**
	 * give the user name during this session
	 * @return
	 */
	private String getLocalUserName() {
		ICoreManager loc = ConsulCorePlugin.getDefault ().getLocalCoreManager();
		String user = null;
		try {
			user = CoreSessionRequest.getProperties(loc, new String[] {USER_NAME_SERVER_PROP})[0];
		} catch (CoreException e) {
			Logger.log(e);
		}
		return user;
	}

	/**
	 * free the reserved license
	 */
	@SuppressWarnings("synthetic-access")
	public void freeLicense() {
		freeLicense(false);
	}
	
	@SuppressWarnings("synthetic-access")
	public void freeLicense(boolean force) {
		synchronized (m_Lock) {
			if (m_Magic != null && (!isBorrowed() || force)) {
				try {
					DocumentEx doc = new DocumentEx();
					doc.create();
					Node msg = doc.createNode(LICENSESERVER_TAG);
					NodeEx.setAttribute(msg, OPERATION_ATTR, OPERATION_FREE);				
					NodeEx.setAttribute(msg, MAGIC_ATTR, m_Magic);
					// add the version if any
					if (m_ClientLicense != null)
						msg.appendChild(doc.getDoc().importNode(m_ClientLicense, true));
					ICoreManager man = getLicenseManager();
					if (man != null) {
						man.requestSession(msg);
						clearStoredLicense ();
					}
				} catch (ParserConfigurationException e) {
					Logger.log(e);
				} catch (CoreException e) {
					Logger.log(e);
				}
			}
			m_Magic = null;
		}		
	}
	
	/**
	 * renew the license
	 * in case the license is borrowed it will
	 * not be renewed, only if needed
	 * 
	 * @return returns the up to date license on <code>null</code> in case of failure
	 */
	@SuppressWarnings("synthetic-access")
	public Node renewLicense () {
		Node result = null;
		synchronized (m_RenewLock) {
			CoreException ce = null;
			synchronized (m_Lock) {
				Calendar cal = (Calendar) Calendar.getInstance().clone();
				cal.add(Calendar.MINUTE, RENEW_MINUTES);
				// check if we got the license in cache
				if (isLicenseValid(getStoredLicense(), cal.getTime()) && isBorrowed()) {
					// borrowed and still valid: use the cached license
					result = getStoredLicense();
				} else if (m_Magic != null) {
					try {
						DocumentEx doc = new DocumentEx();
						doc.create();
						Node msg = doc.createNode(LICENSESERVER_TAG);
						NodeEx.setAttribute(msg, OPERATION_ATTR, OPERATION_RENEW);
						NodeEx.setAttribute(msg, MAGIC_ATTR, m_Magic);
						NodeEx.setAttribute(msg, CLIENTTIME_ATTR, XMLDateFormat.formatDateTime(new Date()));
						// add the version if any
						if (m_ClientLicense != null)
							msg.appendChild(doc.getDoc().importNode(m_ClientLicense, true));
						ICoreManager man = getLicenseManager();
						if (man != null) {
							result = callRenew ( man, msg );
							result = NodeEx.find(result, LICENCE_TAG);
							if (result != null) {
								storeLicence(result, m_Magic, false);
							}
							// check if there is a message
							showLicenseServerMessage(NodeEx.find(result, MESSAGE_TAG));					
						}
						m_FaultCount = 0; // reset since it did not crash
					} catch (ParserConfigurationException e) {
					} catch (CoreException e) {
						clearStoredLicense(); // do get a new one if available
					}				
				}
				if (result == null) { 
					try {
						result = reserveLicense(null);
					} catch (CoreException e) {
						ce = e;
					}
				}
			}
			if (ce != null) renewFailed(ce);
		}
		return result;
	}
	
	/**
	 * makes the call, waits 5 seconds after a failure and retries the
	 * call up to 5 times.
	 * @param man
	 * @param msg
	 * @return
	 * @throws CoreException
	 */
	private Node callRenew(ICoreManager man, Node msg) throws CoreException {
		Node result = null;
		int num = 6;
		while (result == null) {
			try {
				result = man.requestSession(msg);
			} catch (CoreException e) {
				if (--num == 0)
					throw e;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
				}
			}
		}
		return result;
	}

	private static String CRASHED_LEFT_MANY = Messages.LicenseServer_20;
	private static String CRASHED_LEFT_ONE = Messages.LicenseServer_19;
	private static String CRASHED_LEFT_NO = Messages.LicenseServer_18;
	private static String NOTCRASHED_LEFT_MANY = Messages.LicenseServer_17;
	private static String NOTCRASHED_LEFT_ONE = Messages.LicenseServer_16;
	private static String NOTCRASHED_LEFT_NO = Messages.LicenseServer_15;
	
	/**
	 * renew of license failed
	 * 
	 * @param e
	 */
	@SuppressWarnings("synthetic-access")
	private void renewFailed(CoreException e) {
		m_FaultCount++;
		final String msg = e.getMessage();
		final int code = e.getStatus().getCode();
		Display dis = Display.getDefault();
		dis.syncExec(new Runnable() {
			public void run() {
				String m=null;
				int left = MAXFAILED-m_FaultCount;
				// code 4357: the license server crashed
				if (left>1) {
					if (code==4357) {
						m = MessageFormat.format(CRASHED_LEFT_MANY,
								getLicenseServerURL(), Integer.valueOf(left)); 
					} else {
						m = MessageFormat.format(NOTCRASHED_LEFT_MANY,
								Integer.valueOf(left)); 
					}
				} else if (left==1) {
					if (code==4357) {
						m = MessageFormat.format(CRASHED_LEFT_ONE,
								getLicenseServerURL());
					} else {
						m = NOTCRASHED_LEFT_ONE; 
					}
				} else {
					if (code==4357) {
						m = MessageFormat.format(CRASHED_LEFT_NO,
								getLicenseServerURL());
					} else {
						m = NOTCRASHED_LEFT_NO; 
					}
				}
				openError (Messages.LicenseServer_21, m, msg);
				if (m_FaultCount == MAXFAILED)
					releaseAllCores();
			}
		});
	}
	
	protected void showLicenseServerMessage (Node msg) {
		if (msg != null) {
			openError (Messages.LicenseServer_0, NodeEx.getContent(msg), null);
		}
	}
	
	protected void openError (String title, String message, String details) {
	}
	
	/**
	 * reset all license information
	 */
	protected void releaseAllCores () {
		synchronized (m_Lock) {
			m_Magic = null;
			m_License = null;
		}
	}
	
	/**
	 * get a new core or an already existing one
	 * @return
	 */
	protected ICoreManager getLicenseManager () throws CoreException {
		String url = getLicenseServerURL();
		ICoreManager man = null;
		synchronized (m_CoreManagers) {
			if (url != null && url.length()>0) {
				man = (ICoreManager) m_CoreManagers.get(url);
				if (man == null) {
					try {
						man = new CoreManager(new URL(url));
						String version = getVersion(man);
						// check the version of the license server
						if (LICENSE_SERVER_VERSION_1.equals(version)) {
							// connect to the old license server
							// start the task to renew the old license
							startOldRenewTask();
							m_CoreManagers.put(url, man);
						} else if (LICENSE_SERVER_VERSION.equals(version)) {
							m_CoreManagers.put(url, man);
						} else {
							throw CoreManager.makeCoreException(
								5664,
								MessageFormat.format (Messages.LicenseServer_36,
									url.toString(), 
									version,
									LICENSE_SERVER_VERSION));
						}
					} catch (MalformedURLException e) {
						Logger.log(e);
					}
				}
			}
		}
		return man;
	}

	/**
	 * start the renew task for the old license server
	 */
	synchronized private void startOldRenewTask() {
		if ( m_Timer == null )
			m_Timer = new Timer();
		if ( m_OldRenewTask == null ) {
			m_OldRenewTask = new TimerTask() {
				public void run() {
					if (m_Magic != null)
						renewLicense();
				}
			};
			m_Timer.schedule(m_OldRenewTask, RENEW_INTERVAL, RENEW_INTERVAL);
		}
	}
	
	public String getVersion() {
		try {
			return getVersion(getLicenseManager());
		} catch (CoreException e) {
			Logger.log(e);
			// no client available !!!
			return null;
		}
	}
	
	/**
	 * test the version of the remote license server
     * To retrieve the version an other manager is created.
	 * 
	 * @param url
	 * @return
	 */
	public static String getVersion(URL url) throws CoreException {
		CoreManager core = new CoreManager (url);
		String version = getVersion(core);
		core.disconnect();
		return version;
	}
	
	protected static String getVersion(ICoreManager core) throws CoreException {
		String result = ""; //$NON-NLS-1$
		try {
			DocumentEx doc = new DocumentEx ();
			doc.create();
			Node msg = doc.createNode(LICENSESERVER_TAG);
			NodeEx.setAttribute(msg, OPERATION_ATTR, OPERATION_VERSION);
			Node n = core.requestSession(msg);
			result = NodeEx.getContent(n);
		} catch (ParserConfigurationException e) {
			Logger.log(e);
		} catch (CoreException e) {
			// code 4359: unknown service, the old license server has no version operation
			if (e.getStatus().getCode()==4359) {
				result = LICENSE_SERVER_VERSION_1;
			} else {
				throw e;
			}
		}
		return result;
	}

	protected String getLicenseServerURL () {
		String res = m_LicURL;
		return res;
	}
}
