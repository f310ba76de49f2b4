/*
 * Finds models that are held only by references and cannot be reached from any open model, such as
 * models that merely refer to each other. init sorts the manager's used models into an open set
 * and an only-referenced set. resolve then walks the references from each open model and removes
 * each only-referenced model it reaches, so what remains is unreachable. The visited set stops the
 * walk on cycles.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.xml.ID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReferenceCycleResolver
{
    private final Set<ID> m_OpenedSet;
    private final Set<ID> m_VisitedSet;
    private final Set<ID> m_OnlyReferencedSet;
    private final Map<ID,ModelCacheItem> m_IDCacheItemMap;
    
    public ReferenceCycleResolver() {
        super();
        m_OpenedSet = new HashSet<ID>();
        m_VisitedSet = new HashSet<ID>();
        m_OnlyReferencedSet = new HashSet<ID>();
        m_IDCacheItemMap = new HashMap<ID, ModelCacheItem>();
    }
    
    /**
     * Example: A is open and refers to B, B refers to C, and D and E are only referenced and refer
     * to each other. The walk from A removes B and C, leaving {D, E}. The returned set is the
     * resolver's own field, and the next call clears it.
     */
    public Set<ID> resolve(ModelManager man)
    {
        Collection<ModelCacheItem> items = man.getUsedModels();
        init(items);
        Iterator<ID> idx = m_OpenedSet.iterator();
        while (idx.hasNext())
        {
            resolve(idx.next());
        }
        return m_OnlyReferencedSet;
    }
    
    private void resolve(ID id)
    {
        if (!m_VisitedSet.contains(id))
        {
            m_VisitedSet.add(id);
            ModelCacheItem item = m_IDCacheItemMap.get(id);
            if (item != null)
            {
                Collection<ID> refs = item.getModelReferences();
                Iterator<ID> iter = refs.iterator();
                while (iter.hasNext())
                {
                    resolveReference(iter.next());
                }
            }
        }
    }
    
    /**
     * Marking an ID before recursing ends cycles. A referenced ID with no cache entry is still
     * removed but not followed.
     */
    private void resolveReference(ID id)
    {
        if (!m_VisitedSet.contains(id))
        {
            m_VisitedSet.add(id);
            m_OnlyReferencedSet.remove(id);
            ModelCacheItem item = m_IDCacheItemMap.get(id);
            if (item != null)
            {
                Collection<ID> refs = item.getModelReferences();
                Iterator<ID> iter = refs.iterator();
                while (iter.hasNext())
                {
                    resolveReference(iter.next());
                }
            }
        }
    }
    
    /**
     * Items without a model are skipped. Items whose open count and ref count are both zero are
     * mapped but belong to neither set.
     */
    private void init(Collection<ModelCacheItem> items)
    {
        m_IDCacheItemMap.clear();
        m_OpenedSet.clear();
        m_OnlyReferencedSet.clear();
        m_VisitedSet.clear();
        Iterator<ModelCacheItem> idx = items.iterator();
        while (idx.hasNext())
        {
            ModelCacheItem item = idx.next();
            if (item.getModel() != null)
            {
                ID id = item.getModel().getID();
                m_IDCacheItemMap.put(id, item);
                if (item.getOpenCount() > 0)
                {
                    m_OpenedSet.add(id);
                }
                else if (item.getRefCount() > 0)
                {
                    m_OnlyReferencedSet.add(id);
                }
            }
        }
    }
}
