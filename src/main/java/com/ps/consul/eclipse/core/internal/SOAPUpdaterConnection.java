/*
 * Updater variant of the SOAP connection. The request element is sent as a literal XML Request
 * parameter, the call itself also uses literal XML encoding, and no timeout is set. A
 * SOAPException is rethrown as a CoreException with code UPDATER_CRASHED, whose message names the
 * URL and the cause.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;

import java.net.URL;
import java.text.MessageFormat;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Parameter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public class SOAPUpdaterConnection extends SOAPCoreConnection {

    public SOAPUpdaterConnection() {
        super();
    }

    protected CoreResult serverCall(String method,
    		Element arg,
    		URL url) throws CoreException {
        Parameter parameter = new Parameter("Request", 
                Element.class, arg, 
                "http://xml.apache.org/xml-soap/literalxml");
        Parameter[] parameters = {parameter};
        CoreResult res = null;
        try {
            // NO_TIMEOUT makes buildCall skip setTimeout, unlike the server connection, which
            // always passes a timeout.
            res = call(method, CORE_OBJECT_URI,
                    "http://xml.apache.org/xml-soap/literalxml",
                    NO_TIMEOUT, parameters, 
                    url);
        } catch (SOAPException e) {
            String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
            int code = ICoreErrorTypes.UPDATER_CRASHED;
            IStatus stat = new Status(Status.ERROR, id, code,
                    MessageFormat.format(Messages.SOAPUpdaterConnection_1,
                            url.toString(), e.getMessage()),
                    null);
            throw new CoreException(stat);
        }
        return res;
    }
}
