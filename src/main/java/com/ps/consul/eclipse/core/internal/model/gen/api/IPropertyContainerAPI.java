/*
 * Declares the contract for an element that holds properties. It extends Eclipse's IAdaptable
 * rather than the model's identifiable types and declares no ID or restriction-ID accessors.
 * Properties can be reached as a whole list, by ID, by name, or through getFirstProperty, and each
 * lookup is paired with a has-check. Navigation, cache and XML serialization members have the same
 * shape as in the sibling element interfaces.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

public interface IPropertyContainerAPI extends IAdaptable {

  @jsMethod
  public boolean hasPropertyList(); 
  
  @jsMethod
  public List<IPVProperty> getPropertyList();
  
  @jsMethod
  public boolean hasPropertyWithID(ID id);
  
  @jsMethod
  public IPVProperty getPropertyWithID(ID id);
  
  @jsMethod
  public IPVProperty getFirstProperty(); 
  
  /**
   * Name lookup takes a plain String and sits beside the ID-based lookup above.
   */
  @jsMethod
  public boolean hasPropertyWithName(String name);
  @jsMethod
  public IPVProperty getPropertyWithName(String name);
  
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
   * The enc overload may throw UnsupportedEncodingException; the stream forms declare the broader
   * IOException.
   */
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
