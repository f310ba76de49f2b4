/*
 * Declares the contract for a nameable property element: a type string, four boolean flags
 * (invisible, inheritable, fixed, readonly), and optional container, name and range strings. Its
 * child collections of values, constants, calculations and descriptions each follow one access
 * pattern: a hasXList check, the full list, lookup by ID with a matching has-check, and a getFirst
 * shortcut. Navigation, cache and XML serialization members match those of the other element
 * interfaces in this package.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IPropertyAPI extends IPVNameable {

  @jsMethod
  public ID getID();
  
  @jsMethod
  public ID getRestrictionID();
  @jsMethod
  public boolean hasRestrictionID();
  
  /**
   * getType has no matching hasType here, unlike getContainer, getName and getRange.
   */
  @jsMethod
  public String getType();
  /**
   * The four is-flags return primitive booleans, so through this interface an unset flag cannot be
   * told apart from false.
   */
  @jsMethod
  public boolean isInvisible(); 
  @jsMethod
  public boolean isInheritable(); 
  @jsMethod
  public boolean isFixed(); 
  @jsMethod
  public boolean isReadonly(); 
  @jsMethod
  public String getContainer();
  @jsMethod
  public boolean hasContainer(); 
  @jsMethod
  public String getName();
  @jsMethod
  public boolean hasName(); 
  @jsMethod
  public String getRange();
  @jsMethod
  public boolean hasRange(); 
  /**
   * Values, like the constants, calculations and descriptions below, have no lookup by name, only
   * by ID or by position.
   */
  @jsMethod
  public boolean hasValueList(); 
  @jsMethod
  public List<IPVValue> getValueList();
  @jsMethod
  public boolean hasValueWithID(ID id);
  @jsMethod
  public IPVValue getValueWithID(ID id);
  @jsMethod
  public IPVValue getFirstValue(); 
  @jsMethod
  public boolean hasConstantList(); 
  @jsMethod
  public List<IPVConstant> getConstantList();
  @jsMethod
  public boolean hasConstantWithID(ID id);
  @jsMethod
  public IPVConstant getConstantWithID(ID id);
  @jsMethod
  public IPVConstant getFirstConstant(); 
  @jsMethod
  public boolean hasCalculateList(); 
  @jsMethod
  public List<IPVCalculate> getCalculateList();
  @jsMethod
  public boolean hasCalculateWithID(ID id);
  @jsMethod
  public IPVCalculate getCalculateWithID(ID id);
  @jsMethod
  public IPVCalculate getFirstCalculate(); 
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

  /**
   * toXML takes a parent DOM Node, while the string and stream forms take a target buffer or
   * stream with an optional encoding name.
   */
  public void toXML(Node parentNode);

  public void toXMLString(StringBuffer sb);
  
  public void toXMLString(StringBuffer sb, String enc) throws UnsupportedEncodingException;

  public void toXMLStream(OutputStream os) throws IOException;
  
  public void toXMLStream(OutputStream os, String enc) throws IOException ;
}
