/*
 * Interface for a named model element on top of IPVNameable. Besides ID, it has an optional
 * restriction ID, name, type, default and constraint ID, each with a has-query, and a klass string
 * without one. It holds four child collections: relations, properties, vnames and descriptions.
 * Relations support the richest lookup, by relations ID, by klass, and down to single relations
 * selected by ID plus a second ID or a name.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;

import org.w3c.dom.Node;

public interface IElementAPI extends IPVNameable
{
    @jsMethod
    public ID getID();
    
    
    @jsMethod
    public ID getRestrictionID();
    @jsMethod
    public boolean hasRestrictionID();
    
    
    /**
     * Name is optional; hasName pairs with the getter, and getPropertyWithName in the property
     * group uses name as a second key.
     */
    @jsMethod
    public String getName();
    @jsMethod
    public boolean hasName();
    
    
    @jsMethod
    public String getType();
    @jsMethod
    public boolean hasType();
    
    
    /**
     * getKlass is the only element attribute without a has-query.
     */
    @jsMethod
    public String getKlass();
    
    
    /**
     * Optional default, tested with hasDefault.
     */
    @jsMethod
    public String getDefault();
    @jsMethod
    public boolean hasDefault();
    
    
    /**
     * Optional constraint ID, tested with hasConstraintID.
     */
    @jsMethod
    public ID getConstraintID();
    @jsMethod
    public boolean hasConstraintID();
    
    
    /**
     * This group returns IPVRelations containers: test for the list, fetch it, look up by ID or
     * take the first.
     */
    @jsMethod
    public boolean hasRelationsList();
    @jsMethod
    public java.util.List<IPVRelations> getRelationsList();
    @jsMethod
    public boolean hasRelationsWithID(ID id);
    @jsMethod
    public IPVRelations getRelationsWithID(ID id);
    @jsMethod
    public IPVRelations getFirstRelations();
    /**
     * Lookup by klass string, as an alternative to lookup by ID.
     */
    @jsMethod
    public boolean hasRelationsWithKlass(String klass);
    @jsMethod
    public IPVRelations getRelationsWithKlass(String klass);
    /**
     * These methods return single IPVRelation items rather than containers. Each takes an ID; the
     * two-ID and ID-plus-name forms narrow the result to one relation, and getFirstRelationOfID
     * takes the leading one.
     */
    @jsMethod
    public boolean hasRelationListOfID(ID id);
    @jsMethod
    public java.util.List<IPVRelation> getRelationListOfID(ID id);
    @jsMethod
    public boolean hasRelationOfIDWithID(ID id, ID otherId);
    @jsMethod
    public IPVRelation getRelationOfIDWithID(ID id, ID otherId);
    @jsMethod
    public boolean hasRelationOfIDWithName(ID id, String name);
    @jsMethod
    public IPVRelation getRelationOfIDWithName(ID id, String name);
    @jsMethod
    public IPVRelation getFirstRelationOfID(ID id);
    
    
    /**
     * Property group: list, by-ID lookup, first item and lookup by name.
     */
    @jsMethod
    public boolean hasPropertyList();
    @jsMethod
    public java.util.List<IPVProperty> getPropertyList();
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
    
    
    /**
     * Same list, by-ID and first-item pattern for the VName collection.
     */
    @jsMethod
    public boolean hasVNameList();
    @jsMethod
    public java.util.List<IPVVName> getVNameList();
    @jsMethod
    public boolean hasVNameWithID(ID id);
    @jsMethod
    public IPVVName getVNameWithID(ID id);
    @jsMethod
    public IPVVName getFirstVName();
    
    
    /**
     * Descriptions follow the shared pattern.
     */
    @jsMethod
    public boolean hasDescList();
    @jsMethod
    public java.util.List<IPVDesc> getDescList();
    @jsMethod
    public boolean hasDescWithID(ID id);
    @jsMethod
    public IPVDesc getDescWithID(ID id);
    @jsMethod
    public IPVDesc getFirstDesc();
    
    
    /**
     * Not marked jsMethod.
     */
    public IPVDepot getDepot();
    
    @jsMethod
    public IPVModel getModelContainer();

    @jsMethod
    public IPVIdentifiable getParentContainer();

    @jsMethod
    public java.util.List<IPVIdentifiable> getChildrenItems();

    @jsMethod
    public java.util.List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator);

    @jsMethod
    public java.util.List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> cls);

    @jsMethod
    public java.util.List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> cls, Comparator<IPVIdentifiable> comparator);

    /**
     * Untyped Object-to-Object cache.
     */
    public java.util.Map<java.lang.Object, java.lang.Object> getCache();

    public void toXML(Node parent);
    
    public void toXMLString(StringBuffer document);

    public void toXMLString(StringBuffer document, String encoding) throws UnsupportedEncodingException ;

    public void toXMLStream(OutputStream os)  throws java.io.IOException;
    
    public void toXMLStream(OutputStream os, String encoding)  throws java.io.IOException;
}
