/*
 * Declares the contract for a nameable restriction element with an ID, an optional restriction ID
 * and an optional name. It holds scripts and descriptions looked up by ID, and properties looked
 * up by ID or by name. Each collection is also offered as a full list, with a has-list check and a
 * getFirst shortcut. Navigation, a cache map and XML serialization in DOM, string and stream forms
 * match the sibling interfaces.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRestrictionAPI extends IPVNameable {

  @jsMethod
  public ID getID();
  
  @jsMethod
  public ID getRestrictionID();
  @jsMethod
  public boolean hasRestrictionID();
  
  @jsMethod
  public String getName();
  @jsMethod
  public boolean hasName(); 
  /**
   * Scripts have no lookup by name, only by ID, by position or as the whole list.
   */
  @jsMethod
  public boolean hasScriptList(); 
  @jsMethod
  public List<IPVScript> getScriptList();
  @jsMethod
  public boolean hasScriptWithID(ID id);
  @jsMethod
  public IPVScript getScriptWithID(ID id);
  @jsMethod
  public IPVScript getFirstScript(); 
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
   * Properties are the only collection here that can also be found by a String name.
   */
  @jsMethod
  public boolean hasPropertyWithName(String name);
  @jsMethod
  public IPVProperty getPropertyWithName(String name);
  @jsMethod
  public boolean hasDescList(); 
  @jsMethod
  public List<IPVDesc> getDescList();
  @jsMethod
  public boolean hasDescWithID(ID id);
  @jsMethod
  public IPVDesc getDescWithID(ID id);
  @jsMethod
  public IPVDesc getFirstDesc(); 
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

  /**
   * Both toXMLString forms return void and write into the caller's StringBuffer.
   */
  public void toXMLString(StringBuffer sb);
  
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
