/*
 * Declares the contract for an identifiable element that groups relations. It has an ID, a
 * getKlass string, and a relation collection reachable as a list, by ID, by name, or through
 * getFirstRelation. It declares no restriction-ID accessors and extends IPVIdentifiable directly.
 * Navigation, cache and XML serialization members match the sibling interfaces.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRelationsAPI extends IPVIdentifiable {

  @jsMethod
  public ID getID();
  
  /**
   * getKlass has no has-check, unlike the optional strings on the sibling elements.
   */
  @jsMethod
  public String getKlass();
  
  @jsMethod
  public boolean hasRelationList(); 
  
  @jsMethod
  public List<IPVRelation> getRelationList();
  
  @jsMethod
  public boolean hasRelationWithID(ID id);
  
  @jsMethod
  public IPVRelation getRelationWithID(ID id);
  
  @jsMethod
  public IPVRelation getFirstRelation(); 
  
  /**
   * Relations can be found by a String name as well as by ID.
   */
  @jsMethod
  public boolean hasRelationWithName(String name);
  @jsMethod
  public IPVRelation getRelationWithName(String name);
  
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
  
  /**
   * getCache returns an untyped Object-to-Object map, so callers must cast what they read from it.
   */
  public Map<Object, Object> getCache();

  public void toXML(Node parentNode);

  public void toXMLString(StringBuffer sb);
  
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
