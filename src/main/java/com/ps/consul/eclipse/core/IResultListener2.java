/*
 * Extends IResultListener with a result ID, a server URL, sub-results, messages and an optional
 * attachment. CoreResultListener implements it, with the sub-result and message methods doing
 * nothing and returning empty lists.
 */
package com.ps.consul.eclipse.core;

import com.ps.xml.ID;

import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;

public interface IResultListener2 extends IResultListener {
  public ID getResultID();

  public void setResultID(ID rid);
  
  public URL getServerURL();

  public void setServerURL(URL url);

  public void addSubResult(ISubResult subresult);

  public List<Node> getSubResults();


  public List<Message> getMessages();

  public void addMessage(Message message);


  // attachment
  public void setAttachment(IAttachment handler);

  public boolean hasAttachment();

  public IAttachment getAttachment();
}
