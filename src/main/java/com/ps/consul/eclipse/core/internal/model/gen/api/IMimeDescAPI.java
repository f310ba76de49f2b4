/*
 * Declares the read contract for a restrictable element that has a MIME type and optional
 * language, encoding and content strings, each optional string paired with a has-check. It also
 * declares navigation up to the depot, model and parent, and down to child items with optional
 * filtering and ordering. It adds a per-element cache map and XML output to a DOM node, a
 * StringBuffer or an OutputStream.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IMimeDescAPI extends IPVRestrictable {

  @jsMethod
  public ID getID();
  
  @jsMethod
  public ID getRestrictionID();
  @jsMethod
  public boolean hasRestrictionID();
  
  @jsMethod
  public String getMimeType();
  
  @jsMethod
  public String getLang();
  @jsMethod
  public boolean hasLang(); 
  @jsMethod
  public String getEncoding();
  @jsMethod
  public boolean hasEncoding(); 
  @jsMethod
  public String getContent();
  @jsMethod
  public boolean hasContent(); 
  public IPVDepot getDepot();
  @jsMethod
  public IPVModel getModelContainer();
  @jsMethod
  public IPVIdentifiable getParentContainer();
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems();
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> caomparator);
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> childClass);
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> childClass, Comparator<IPVIdentifiable> comparator);
  
  public Map<Object, Object> getCache();

  public void toXML(Node parentNode);

  public void toXMLString(StringBuffer sb);
  
  /**
   * The enc overload declares UnsupportedEncodingException, so an encoding name can be rejected;
   * the form without enc declares no checked exception.
   */
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
