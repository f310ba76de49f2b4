/*
 * Interface for the model root built on IPVIdentifiable. It exposes ID, version and type, then
 * four child collections: properties, descriptions, restriction sets and elements. Each collection
 * has a has-list test, a full list, by-ID lookup and a first item. Properties and elements add
 * lookup by name, and elements also carry a root ID. Depot, cache and XML output complete the
 * contract.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;

import org.w3c.dom.Node;

public interface IConsulModelAPI extends IPVIdentifiable
{
    @jsMethod
    public ID getID();
    
    
    /**
     * Version and type have no has-query here, unlike the optional attributes in the value
     * interfaces.
     */
    @jsMethod
    public String getVersion();
    
    
    @jsMethod
    public String getType();
    
    
    /**
     * Property group: test for the list, fetch it, look up by ID or take the first.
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
    
    /**
     * Name lookup is a second key beside the ID; hasPropertyWithName pairs with the getter so
     * callers can test before fetching.
     */
    @jsMethod                          
    public boolean hasPropertyWithName(String name);
    @jsMethod                          
    public IPVProperty getPropertyWithName(String name);
    
    
    /**
     * Descriptions follow the same list, by-ID and first-item pattern.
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
     * Restriction sets use the same access pattern, with no name lookup.
     */
    @jsMethod
    public boolean hasRestSetList();
    @jsMethod
    public java.util.List<IPVRestSet> getRestSetList();
    @jsMethod
    public boolean hasRestSetWithID(ID id);
    @jsMethod
    public IPVRestSet getRestSetWithID(ID id);
    @jsMethod
    public IPVRestSet getFirstRestSet();
    
    /**
     * The elements root ID is optional, with hasElementsRootID as its presence test, and sits
     * apart from the element list.
     */
    @jsMethod                          
    public ID getElementsRootID();    
    @jsMethod
    public boolean hasElementsRootID();
    /**
     * Element group: list, by-ID lookup, first item and, at the end, lookup by name.
     */
    @jsMethod                         
    public boolean hasElementList();
    @jsMethod	
    public java.util.List<IPVElement> getElementList();
    @jsMethod                         
    public boolean hasElementWithID(ID elementid);
    @jsMethod                         
    public IPVElement getElementWithID(ID elementid);
    @jsMethod                         
    public IPVElement getFirstElement();
    @jsMethod
    public boolean hasElementWithName(String name);
    @jsMethod
    public IPVElement getElementWithName(String name);
    
    /**
     * Not marked jsMethod, unlike the navigation methods that follow.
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
     * An untyped Object-to-Object cache, like the other interfaces here.
     */
    public java.util.Map<java.lang.Object, java.lang.Object> getCache();

    /**
     * The XML writers serialise the whole model through the same five signatures used by every
     * interface in this package.
     */
    public void toXML(Node parent);
    
    public void toXMLString(StringBuffer document);

    public void toXMLString(StringBuffer document, String encoding) throws UnsupportedEncodingException ;

    public void toXMLStream(OutputStream os)  throws java.io.IOException;
    
    public void toXMLStream(OutputStream os, String encoding)  throws java.io.IOException;
}
