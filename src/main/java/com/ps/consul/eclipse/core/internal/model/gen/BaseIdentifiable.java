/*
 * Abstract base for identifiable model nodes. Subclasses supply the ID, factory, depot, model and
 * parent/child navigation, plus XML reading and writing. The base adds empty lifecycle hooks,
 * Eclipse adapter lookup and ID-based equality. equals and hashCode both depend on whether getID()
 * is non-null, so once an ID is set, a node's identity in sets and maps follows its ID.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;

public abstract class BaseIdentifiable implements IAdaptable, IPVIdentifiable
{
    public abstract ID getID();
    public abstract ID setID(ID id);
    
    public abstract ModelFactory getFactory();
    
    /**
     * Empty hook for subclasses to override; nothing in this class calls it.
     */
    protected void clear()
    {
        // do nothing
    }
    
    /**
     * reset, refresh and dispose also do nothing by default, so subclasses with no state to
     * release need not override them.
     */
    public void reset()
    {
        // Do nothing
    }
    
    public void refresh()
    {
        // Do nothing
    }
    
    public void dispose()
    {
        // Do nothing
    }
    
    public abstract IPVDepot getDepot();
    
    public abstract IPVModel getModelContainer();
    
    /**
     * Returns null unless a subclass overrides it, so callers must handle a null container ID.
     */
    public ID getObjectContainerID()
    {
        return null;
    }
    
    /**
     * Protected, so only subclasses and same-package code can re-parent a node; getParentContainer
     * is the public read side.
     */
    protected abstract void setParentContainer(IPVIdentifiable parent);
    
    public abstract IPVIdentifiable getParentContainer();
    
    /**
     * The four overloads list children plainly, sorted by a comparator, filtered by class, or
     * both; subclasses define the filtering and order.
     */
    public abstract List<IPVIdentifiable> getChildrenItems();
    
    public abstract List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator);
    
    public abstract List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> cls);

    public abstract List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> cls, Comparator<IPVIdentifiable> comparator);

    /**
     * Delegates to the Eclipse platform adapter manager, so adapters come from registered adapter
     * factories rather than from this class.
     */
    public Object getAdapter(Class adapter)
    {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
    
    public abstract void fromObject(IPVIdentifiable other);


    /**
     * Writes this object under the given DOM node; fromXML reads it back, so both must agree on
     * the element layout.
     */
    public abstract void toXML(Node parent);
    
    public abstract void toXMLString(StringBuffer document);

    public abstract void toXMLString(StringBuffer document, String encoding) throws UnsupportedEncodingException ;

    public abstract void toXMLStream(OutputStream os)  throws java.io.IOException;
    
    public abstract void toXMLStream(OutputStream os, String encoding)  throws java.io.IOException;
    
    public abstract void fromXML(Node parent);
    

    public boolean equals(Object o)
    {
        // Starts from Object identity, so an object without an ID equals only itself.
        boolean ret = super.equals(o);
        if (this.getID() != null)
        {
            // With an ID, only IDs are compared: two distinct instances, even of different
            // IPVIdentifiable classes, holding equal IDs are equal.
            if (o instanceof IPVIdentifiable)
            {
                ret = this.getID().equals(((IPVIdentifiable) o).getID());
            }
            else
            {
                // Once this object has an ID, a non-identifiable argument, null included, is never
                // equal.
                ret = false;
            }
        }
        return ret;
    }
    
    public int hashCode()
    {
        // Uses the identity hash for ID-less objects, matching the identity fallback in equals.
        int ret = super.hashCode();
        if (this.getID() != null)
        {
            // Equal IDs give equal hashes. Changing the ID through setID while the object is a
            // HashMap key or HashSet member changes its hash, so lookups no longer find it.
            ret = this.getID().hashCode();
        }
        return ret;
    }
}
