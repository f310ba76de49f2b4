package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *	Various functions to deal with server requests
 */
public class CoreSessionRequest {
	public CoreSessionRequest() {
	}

	/**
	 *	Creates an empty document
	 */
	private static DocumentEx getDocument() {
		DocumentEx doc = new DocumentEx();
		// If the parser cannot be configured, the error is only logged and the document is still
		// returned to the caller.
		try {
			doc.create();
		} catch (ParserConfigurationException e) {
			Logger.log(e);
		}
		return doc;
	}
	
	/**
	 *	Create a session initiation message using the specified type
	 */
	public static Node createOpenSessionMsg(String aType, String aContent) {
		DocumentEx doc = getDocument();
		Node sOpen = doc.createNode("sessionopen");
		Node auth = doc.createNode("auth");
		NodeEx.setAttribute(auth, "type", aType);
		NodeEx.setAttribute(auth, "username", System.getProperty("user.name"));
		NodeEx.setContent(auth, aContent);
		sOpen.appendChild(auth);
		return sOpen;
	}

	/**
	 *	Create a session initiation message using the specified type
	 */
	public static Node createOpenSessionMsg(String aType, Node aContent) {
		DocumentEx doc = getDocument();
		Node sOpen = doc.createNode("sessionopen");
		Node auth = doc.createNode("auth");
		NodeEx.setAttribute(auth, "type", aType);
		NodeEx.setAttribute(auth, "username", System.getProperty("user.name"));
		// The content node belongs to another document, so a deep copy is imported first; DOM
		// appendChild rejects a node owned by a different document. The caller's node is left
		// unchanged.
		aContent = doc.getDoc().importNode(aContent, true);
		auth.appendChild(aContent);
		sOpen.appendChild(auth);
		return sOpen;
	}
	
	/**
	 *	Creates a session close message
	 */	
	public static Node createCloseSessionMsg() {
		DocumentEx doc = getDocument();
		Node sClose = doc.createNode("sessionclose");
		return sClose;
	}
	
	/**
	 *	Create an updateservice message
	 */
	public static Node createUpdateServiceMsg(String mode) {
		DocumentEx doc = getDocument();
		Node node = doc.createNode("updateservice");
		NodeEx.setAttribute(node, "mode", mode);
		return node;
	}

	/**
	 *	Create a xml property node 
	 */
	public static Node createProperty(Document doc, String name, String value) {
		Node n = doc.createElement("property");
		NodeEx.setAttribute(n, "name", name);
		// A null value adds a property with no content, which is how getproperty requests are
		// built.
		if (value != null)
			NodeEx.setContent(n, value);
		return n;
	}

	/**
	 *	Create a xml setproperty message 
	 */
	public static Node createSetPropertyMsg() {
		return getDocument().getDoc().createElement("setproperty");
	}

	/**
	 *	Create a xml getproperty message 
	 */
	public static Node createGetPropertyMsg() {
		return getDocument().getDoc().createElement("getproperty");
	}
	
	/**
	 *	Add a property node to the specified property message 
	 */
	public static Node addProperty(Node propertyMsg, String name, String value) {
		// The property is created in the message's own document so that appendChild accepts it.
		Node n = createProperty(propertyMsg.getOwnerDocument(), name, value);
		propertyMsg.appendChild(n);
		return n;
	}
	
	/**
	 *	Retrieves properties from the specified core manager
	 */
	public static String[] getProperties(ICoreManager core, String[] properties) throws CoreException {
		String[] res = null;
		Node getPropertyMsg = createGetPropertyMsg();
		for (int i=0;i<properties.length;i++)
			addProperty(getPropertyMsg, properties[i], null);
		// A null reply returns null instead of throwing.
		Node result = core.requestSession(getPropertyMsg);
		if (result != null)
			res = parsePropResult(properties, result);
		return res;				
	}
	
	/**
	 *	Dispatches the setproperties message to all connected cores
	 */
	public static void setPropertiesToConnectedCores(String[] properties, String[] values) throws CoreException {
		// Cores without a manager or not connected are skipped. A CoreException from one core
		// stops the remaining ones, including the local core.
		Collection<CoreServerDesc> descs = ConsulCorePlugin.getDefault().getKnownCores();
		for(Iterator<CoreServerDesc> iter = descs.iterator(); iter.hasNext();) {
			CoreServerDesc desc = iter.next();
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(desc.getURL());
			if (core != null && core.isConnected()) {
				setProperties(core, properties, values);
			}
		}
		ICoreManager lm = ConsulCorePlugin.getDefault().getLocalCoreManager(); 
		if (lm != null && lm.isConnected()) {
			setProperties(lm, properties, values);
		}
	}

	/** 
	 *	Set properties on the specified core manager and returns the result in the same order as the input
	 */
	public static String[] setProperties(ICoreManager core, String[] properties, String[] values) throws CoreException {
		String[] res = null;
		Node setPropertyMessage = createSetPropertyMsg();
		// values is read by position, so it must be at least as long as properties.
		for (int i=0;i<properties.length;i++) {
			addProperty(setPropertyMessage, properties[i], values[i]);
		} 
		Node result = core.requestSession(setPropertyMessage);
		if (result != null) 
			res = parsePropResult(properties, result);
		return res;	
	}
	
	/**
	 *	Parses the result of a property request. The returned array is in the same order as the properties array;
	 *	throws if any property is missing in the result
	 */
	private static String[] parsePropResult(String[] properties, Node result) throws CoreException {
		String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
		IStatus stat = new Status(IStatus.ERROR, id, 4710, Messages.CoreSessionRequest_17, null);
		String[] res = new String[properties.length];
		for (int i=0;i<res.length;i++)
			res[i] = null;
		// indexOf matches the first occurrence, so a name requested twice fills only its first
		// slot. For example, {"a","a"} leaves res[1] null and the call throws.
		List<String> propertyList = Arrays.asList(properties);	
		Collection<Node> propertyNodeList = NodeEx.findAll(result, "property");
		for(Node propertyNode : propertyNodeList) {
			String name = NodeEx.getAttribute(propertyNode, "name");
			// Nodes with no name or an empty name are ignored, as are names that were not
			// requested. If a name is returned twice, the later content wins.
			if (name!=null && !"".equals(name)) {
				int index = propertyList.indexOf(name);
				if (index >= 0) {
					res[index] = NodeEx.getContent(propertyNode);
				}
			}			
		}
		// Every requested property must appear in the result, or the whole call fails. An empty
		// properties array yields an empty array.
		for(String string : res) {
			if (string == null)
				throw new CoreException(stat);
		}
		return res;		
	}
	
	/**
	 *	Tries to extract a server url out of the serverinfo node and returns null if it is invalid
	 */
	public static URL getServerUrl(Node sInfo) {
		URL updURL = null;
		if (sInfo != null) {
			Node loc = NodeEx.find(sInfo, "location");
			if (loc != null && NodeEx.hasAttribute(loc, "url")) {
				String url = NodeEx.getAttribute(loc, "url");
				// A URL ending in "-1" is treated as invalid, and null is returned.
				if (!url.endsWith("-1")) //$NON-NLS-1$
					try {
						updURL = new URL(url);
					} catch (MalformedURLException e) {
						Logger.log(e);
					}
			}
		}
		return updURL;
	}
}
