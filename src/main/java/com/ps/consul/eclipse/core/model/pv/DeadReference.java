/*
 * An inert IPVElement with no fields. It reports a fixed ID and name, the class ps:reference and a
 * localized visible name, and every other query answers false, null, an empty string or a new
 * empty collection. Its XML writers produce nothing. Because each collection getter builds a new
 * list or map, a caller that changes a result affects neither later calls nor other callers.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVInheritedProperty;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Package-private, so only code in this package can create one directly. Every instance behaves
 * the same because no state is kept.
 */
class DeadReference implements IPVElement {

  @Override
  public boolean hasParent() {
    return false;
  }

  /**
   * A null parent ID agrees with hasParent() returning false.
   */
  public ID getParentID() {
    return null;
  }

  /**
   * Builds a new ID on each call. Comparisons between two results therefore depend on ID equality,
   * not on the same instance.
   */
  public ID getID() {
    return new ID( "DeadReference" ); //$NON-NLS-1$
  }

  public String getName() {
    return "DeadReference"; //$NON-NLS-1$
  }

  public String getKlass() {
    return "ps:reference"; //$NON-NLS-1$
  }

  public boolean hasType() {
    return false;
  }

  /**
   * Returns an empty string rather than null, while hasType() says there is no type.
   */
  public String getType() {
    return ""; //$NON-NLS-1$
  }

  /**
   * Returns the localized message text. The one-argument overload below ignores its language and
   * returns the same text.
   */
  public String getVName() {
    return Messages.ElementReference_0;
  }

  public String getVName( final String language ) {
    return getVName();
  }

  public ID getRestrictionID() {
    return null;
  }

  public IPVRestSet getRestrictionSet() {
    return null;
  }

  public ID getConstraintID() {
    return null;
  }

  public IPVRestSet getConstraintSet() {
    return null;
  }

  /**
   * No model or parent container is attached, so code that walks upward from this element stops
   * here with null.
   */
  public IPVModel getModelContainer() {
    return null;
  }

  public IPVIdentifiable getParentContainer() {
    return null;
  }

  /**
   * A new empty list on every call, which callers may change without any effect here.
   */
  public List<IPVProperty> getPropertyList() {
    return new ArrayList<IPVProperty>();
  }

  public IPVProperty getPropertyWithID( final ID id ) {
    return null;
  }

  public IPVProperty getPropertyWithName( final String org ) {
    return null;
  }

  public List<IPVRelation> getRelationListOfID( final ID id ) {
    return new ArrayList<IPVRelation>();
  }

  public IPVRelation getRelationOfIDWithID( final ID id, final ID rtid ) {
    return null;
  }

  public IPVRelation getRelationOfIDWithName( final ID id, final String rolename ) {
    return null;
  }

  public List<IPVRelation> getRelationListOfKlass( final String klass ) {
    return new ArrayList<IPVRelation>();
  }
  
  public IPVRelation getRelationOfKlassWithID( final String klass, final ID rtid ) {
    return null;
  }
  
  public IPVRelation getRelationOfKlassWithName( final String klass, final String rolename ) {
    return null;
  }
  
  public List<IPVRelations> getRelationsList() {
    return new ArrayList<IPVRelations>();
  }
  
  public IPVRelations getRelationsWithID( final ID id ) {
    return null;
  }

  public IPVRelations getRelationsWithKlass( final String klass ) {
    return null;
  }

  public boolean hasConstraintID() {
    return false;
  }

  public boolean hasName() {
    return false;
  }

  public boolean hasPropertyWithID( final ID id ) {
    return false;
  }

  public boolean hasPropertyWithName( final String org ) {
    return false;
  }

  public boolean hasRelationOfIDWithID( final ID id, final ID rtid ) {
    return false;
  }

  public boolean hasRelationOfIDWithName( final ID id, final String rolename ) {
    return false;
  }

  public boolean hasRelationOfKlassWithID( final String klass, final ID rtid ) {
    return false;
  }

  public boolean hasRelationOfKlassWithName( final String klass, final String rolename ) {
    return false;
  }

  public boolean hasRelationsWithID( final ID id ) {
    return false;
  }

  public boolean hasRelationsWithKlass( final String klass ) {
    return false;
  }

  /**
   * Adds nothing under the given node, so serializing a tree that contains this element leaves no
   * trace of it.
   */
  public void toXML( final Node parent ) {
  }

  public boolean hasRestrictionID() {
    return false;
  }

  public void toXMLString( StringBuffer buf ) {
  }
  
  /**
   * Although the encoding variants declare exceptions, none is ever thrown, because nothing is
   * written.
   */
  public void toXMLString( StringBuffer buf, final String encoding ) throws UnsupportedEncodingException {
  }
  
  public void toXMLStream( OutputStream out ) throws IOException {
  }
  
  public void toXMLStream( OutputStream out, final String encoding ) throws IOException {
  }

  /**
   * Unlike the other two getVName forms, the three-argument one returns an empty string instead of
   * the message text.
   */
  public String getVName( final String language, final String charset ) {
    return ""; //$NON-NLS-1$
  }

  public List<IPVVName> getVNameList() {
    return new ArrayList<IPVVName>();
  }

  public boolean hasVNameWithID( final ID id ) {
    return false;
  }

  public IPVVName getVNameWithID( final ID id ) {
    return null;
  }

  public List<IPVDesc> getDescList() {
    return new ArrayList<IPVDesc>();
  }

  public boolean hasDescWithID( final ID id ) {
    return false;
  }

  public IPVDesc getDescWithID( final ID id ) {
    return null;
  }

  public String getText() {
    return ""; //$NON-NLS-1$
  }
  
  public String getText( final String language ) {
    return ""; //$NON-NLS-1$
  }

  public String getDesc( final String mime ) {
    return ""; //$NON-NLS-1$
  }

  public String getDesc( final String language, final String mime ) {
    return ""; //$NON-NLS-1$
  }

  public boolean hasRelationsList() {
    return false;
  }

  public boolean hasRelationListOfID( final ID id ) {
    return false;
  }

  public boolean hasPropertyList() {
    return false;
  }

  public boolean hasVNameList() {
    return false;
  }

  public boolean hasDescList() {
    return false;
  }
    
  public String getDefault() {
    return ""; //$NON-NLS-1$
  }
  
  public boolean hasDefault() {
    return false;
  }
  
  public IPVRelations getFirstRelations() {
    return null;
  }
  
  public IPVRelation getFirstRelationOfID( final ID id ) {
    return null;
  }
  
  public IPVProperty getFirstProperty() {
    return null;
  }
  
  public IPVVName getFirstVName() {
    return null;
  }
  
  public IPVDesc getFirstDesc() {
    return null;
  }

  /**
   * A new empty map on each call, so entries put into the returned cache are lost.
   */
  @Override
  public Map<Object, Object> getCache() {
    return new HashMap<Object, Object>();
  }

  /**
   * Returns null for every adapter class requested.
   */
  @Override
  public Object getAdapter( Class adapter ) {
    return null;
  }

  @Override
  public List<IPVIdentifiable> getChildrenItems() {
    return new ArrayList<IPVIdentifiable>();
  }

  @Override
  public List<IPVIdentifiable> getChildrenItems( Comparator<IPVIdentifiable> sorter ) {
    return new ArrayList<IPVIdentifiable>();
  }

  @Override
  public List<IPVIdentifiable> getChildrenItems( Class<? extends IPVIdentifiable> filter ) {
    return new ArrayList<IPVIdentifiable>();
  }

  @Override
  public List<IPVIdentifiable> getChildrenItems( Class<? extends IPVIdentifiable> filter, Comparator<IPVIdentifiable> sorter ) {
    return new ArrayList<IPVIdentifiable>();
  }

  public IPVElement getParent() {
    return null;
  }

  /**
   * Returns null rather than an empty string, so callers must null-check before using the
   * variation type.
   */
  public String getVariationType() {
    return null;
  }

  public List<IPVElement> getChildren() {
    return new ArrayList<IPVElement>();
  }

  public List<IPVElement> getChildren( String sorterid ) {
    return new ArrayList<IPVElement>();
  }

  public List<IPVElement> getChildren( Comparator<IPVElement> sorter ) {
    return new ArrayList<IPVElement>();
  }

  public List<IPVElement> getChildren( Comparator<IPVElement> sorter, String sorterid ) {
    return new ArrayList<IPVElement>();
  }

  public List<IPVElement> getDependencies() {
    return new ArrayList<IPVElement>();
  }

  @Override
  public List<IPVElement> getDependencies( String sorterid ) {
    return new ArrayList<IPVElement>();
  }
  
  @Override
  public List<IPVInheritedProperty> getInheritedPropertyList() {
    return new ArrayList<IPVInheritedProperty>();
  }

  /**
   * No depot is attached, so getDepot() returns null.
   */
  @Override
  public IPVDepot getDepot() {
    return null;
  }

}
