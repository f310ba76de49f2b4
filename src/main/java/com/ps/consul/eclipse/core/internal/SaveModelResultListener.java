/*
 * Wraps another result listener during a model save and closes the save on the model when the
 * reply arrives. Queries and sub-results pass straight through. A fault aborts the model and a
 * success finishes it; a result finishes it only when the node is named result and aborts it
 * otherwise. The model is finished or aborted before the wrapped listener is told, so anyone woken
 * by that listener sees the save already closed.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

public class SaveModelResultListener implements IResultListener
{
    protected IResultListener m_Listener = null;

    private IPVModel m_Model = null;

    public SaveModelResultListener(IPVModel model, IResultListener listener) {
        super();
        m_Model = model;
        m_Listener = listener;
    }

    public void addSubResult(Node subresult)
    {
        m_Listener.addSubResult(subresult);
    }

    public Node getFault()
    {
        return m_Listener.getFault();
    }

    public Node getResult()
    {
        return m_Listener.getResult();
    }

    public Node getSuccess()
    {
        return m_Listener.getSuccess();
    }

    public boolean hasFault()
    {
        return m_Listener.hasFault();
    }

    public boolean hasResult()
    {
        return m_Listener.hasResult();
    }

    public boolean hasSuccess()
    {
        return m_Listener.hasSuccess();
    }

    public void setFault(Node fault)
    {
        m_Model.abort();
        m_Listener.setFault(fault);
    }

    public void setResult(Node result)
    {
        if (NodeEx.getName(result).equals("result"))
        {
            m_Model.finish();
        } 
        else
        {
            m_Model.abort();
        }
        m_Listener.setResult(result);
    }

    public void setSuccess(Node success)
    {
        m_Model.finish();
        m_Listener.setSuccess(success);
    }
}
