/*
 * Wraps an IResultListener and forwards result callbacks to it. Calls that exist only on
 * IResultListener2 are forwarded when the wrapped listener implements that interface and are
 * otherwise dropped.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.ISubResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.xml.NodeEx;

import java.net.URL;

import org.w3c.dom.Node;

public class ResultProxy extends CoreResultListener implements IResultListener2 {

  private IResultListener m_RL = null;
  
  private IResultListener2 m_RL2 = null;
  
  public ResultProxy(IResultListener l) {
    m_RL = l;
    if (l instanceof IResultListener2) {
      m_RL2 = (IResultListener2)l;
    }
  }
  
  public void setServerURL(URL url) {
    if (m_RL2 != null) {
      m_RL2.setServerURL(url);
    }
  }
  
  public void addSubResult(Node subresult) {
    // A sub-result given as a DOM node reaches the wrapped listener as setSuccess.
    m_RL.setSuccess(subresult);
  }

  public void addMessage(Message message) {
    if (m_RL2 != null) {
      m_RL2.addMessage(message);
    }
  }

  public void setAttachment(IAttachment handler) {
    if (m_RL2 != null) {
      m_RL2.setAttachment(handler);
    }
  }
  
  public void addSubResult(ISubResult subresult) {
    if (m_RL2 != null) {
      m_RL2.addSubResult(subresult);
    }
  }
  
  public void setFault(Node fault) {
    m_RL.setFault(fault);
  }
  
  public void setResult(Node result) {
    // A result node named "result" is not forwarded to the wrapped listener, but every node still
    // goes through the superclass handling.
    if (!NodeEx.getName(result).equals("result")) {
      m_RL.setResult(result);
    }
    super.setResult(result);
  }
    
}
