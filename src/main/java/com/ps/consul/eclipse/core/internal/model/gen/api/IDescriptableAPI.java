/*
 * Interface for objects that hold a description list but no ID of their own. It extends IAdaptable
 * and adds navigation, cache and XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

public interface IDescriptableAPI extends IAdaptable
{
    /**
     * Description group: a has-list test, the full list, by-ID lookup with its test, and the first
     * item.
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
     * getDepot, getCache and the XML writers are its members without the jsMethod mark.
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

    /**
     * The single-argument stream writer leaves the encoding unspecified; the two-argument form
     * names it.
     */
    public void toXMLStream(OutputStream os)  throws java.io.IOException;
    
    public void toXMLStream(OutputStream os, String encoding)  throws java.io.IOException;
}
