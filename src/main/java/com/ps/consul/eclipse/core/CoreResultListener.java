/*
 * Holds the outcome of one asynchronous core request, which is either a success node or a fault
 * node, whichever is stored first. The signalling setters store a value and then release a
 * semaphore; synchronise blocks on that semaphore and, if a fault was stored, turns it into a
 * CoreException. Success and fault each have their own lock, and every writer takes the success
 * lock before the fault lock, so the two can't deadlock. Result ID, server URL and attachment are
 * plain fields with no locking.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * Default IResultListener2 implementation.
 * 
 */
public class CoreResultListener implements IResultListener2 {

  /**
   * Released by sendSignal and acquired by synchronise; this pairing is how a waiting caller
   * learns that a result has arrived.
   */
  private Semaphore m_Semaphore;

  private Object m_Success_Lock;

  private Object m_Fault_Lock;

  private URL     m_ServerURL;

  private ID      m_ResultID;

  private Node    m_Success;

  private Node    m_Fault;

  private IAttachment m_Attachment;



  public CoreResultListener() {
    this.m_Semaphore = SemaphoreFactory.createSemaphore();
    this.m_Success_Lock = new Object();
    this.m_Fault_Lock = new Object();

    this.m_ServerURL = null;
    this.m_ResultID = ID.EMPTY;
    this.m_Success = null;
    this.m_Fault = null;
    this.m_Attachment = null;
  }



  public ID getResultID() {
    return m_ResultID;
  }



  public void setResultID(ID rid) {
    m_ResultID = rid;
  }



  public URL getServerURL() {
    return m_ServerURL;
  }



  public void setServerURL(URL url) {
    m_ServerURL = url;
  }



  public boolean hasSuccess() {
    synchronized (m_Success_Lock) {
      return m_Success != null;
    }
  }



  public Node getSuccess() {
    synchronized (m_Success_Lock) {
      return m_Success;
    }
  }



  public void setSuccess(Node success) {
    setSuccessNoSig(success);

    sendSignal();
  }



  /**
   * The first result wins: once a success or a fault is stored, later calls are ignored. The check
   * and the store happen under both locks, so only one first writer can pass the
   * check.
   */
  public void setSuccessNoSig(Node success) {
    synchronized (m_Success_Lock) {
      synchronized (m_Fault_Lock) {
        if (!hasResult()) {
          m_Success = success;
        }
      }
    }
  }



  /**
   * The NoSig setters call this while already holding both locks; Java monitors are reentrant, so
   * the nested acquisition does not block.
   */
  public boolean hasResult() {
    synchronized (m_Success_Lock) {
      synchronized (m_Fault_Lock) {
        return m_Success != null || m_Fault != null;
      }
    }
  }



  /**
   * Reads the fault first, then replaces it with the success if one exists. Since the setters let
   * only one of them be stored, this returns whichever is set, or null.
   */
  public Node getResult() {
    Node result = null;
    synchronized (m_Fault_Lock) {
      result = m_Fault;
    }

    if (hasSuccess()) {
      synchronized (m_Success_Lock) {
        result = m_Success;
      }
    }

    return result;
  }



  public void setResult(Node result) {
    setResultNoSig(result);

    sendSignal();
  }



  public void setResultNoSig(Node result) {
    if (!hasResult()) {
      // Dispatches on the element name: a node named "result" becomes the success, and any other
      // name, for example "fault", becomes the fault.
      if (NodeEx.getName(result).equals("result")) {
        setSuccessNoSig(result);
      } else {
        setFaultNoSig(result);
      }
    }
  }



  protected void sendSignal() {
    m_Semaphore.release();
  }



  public boolean hasFault() {
    synchronized (m_Fault_Lock) {
      return m_Fault != null;
    }
  }



  public Node getFault() {
    synchronized (m_Fault_Lock) {
      return m_Fault;
    }
  }



  public void setFault(Node fault) {
    setFaultNoSig(fault);

    sendSignal();
  }



  public void setFaultNoSig(Node fault) {
    synchronized (m_Success_Lock) {
      synchronized (m_Fault_Lock) {
        if (!hasResult()) {
          m_Fault = fault;
        }
      }
    }
  }



  /**
   * Blocks until a signalling setter has released the semaphore. A NoSig setter stores without
   * releasing, so a waiter wakes only after a later sendSignal. Returns normally on success.
   */
  public void synchronise() throws CoreException {
    m_Semaphore.acquire();

    if (hasFault()) {
      handleResponseFault(getFault());
    }
  }



  /**
   * Always throws. The desc and details children are searched at any depth, and a missing one
   * becomes an empty string in the message.
   */
  protected void handleResponseFault(Node fault) throws CoreException {
    NodeEx nodeDesc = new NodeEx(fault);
    nodeDesc = nodeDesc.findEx("desc", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
    String desc = "";
    if (nodeDesc != null) {
      desc = nodeDesc.getContent();
    }

    NodeEx nodeDeta = new NodeEx(fault);
    nodeDeta = nodeDeta.findEx("details", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
    String deta = "";
    if (nodeDeta != null) {
      deta = nodeDeta.getContent();
    }

    int code = ICoreErrorTypes.UNKNOWN_ERROR;

    if (NodeEx.hasAttribute(fault, "code")) {
      // Parsed as decimal, so code="4098" yields MODEL_NOT_FOUND (0x1002); a non-numeric value
      // throws NumberFormatException instead of a CoreException.
      code = Integer.parseInt(NodeEx.getAttribute(fault, "code"));
    }

    throw CoreManager.makeCoreException(code,
        MessageFormat.format(Messages.CoreResultListener_7, desc, deta));
  }



  public void addSubResult(Node subresult) {
  }



  public List<Node> getSubResults() {
    return Collections.emptyList();
  }



  public void addMessage(Message message) {
  }



  public List<Message> getMessages() {
    return Collections.emptyList();
  }



  public IAttachment getAttachment() {
    return m_Attachment;
  }



  public boolean hasAttachment() {
    if (m_Attachment != null)
      return true;

    return false;
  }



  public void setAttachment(IAttachment handler) {
    m_Attachment = handler;
  }



  @Override
  public void addSubResult(ISubResult subresult) {
  }

}
