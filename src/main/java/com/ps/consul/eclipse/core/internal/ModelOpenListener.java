/*
 * Opens a model from a core once and lets concurrent callers share the outcome. handleOpen sorts
 * each caller into a state under the monitor. The first caller builds an openmodel request, hands
 * it to the core with this object as listener, and blocks in synchronise; later callers block on
 * their own semaphore; callers after completion read the cache. The core reports back through
 * addSubResult, which assembles a model piece by piece, and through setResult, setSuccess or
 * setFault, which build and cache the final model, release the queued semaphores and then signal
 * the first caller. Failures are kept in m_Exception and rethrown to each caller.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Logger;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

class ModelOpenListener extends CoreResultListener
{
    /**
     * Guards m_Result and m_Semas across the caller threads and the thread that delivers the
     * reply.
     */
    private Object monitor = new Object();
    
    /**
     * Caller states used by handleOpen; FIRSTOPEN and ALREADYOPEN are also passed to cacheModel.
     */
    static final int ALREADYOPEN = 0;

    static final int FIRSTOPEN = 1;

    static final int SECONDOPEN = 2;

    private final ModelManager m_ModelManager;

    private final URL m_Url;
    
    private String m_Type = null;
    
    /**
     * One semaphore per caller that arrived before a result existed, the first caller included;
     * wakeWaiters releases them and empties the queue.
     */
    private final Vector<Semaphore> m_Semas;

    private final ICoreManager m_Core;

    /**
     * Cache entry produced by loadModel; once it is non-null, later handleOpen calls skip the
     * request.
     */
    private ModelCacheItem m_Result = null;
    
    /**
     * Set by fault handling, by model loading or by caching failures; when set, handleOpen
     * rethrows it.
     */
    private CoreException m_Exception = null;

    /**
     * Model built up from sub-results before the final reply; when present, loadModel only
     * refreshes it and does not parse the result.
     */
    private PVModel m_Model = null;

    public ModelOpenListener(ModelManager modelManager, URL u, String type,
            ICoreManager core) {
        super();
        m_ModelManager = modelManager;
        m_Url = u;
        m_Type = type;
        m_Semas = new Vector<Semaphore>();
        m_Core = core;
    }

    public void addSubResult(ISubResult subresult) {
        addSubResult(subresult.getResult());
    }

    /**
     * A sub-result can carry the model itself. With an attachedmodel node, the model is read from
     * the attachment; otherwise a consulmodel node is parsed, but only if no model exists yet. The
     * element and restset children are then added to that model, and they are ignored while no
     * model exists.
     */
    public void addSubResult(Node subresult) {
        NodeEx sub = new NodeEx(subresult);
        Node attachednode = sub.find("attachedmodel");
        if (attachednode != null) {
            m_Model = loadFromAttachment();
        }
        if (m_Model == null)
            m_Model = loadModelFromXML(sub);
        if (m_Model != null) {
            NodeList nl = subresult.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (NodeEx.getName(n).equals("element")) {
                    String klass = NodeEx.getAttribute(n, "class");
                    Element e = null;
                    // A class attribute of ps:reference gives a reference element; any other
                    // class, or none, gives a plain element.
                    if ("ps:reference".equals(klass))
                        e = m_Model.getFactory().newElementReference();
                    else
                        e = m_Model.getFactory().newElement();
                    e.fromXML(n);
                    m_Model.addElement(e);
                } else if (NodeEx.getName(n).equals("restset")) {
                    RestSet r = m_Model.getFactory().newRestSet();
                    r.fromXML(n);
                    m_Model.addRestSet(r);
                }
            }
        }
    }

    public ModelCacheItem getModelCacheItem() {
        synchronized (monitor) {
            return m_Result;
        }
    }

    /**
     * The fault is stored as an exception for handleOpen to rethrow, not thrown here. The message
     * uses the first desc and details nodes found at any depth, or empty text if they are absent.
     * The code comes from the code attribute, or is UNKNOWN_ERROR without one; a non-numeric code
     * makes parseInt throw NumberFormatException.
     */
    protected void handleResponseFault(Node fault) throws CoreException {
        NodeEx nodeDesc = new NodeEx(getFault());
        nodeDesc = nodeDesc.findEx("desc", NodeEx.INDEFINITE_RECURSION);
        String desc = "";
        if (nodeDesc != null)
            desc = nodeDesc.getContent();
        NodeEx nodeDeta = new NodeEx(getFault());
        nodeDeta = nodeDeta.findEx("details", NodeEx.INDEFINITE_RECURSION);
        String deta = "";
        if (nodeDeta != null)
            deta = nodeDeta.getContent();
        int code = ICoreErrorTypes.UNKNOWN_ERROR;
        if (NodeEx.hasAttribute(getFault(), "code"))
            code = Integer.parseInt(NodeEx.getAttribute(getFault(), "code"));

        m_Exception = CoreManager.makeCoreException(code,
                MessageFormat.format(Messages.ModelOpenListener_4, 
                        m_Url.toString(), desc, deta));
    }

    /**
     * Releases every queued semaphore and clears the queue, so callers waiting as SECONDOPEN
     * resume and read the outcome.
     */
    public void wakeWaiters() {
        synchronized (monitor) {
            Iterator<Semaphore> idx = m_Semas.iterator();
            while (idx.hasNext()) {
                Semaphore s = idx.next();
                s.release();
            }
            m_Semas.clear();
        }
    }

    /**
     * Maps the consulmodel type attribute to a model class: ps:fm gives a feature model, ps:vdm a
     * variant description model, and both ps:ccfm and ps:typemodel a family model. An unknown type
     * records INVALID_MODEL_TYPE and returns null. A missing node or type attribute returns null
     * without recording anything.
     */
    private PVModel loadModelFromXML(NodeEx result) { 
        PVModel model = null;
        Node modelnode = result.find("consulmodel");
        if (modelnode != null && NodeEx.hasAttribute(modelnode, "type")) {
            String mtype = NodeEx.getAttribute(modelnode, "type");
            if (mtype.equals("ps:fm"))
            {
                model = new FeatureModel(modelnode);
            }
            else if (mtype.equals("ps:vdm"))
            {
                model = new VariantDescriptionModel(modelnode);
            }
            else if (mtype.equals("ps:ccfm"))
            {
            	model = new FamilyModel(modelnode);
            }
            else if (mtype.equals("ps:typemodel"))
            {
                model = new FamilyModel(modelnode);
            }
            else
            {
                m_Exception = CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL_TYPE, Messages.ModelOpenListener_1);
            }
        }
        return model;
    }

    /**
     * Reads the model from the listener's attachment with a pull parser and refreshes it. Parse,
     * I/O and core errors are only logged and give null, leaving m_Exception untouched. Having no
     * attachment records INVALID_MODEL_TYPE. The stream is closed on each path where it was
     * opened.
     */
    private PVModel loadFromAttachment() { 
        PVModel model = null;
        if (hasAttachment()) {
            InputStream in = null;
            try {
                in = getAttachment().getInputStream();
                PulledReader pr = new PulledReader(in);
                model = (PVModel) pr.readModel();
                model.refresh();
            } catch (XmlPullParserException e) {
                Logger.log(e);
            } catch (IOException e) {
                Logger.log(e);
            } catch (CoreException e) {
                Logger.log(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.log(e);
                    }
                }
            }
        } else {
            m_Exception = CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL_TYPE, Messages.ModelOpenListener_2);
        }  
        return model;
    }

    /**
     * Runs on the reply thread before the waiters are woken, so m_Result or m_Exception is already
     * in place when they resume. A model that is still null at the end becomes an UNKNOWN_ERROR
     * that names the URL.
     */
    private void loadModel()
    {
        NodeEx result = new NodeEx(getResult()); 
        PVModel model = m_Model;
        if (model == null) {
            Node attachednode = result.find("attachedmodel");
            if (attachednode != null) {
                model = loadFromAttachment();
            } else {
                model = loadModelFromXML(result);
            }
        } else {
            // Reuse the model assembled from sub-results instead of parsing the final result
            // again.
            model.refresh();
        }
        if (model != null) {
          model.setManager(m_ModelManager);
          model.setCoreManager(m_Core);  
          // models served by a remote core are read-only
          if (m_Core != ConsulCorePlugin.getDefault().getLocalCoreManager())
          {
              model.setChangeable(false);
          }
          try {
            synchronized (monitor) {
              // Only the cache assignment is under the monitor; syncModel runs outside it with an
              // empty node list.
              m_Result = m_ModelManager.cacheModel(m_Url, model, FIRSTOPEN, ALREADYOPEN);
            }  
            m_ModelManager.syncModel(new Vector<Node>());    
          } catch (CoreException e) {
            m_Exception = e;
          } catch (Exception e) {
            // Any other failure while caching or syncing is wrapped as UNKNOWN_ERROR, so
            // handleOpen can still rethrow a CoreException.
            m_Exception = CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
          }
        } else {
            m_Exception = CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, MessageFormat.format(Messages.ModelOpenListener_3, m_Url.toString()));
        }
    }
    
    /**
     * The model is loaded only when the reply counts as success. Either way, waiters are released
     * before the first caller's synchronise is signalled.
     */
    public void setResult(Node result)
    { 
        setResultNoSig(result);
        if (hasSuccess()) {
            loadModel();
        }
        wakeWaiters();

        sendSignal();
    }

    /**
     * Unlike setResult, always loads the model.
     */
    public void setSuccess(Node success)
    { 
        setSuccessNoSig(success);
        loadModel();
        
        wakeWaiters();
        sendSignal();
    }
    
    /**
     * No model is loaded; the waiters and the first caller wake and see whatever m_Exception
     * holds.
     */
    public void setFault(Node fault)
    {
        setFaultNoSig(fault);
        wakeWaiters();
        sendSignal();
    }

    /**
     * Example of the caller states: thread A enters with no result and an empty queue, so it is
     * FIRSTOPEN and sends the request. Thread B arrives while that request is pending, finds A's
     * semaphore queued, and waits as SECONDOPEN. Thread C arrives after loadModel has set m_Result
     * and goes straight to findOpenModel as ALREADYOPEN.
     */
    public ModelCacheItem handleOpen() throws CoreException  {
        ModelCacheItem result = null;
        int state = SECONDOPEN;
        Semaphore s = null;

        synchronized (monitor) {
            if (m_Exception != null) {
                throw m_Exception;
            }
            else if (m_Result != null) {
                state = ALREADYOPEN;
            } else {
                // the first caller sends the request, later callers wait on their semaphore
                if (m_Semas.size() == 0) 
                {
                    state = FIRSTOPEN;
                }
                // The first caller queues a semaphore too, so the queue is non-empty for everyone
                // who arrives before the reply.
                s = SemaphoreFactory.createSemaphore();
                m_Semas.add(s);
            }
        }

        if (state == FIRSTOPEN) {
            Node msg = createOpenModelMsg(m_Url, m_Type);
            m_Core.requestModeling(msg, this);
            // Blocks until setResult, setSuccess or setFault signals this listener.
            super.synchronise();
            if (m_Exception != null)
            {
                throw m_Exception;
            }
            result = m_Result;
        } else {
            if (state == SECONDOPEN)
            {
                // Waits outside the monitor, so wakeWaiters can take the monitor to release this
                // semaphore.
                s.acquire();
            }
            if (m_Exception != null)
            {
                throw m_Exception;
            }
            // Non-first callers look the model up in the manager rather than reading m_Result.
            result = m_ModelManager.findOpenModel(m_Url);
        }

        // Reached when no exception was stored but no model was cached or found.
        if (result == null)
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR,
                    "Error in ModelOpenListener for: " + m_Url); //$NON-NLS-1$

        return result;
    }

    /**
     * Builds an openmodel element with the URL, the type only when one is given, and mode attach.
     * If the document cannot be created, the error is logged and null is returned.
     */
    private Node createOpenModelMsg(URL url, String type) {
        Node res = null;
        DocumentEx doc = new DocumentEx();
        try {
            doc.create();
            res = doc.createNode("openmodel");
            NodeEx.setAttribute(res, "url", url.toString());
            if (type != null)
                NodeEx.setAttribute(res, "type", type);
            NodeEx.setAttribute(res, "mode", "attach");
        } catch (ParserConfigurationException e) {
            Logger.log(e);
        }
        return res;
    }
}
