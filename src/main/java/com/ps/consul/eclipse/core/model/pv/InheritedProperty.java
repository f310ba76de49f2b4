/*
 * Wraps a property together with the container it is inherited into, and keeps the original
 * property reachable through getOriginal. equals and hashCode also take that container into
 * account. As a result, one original inherited into two different parents gives two unequal
 * wrappers.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVInheritedProperty;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.pv.proxy.PropertyProxy;

import java.util.ArrayList;
import java.util.List;

public class InheritedProperty extends PropertyProxy implements IPVInheritedProperty
{
    private final IPVPropertyContainer m_InheritedParent;
    
    public InheritedProperty(IPVProperty original, IPVPropertyContainer parent)
    {
        super(original);
        m_InheritedParent = parent;
    }
    
    public static List<IPVProperty> convert(List<IPVProperty> props, IPVElement inheritParent)
    {
        // The result is a new list of wrappers in input order, sized to the input, with every
        // wrapper sharing inheritParent.
        List<IPVProperty> result = new ArrayList<IPVProperty>(props.size());
        for (IPVProperty prop : props)
        {
            result.add(new InheritedProperty(prop, inheritParent));
        }
        return result;
    }

    public IPVPropertyContainer getInheritedParentContainer()
    {
        return m_InheritedParent;
    }

    public IPVProperty getOriginal()
    {
        return getItem();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = super.equals(obj);
        // The parents are compared only when super.equals already holds and the other object is
        // also an InheritedProperty.
        if (result && (obj instanceof InheritedProperty))
        {
            result = getInheritedParentContainer().equals(((InheritedProperty)obj).getInheritedParentContainer());
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the proxy's hash with the parent's hash so that it agrees with equals; the
        // parent must be non-null for both methods.
        return super.hashCode() ^ getInheritedParentContainer().hashCode();
    }
    
}
