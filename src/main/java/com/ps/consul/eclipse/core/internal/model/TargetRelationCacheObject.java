/*
 * Builds, for one model element, a lookup from a relations klass and a target's element part to
 * the IDs of the relations that point there, and keeps it in the element's cache. getObject
 * returns the cached instance, or builds one by walking the element's relations once. When the
 * element has a model container, that first build also registers one shared refresher per model.
 * The refresher drops an element's cached lookup on each CHANGE_ELEMENT event for that element, so
 * the next getObject rebuilds it, and it unregisters itself when the model starts finalizing.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TargetRelationCacheObject
{
    private static String IDENTIFIER = "TARGET_REF_MAPS_TO_RELATION_IDS_OBJECT";
    private static String REFRESHER = "TARGET_REF_MAPS_TO_RELATION_IDS_OBJECT_REFRESHER";

    private static class CacheObjectRefresher implements IModelChangeListener, IModelStateListener
    {
        public CacheObjectRefresher(IPVModel model)
        {
            model.addChangeListener(this);
            model.addStateListener(this);
        }

        @Override
        public void finishedChanging(IPVModel model)
        {
        }

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public void postModelChanged(IPVModel model, ModelChangedEvent msg)
        {
            // Only element changes invalidate; other event types leave every cached lookup in
            // place.
            if (msg.getType() == ModelChangedEvent.CHANGE_ELEMENT)
            {
                IPVElement element = model.getElementWithID(msg.getElementID());
                Map cache = element.getCache();
                // Removing the entry rather than rebuilding it here defers the work to the next
                // getObject call on this element.
                cache.remove(getIdentifier());
            }
        }

        @Override
        public void preModelChanged(IPVModel model, ModelChangedEvent msg)
        {
        }

        @Override
        public void startChanging(IPVModel model)
        {
        }

        @Override
        public void stateChanged(IPVModel model, int oldState, int newState)
        {
            // On STATE_FINALIZING it detaches and leaves the model cache, so a later createRefresher
            // registers a fresh one.
            if (newState == IModelState.STATE_FINALIZING)
            {
                model.removeChangeListener(this);
                model.removeStateListener(this);
                // Removal takes the same model lock that createRefresher holds for its
                // lookup-then-put, so the two never interleave.
                synchronized (model)
                {
                    model.getCache().remove(REFRESHER);
                }
            }
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static CacheObjectRefresher createRefresher(IPVModel model)
    {
        // Locking on the model makes check-and-insert atomic, so concurrent first calls end with
        // one registered refresher rather than two listeners on the same model.
        synchronized (model)
        {
            CacheObjectRefresher r = (CacheObjectRefresher) model.getCache().get(REFRESHER);
            if (r == null)
            {
                r = new CacheObjectRefresher(model);
                model.getCache().put(REFRESHER, r);
            }
            return r;
        }
    }

    /**
     * Klass, then target element part, then the IDs of the relations targeting that part; replaced
     * wholesale by refresh.
     */
    private Map<String, Map<String, Set<ID>>> m_Map = null;

    private TargetRelationCacheObject(IPVElement element)
    {
        refresh(element);
        // An element without a model container gets a lookup but no refresher, so no change event
        // clears its cached entry later.
        if (element.getModelContainer() != null)
        {
            createRefresher(element.getModelContainer());
        }
    }

    private void refresh(IPVElement element)
    {
        m_Map = new HashMap<String, Map<String, Set<ID>>>();
        List<IPVRelations> klasses = element.getRelationsList();
        for (IPVRelations klass : klasses)
        {
            // When two relations entries share a klass, only the first is indexed; a later entry
            // with that klass is skipped as a whole.
            Map<String, Set<ID>> targetRefMap = m_Map.get(klass.getKlass());
            if (targetRefMap == null)
            {
                targetRefMap = new HashMap<String, Set<ID>>();
                m_Map.put(klass.getKlass(), targetRefMap);
                List<IPVRelation> relations = klass.getRelationList();
                for (IPVRelation relation : relations)
                {
                    List<IPVTarget> targets = relation.getTargetList();
                    for (IPVTarget item : targets)
                    {
                        String ePart = item.getElementPart();
                        Set<ID> relationIDs = targetRefMap.get(ePart);
                        if (relationIDs == null)
                        {
                            relationIDs = new HashSet<ID>();
                            targetRefMap.put(ePart, relationIDs);
                        }
                        // Example: under klass K, relation R1 targeting parts a and b, plus
                        // relation R2 targeting a, yield K -> {a: {R1, R2}, b: {R1}}; the set
                        // absorbs a relation that lists the same part twice.
                        relationIDs.add(relation.getID());
                    }
                }
            }
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static TargetRelationCacheObject getObject(IPVElement element)
    {
        Map cache = element.getCache();
        TargetRelationCacheObject object = (TargetRelationCacheObject) cache.get(getIdentifier());
        if (object == null)
        {
            object = new TargetRelationCacheObject(element);
            cache.put(getIdentifier(), object);
        }
        return object;
    }

    public static String getIdentifier()
    {
        return IDENTIFIER;
    }

    public Set<ID> get(String klass, ID refID)
    {
        Set<ID> relationIDs = null;
        Map<String, Set<ID>> targetRefMap = m_Map.get(klass);
        if (targetRefMap != null)
        {
            // The reference ID is cut down to its element part by TargetResolver, so it matches
            // the keys that refresh stored from IPVTarget.getElementPart.
            String ePart = TargetResolver.getElementPart(refID.toString());
            relationIDs = targetRefMap.get(ePart);
        }
        // An unknown klass or part gives a new empty set; a hit returns the cached set itself, not
        // a copy.
        return relationIDs == null ? new HashSet<ID>() : relationIDs;
    }
}
