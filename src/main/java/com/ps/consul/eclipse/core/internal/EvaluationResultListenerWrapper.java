/*
 * Sits between an evaluation request and the caller's result listener. Each incoming fault,
 * result, success or sub-result is first reported to EvaluationManager.handleEvaluationResult,
 * together with the models captured at construction, and then forwarded to the wrapped listener.
 * Faults, results and successes are reported only while the wrapped listener has no result yet,
 * whereas every sub-result is reported. IResultListener2 features are passed through only when the
 * wrapped listener implements that interface. Otherwise getters return neutral values (ID.EMPTY,
 * null, an empty list or false) and setters do nothing.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class EvaluationResultListenerWrapper implements IResultListener2
{
  private EvaluationManager m_Manager = null;
    
  private List<IPVVariantModel> m_Models = null;
  
  private IResultListener m_Listener = null;

  public EvaluationResultListenerWrapper(EvaluationManager manager,List<IPVVariantModel> models, IResultListener listener)
  {
    m_Manager = manager;
    // Copies the list so that later changes to the caller's list do not alter the models handed to
    // the manager.
    m_Models = new ArrayList<IPVVariantModel>(models);
    m_Listener = listener;
  }
  public ID getResultID()
  {
    ID rid = ID.EMPTY;
    if(m_Listener instanceof IResultListener2)
    {
      rid = ((IResultListener2)m_Listener).getResultID();
    }
    return rid;
  }

  @Override
  public void setResultID(ID rid)
  {
    if(m_Listener instanceof IResultListener2)
    {
      ((IResultListener2)m_Listener).setResultID(rid);
    }
  }

  @Override
  public URL getServerURL()
  {
    URL url = null;
    if(m_Listener instanceof IResultListener2)
    {
      url = ((IResultListener2)m_Listener).getServerURL();
    }
    return url;
  }

  @Override
  public void setServerURL(URL url)
  {
    if(m_Listener instanceof IResultListener2)
    {
      ((IResultListener2)m_Listener).setServerURL(url);
    }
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
    // The manager is told before the wrapped listener records the fault, so hasResult still shows
    // the state before this call. A fault reaches the manager with no result node and no
    // attachment.
    if(!m_Listener.hasResult())
    {
      handleResult(null,null);
    }
    m_Listener.setFault(fault);
  }
  public void setResult(Node result)
  {
    if(!m_Listener.hasResult())
    {
      // Only a node named result is handed on, with the current attachment. Any other node reaches
      // the manager as a null result, e.g. a node named error leads to
      // handleEvaluationResult(models, null, null).
      if(NodeEx.getName(result).equals("result"))
      {
        handleResult(result,getAttachment());
      }
      else
      {
        handleResult(null,null);
      }
    }
    m_Listener.setResult(result);
  }

  public void setSuccess(Node success)
  {
    if(!m_Listener.hasResult())
    {
      // Unlike setResult, the success node is passed on whatever its name, together with the
      // current attachment.
      handleResult(success,getAttachment());
    }
    m_Listener.setSuccess(success);
  }
  private void handleResult(Node result,IAttachment attachment)
  {
      m_Manager.handleEvaluationResult(m_Models,result,attachment);
  }
  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IResultListener2#getSubResults()
   */
  @Override
  public List<Node> getSubResults()
  {
    // Collections.emptyList is immutable, so callers must not add to the list returned when the
    // wrapped listener is a plain IResultListener.
    List<Node> res = Collections.emptyList();
    if(m_Listener instanceof IResultListener2)
    {
      res = ((IResultListener2)m_Listener).getSubResults();
    }
    return res;
  }  
  
  @Override
  public void addSubResult(Node subresult)
  {
    // Sub-results bypass the hasResult guard, so each one reaches the manager, and always without
    // an attachment.
    handleResult(subresult,null);
    m_Listener.addSubResult(subresult);
  }
  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IResultListener2#getMessages()
   */
  @Override
  public List<Message> getMessages()
  {
    List<Message> res = Collections.emptyList();
    if(m_Listener instanceof IResultListener2)
    {
      res = ((IResultListener2)m_Listener).getMessages();
    }
    return res;
  }
  @Override
  public void addMessage(Message message)
  {
    if(m_Listener instanceof IResultListener2)
    {
      ((IResultListener2)m_Listener).addMessage(message);
    }
  }
  @Override
  public IAttachment getAttachment()
  {
    if(m_Listener instanceof IResultListener2)
    {
      return ((IResultListener2)m_Listener).getAttachment();
    }
    else
    {
      return null;
    }
  }
  @Override
  public boolean hasAttachment()
  {
    if(m_Listener instanceof IResultListener2)
    {
      return ((IResultListener2)m_Listener).hasAttachment();
    }
    else
    {
      return false;
    }
  }
  @Override
  public void setAttachment(IAttachment handler)
  {
    if(m_Listener instanceof IResultListener2)
    {
      ((IResultListener2)m_Listener).setAttachment(handler);
    }
  }
  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IResultListener2#addSubResult(com.ps.consul.eclipse.core.ISubResult)
   */
  @Override
  public void addSubResult(ISubResult subresult)
  {
    // The manager gets the sub-result's own attachment rather than the listener's. A plain
    // IResultListener then receives only the node, so the attachment is not stored there.
    handleResult(subresult.getResult(),subresult.getAttachment());
    if(m_Listener instanceof IResultListener2)
    {
      ((IResultListener2)m_Listener).addSubResult(subresult);
    }
    else
    {
      m_Listener.addSubResult(subresult.getResult());
    }
  }  
}
