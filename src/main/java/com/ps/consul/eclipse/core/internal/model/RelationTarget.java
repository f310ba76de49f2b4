package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.model.pv.data.Target;

/**
 * A target that belongs to no relation. It wraps a raw target string ("model/element" or
 * "./element") so that the resolving code for targets can be used for plain strings.
 */
public class RelationTarget extends Target
{
    /**
     * @param target the target string
     */
    public RelationTarget(String target)
    {
        super();
        setContent(target);
    }
}
