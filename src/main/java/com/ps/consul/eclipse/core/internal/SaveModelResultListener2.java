/*
 * Adds the IResultListener2 calls to the save wrapper: messages, typed sub-results, attachments,
 * result ID and server URL. Each call casts the wrapped listener to IResultListener2 and forwards
 * unchanged, so the wrapper must be built with such a listener or these calls fail with
 * ClassCastException. The model is finished or aborted only by the inherited setters.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;

public class SaveModelResultListener2 extends SaveModelResultListener 
    implements IResultListener2
{

    public SaveModelResultListener2(IPVModel model, IResultListener listener)
    {
        super(model, listener);
    }

    public void addMessage(Message message)
    {
        ((IResultListener2)m_Listener).addMessage(message);
    }

    /**
     * Forwarded without touching the model, like the Node overload.
     */
    public void addSubResult(ISubResult subresult)
    {
        ((IResultListener2)m_Listener).addSubResult(subresult);
    }

    public IAttachment getAttachment()
    {
        return ((IResultListener2)m_Listener).getAttachment();
    }

    public List<Message> getMessages()
    {
        return ((IResultListener2)m_Listener).getMessages();
    }

    public ID getResultID()
    {
        return ((IResultListener2)m_Listener).getResultID();
    }

    public URL getServerURL()
    {
        return ((IResultListener2)m_Listener).getServerURL();
    }

    public List<Node> getSubResults()
    {
        return ((IResultListener2)m_Listener).getSubResults();
    }

    public boolean hasAttachment()
    {
        return ((IResultListener2)m_Listener).hasAttachment();
    }

    public void setAttachment(IAttachment attachment)
    {
        ((IResultListener2)m_Listener).setAttachment(attachment);
    }

    public void setResultID(ID rid)
    {
        ((IResultListener2)m_Listener).setResultID(rid);
    }

    public void setServerURL(URL url)
    {
        ((IResultListener2)m_Listener).setServerURL(url);
    }
}
