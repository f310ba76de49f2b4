/*
 * Talks to a core server by sending one literal XML element, named Request, in a SOAP-encoded call
 * to the core object. A timeout given to the constructor overrides DEFAULT_TIMEOUT. A
 * SOAPException from the transport is rethrown as a CoreException with code CORE_CRASHED, whose
 * message names the URL and the cause. check is a connectivity probe that sends one request to a
 * local server and prints the reply.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Parameter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPServerConnection extends SOAPCoreConnection
{
	public static int DEFAULT_TIMEOUT = 120000;
	/**
	 * Null means no timeout was given, so serverCall falls back to DEFAULT_TIMEOUT.
	 */
	private Integer m_Timeout = null;
	
    public SOAPServerConnection()
    {
        super();
    }

    public SOAPServerConnection(int timeout)
    {
        super();
        m_Timeout = timeout;
    }
    
    protected CoreResult serverCall(String method, Element arg, URL url)
            throws CoreException {
        Parameter parameter = new Parameter("Request", 
                Element.class, arg, 
                "http://xml.apache.org/xml-soap/literalxml");
        Parameter[] parameters = {parameter};
        CoreResult res = null;
        try {
			res = call(method, CORE_OBJECT_URI,
			        "http://schemas.xmlsoap.org/soap/encoding/",
			        (m_Timeout == null)?DEFAULT_TIMEOUT:m_Timeout.intValue(), parameters, 
			                url);
		} catch (SOAPException e) {
			String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			int code = ICoreErrorTypes.CORE_CRASHED;
			IStatus stat = new Status(Status.ERROR, id, code,
                    MessageFormat.format(Messages.SOAPServerConnection_1, 
                    		url.toString(), e.getMessage()),
                    null);
			throw new CoreException(stat);
		}
		return res;
    }

    /**
     * Builds an action element named open with one string arg, sends it as the session method, and
     * prints the content of the reply to standard output. URL and CoreException errors are logged
     * rather than thrown.
     */
    public void check() {
        String method = "session";

        DocumentEx doc = new DocumentEx();
        try {
            doc.create();
        } catch (ParserConfigurationException e1) {
            Logger.log(e1);
        }
        Node actionNode = doc.createNode("action");
        Node argNode = doc.createNode("arg");
        NodeEx.setAttribute(actionNode, "name", "open");
        NodeEx.setAttribute(argNode, "type", "string");
        NodeEx.setContent(argNode, "foo bar");
        actionNode.appendChild(argNode);
        doc.setRootNode(actionNode);

        try {
            URL url = null;
            try {
                url = new URL("http://localhost:4711");
            } catch (MalformedURLException e) {
                Logger.log(e);
            }
            Node res = call(method, (Element)doc.getRootNode(), url);
            System.out.println(NodeEx.getContent(res));
        } catch (CoreException e) {
            Logger.log(e);
        }
    }
}
