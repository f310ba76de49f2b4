package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

/**
 * Generated base of an element: refresh hooks of its children and the relation mutators addressed
 * by the ID of the relations list.
 */
public abstract class BaseElement extends BaseNameable
{
    /**
     * Hook called when a Relations is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshRelations(IPVRelations item, IPVRelations old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Property is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshProperty(IPVProperty item, IPVProperty old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a VName is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshVName(IPVVName item, IPVVName old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Desc is replaced (old by item); null item means old was removed. Does
     * nothing here.
     */
    public void refreshDesc(IPVDesc item, IPVDesc old)
    {
        // do nothing
    }
    
    /**
     * Hook called when a Relation of the relations with the given ID is replaced. Does nothing here.
     */
    public void refreshRelationOfID(ID value, IPVRelation item, IPVRelation old)
    {
        // do nothing
    }
    
    public abstract IPVRelation addRelationToID(ID value, IPVRelation item);
    
    public abstract IPVRelation addRelationToID(ID value, IPVRelation item, IPVRelation prev);
    
    public abstract void moveRelationInID(ID value, IPVRelation item, IPVRelation prev);
    
    public abstract IPVRelation remRelationFromID(ID value, IPVRelation item);
}
