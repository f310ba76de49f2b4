/*
 * Declares the contract for a restrictable set of restrictions, with an ID, restriction-ID access
 * and a boolean isConstraint flag. Its restrictions can be reached as a list, by ID, by name, or
 * through getFirstRestriction, and each lookup is paired with a has-check. Navigation to depot,
 * model, parent and children, a cache map and XML output round out the surface.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRestSetAPI extends IPVRestrictable {

  @jsMethod
  public ID getID();
  
  /**
   * This restriction-ID pair is separate from the contained restriction list below;
   * hasRestrictionID guards only this single ID.
   */
  @jsMethod
  public ID getRestrictionID();
  @jsMethod
  public boolean hasRestrictionID();
  
  /**
   * isConstraint returns a primitive boolean with no has-check, so it always yields a value.
   */
  @jsMethod
  public boolean isConstraint();
  
  @jsMethod
  public boolean hasRestrictionList(); 
  
  @jsMethod
  public List<IPVRestriction> getRestrictionList();
  
  @jsMethod
  public boolean hasRestrictionWithID(ID id);
  
  @jsMethod
  public IPVRestriction getRestrictionWithID(ID id);
  
  @jsMethod
  public IPVRestriction getFirstRestriction(); 
  
  /**
   * Name lookup takes a plain String and sits beside the ID lookup.
   */
  @jsMethod
  public boolean hasRestrictionWithName(String name);
  @jsMethod
  public IPVRestriction getRestrictionWithName(String name);
  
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
  
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
