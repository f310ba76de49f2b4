/*
 * Sends core requests as Apache SOAP RPC calls. A subclass's serverCall picks the target object,
 * encoding and timeout and passes them to call, which builds a Call with buildCall and sends it
 * with invoke. The public call returns only the result's value element, while call2 returns the
 * whole CoreResult. A SOAP fault in the response becomes a CoreException; transport errors surface
 * as SOAPException for the subclass to translate.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResult;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public abstract class SOAPCoreConnection implements ICoreConnection
{
    /**
     * Sentinel timeout: buildCall then skips setTimeout and leaves the Call's own setting
     * unchanged.
     */
    protected static int NO_TIMEOUT = -1;
    
    
    protected static String CORE_OBJECT_URI = "http://www.vendor.example/consul/core"; //$NON-NLS-1$
    protected static String UPDATE_OBJECT_URI = "http://www.vendor.example/consul/update"; //$NON-NLS-1$
    
    public SOAPCoreConnection()
    {
        super();
    }
    
    /**
     * The parameter array is copied into a Vector because setParams takes its parameters in that
     * form.
     */
    private Call buildCall(String method, String objectURI, 
            String encodingURI, int timeout, Parameter[] parameters)
    {
        Call call = new Call();
        call.setMethodName(method);
        call.setTargetObjectURI(objectURI);
        call.setEncodingStyleURI(encodingURI);
        if (timeout != NO_TIMEOUT)
        {
        	call.setTimeout(timeout);
        }
        Vector<Parameter> params = new Vector<Parameter>();
        params.addAll(Arrays.asList(parameters));
        call.setParams(params);
        return call;
    }
    

    /**
     * Posts to the URL with an empty SOAP action. A fault response is reported under this plugin's
     * bundle ID, with code SOAP_FAULT_COMMON, the URL and the server's fault string. Otherwise the
     * response is wrapped in a CoreResult.
     */
    private CoreResult invoke(URL url, Call call) 
        throws CoreException, SOAPException
    {
        Response response = call.invoke(url, "");
            
        if (response.generatedFault()) {
            String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
            int code = ICoreErrorTypes.SOAP_FAULT_COMMON;
            IStatus stat = new Status(Status.ERROR, id, code,
                    MessageFormat.format(Messages.SOAPCoreConnection_3,
                            url.toString(), response.getFault().getFaultString()),
                    null);
            throw new CoreException(stat);
        }
        return new CoreResult(response);
    }
    
    protected CoreResult call(String method, 
            String objectURI, String encodingURI,
            int timeout,
            Parameter[] parameters,
            URL url)
            throws CoreException, SOAPException
    {
        Call call = buildCall(method, objectURI, encodingURI, timeout, parameters);
        return invoke(url, call);
    }
    
    protected abstract CoreResult serverCall(String method, 
    		Element arg,
    		URL url) 
    throws CoreException;
    
    public Element call(String method, Element arg, URL url)
    throws CoreException
    {
        return serverCall(method, arg, url).getValue();
    }
    
    public CoreResult call2(String method, Element arg, URL url)
    throws CoreException
    {
    	return serverCall(method, arg, url);
    }    
}
