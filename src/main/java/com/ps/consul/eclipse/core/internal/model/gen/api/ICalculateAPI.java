/*
 * Interface for a calculated value, layered on IPVValue. It offers an ID, an optional restriction
 * ID and type, and two child collections, scripts and descriptions, each with list, by-ID and
 * first-item access. Methods marked jsMethod are separated from getDepot, getCache and the XML
 * writers, which carry no such mark.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;

import org.w3c.dom.Node;

public interface ICalculateAPI extends IPVValue
{
    @jsMethod
    public ID getID();
    
    
    /**
     * Optional attribute: hasRestrictionID pairs with the getter so callers can test for presence
     * before reading.
     */
    @jsMethod
    public ID getRestrictionID();
    @jsMethod
    public boolean hasRestrictionID();
    
    
    @jsMethod
    public String getType();
    @jsMethod
    public boolean hasType();
    
    /**
     * Script access: hasScriptList tests for the list, getScriptWithID and hasScriptWithID look up
     * one entry by ID, and getFirstScript takes the leading entry.
     */
    @jsMethod
    public boolean hasScriptList();
    @jsMethod
    public java.util.List<IPVScript> getScriptList();
    @jsMethod
    public boolean hasScriptWithID(ID id);
    @jsMethod
    public IPVScript getScriptWithID(ID id);
    @jsMethod
    public IPVScript getFirstScript();
    
    /**
     * Description access follows the same list, by-ID and first-item pattern as scripts.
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
     * Not marked jsMethod, unlike the navigation methods around it.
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
     * The cache is an untyped Object-to-Object map, so callers must agree on their own keys and
     * value types.
     */
    public java.util.Map<java.lang.Object, java.lang.Object> getCache();

    public void toXML(Node parent);
    
    public void toXMLString(StringBuffer document);

    /**
     * Declared to throw UnsupportedEncodingException when the named encoding is not supported.
     */
    public void toXMLString(StringBuffer document, String encoding) throws UnsupportedEncodingException ;

    public void toXMLStream(OutputStream os)  throws java.io.IOException;
    
    public void toXMLStream(OutputStream os, String encoding)  throws java.io.IOException;
}
