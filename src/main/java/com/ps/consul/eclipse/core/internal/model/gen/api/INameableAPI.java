/*
 * Declares the contract for a restrictable element whose only own attribute is an optional name,
 * read with getName and guarded by hasName. Its other members repeat the shared element surface:
 * ID and restriction-ID access, navigation to depot, model, parent and children, a cache map, and
 * XML output in DOM, string and stream forms.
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

public interface INameableAPI extends IPVRestrictable {

  @jsMethod
  public ID getID();
  
  @jsMethod
  public ID getRestrictionID();
  @jsMethod
  public boolean hasRestrictionID();
  
  /**
   * Pairing getName with hasName lets callers test whether a name is present before reading it.
   */
  @jsMethod
  public String getName();
  @jsMethod
  public boolean hasName(); 
  public IPVDepot getDepot();
  @jsMethod
  public IPVModel getModelContainer();
  @jsMethod
  public IPVIdentifiable getParentContainer();
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems();
  /**
   * The getChildrenItems overloads take nothing, an ordering comparator, a child class bound to
   * IPVIdentifiable, or both class and comparator.
   */
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> caomparator);
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> childClass);
  @jsMethod
  public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> childClass, Comparator<IPVIdentifiable> comparator);
  
  public Map<Object, Object> getCache();

  public void toXML(Node parentNode);

  public void toXMLString(StringBuffer sb);
  
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
