/*
 * Declares the contract for a nameable relation element with optional name, type and range
 * strings, each guarded by a has-check. It holds three child collections: targets and descriptions
 * looked up by ID, and properties looked up by ID or by name. Each collection is also available as
 * a full list and through a getFirst shortcut. Navigation to depot, model, parent and children, a
 * cache map and XML output complete the surface.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRelationAPI extends IPVNameable {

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
   * Here getType is paired with hasType, so callers can test for a type before reading it.
   */
  @jsMethod
  public String getType();
  @jsMethod
  public boolean hasType(); 
  @jsMethod
  public String getRange();
  @jsMethod
  public boolean hasRange(); 
  @jsMethod
  public boolean hasTargetList(); 
  @jsMethod
  public List<IPVTarget> getTargetList();
  @jsMethod
  public boolean hasTargetWithID(ID id);
  @jsMethod
  public IPVTarget getTargetWithID(ID id);
  @jsMethod
  public IPVTarget getFirstTarget(); 
  /**
   * Only the property collection offers a lookup by name; targets and descriptions are found by
   * ID.
   */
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
  /**
   * These overloads take a Comparator, a Class bound to IPVIdentifiable subtypes, or both, and
   * each returns a List of IPVIdentifiable.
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

  /**
   * Both stream forms declare IOException, which covers write failures on the given OutputStream.
   */
  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
