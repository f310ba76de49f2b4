package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;

/**
 * Base of the identifiable wrapper; the wrapper keeps the wrapped object itself.
 */
public abstract class InternalIdentifiable extends BaseIdentifiable implements IPVIdentifiable
{
	public InternalIdentifiable(IPVIdentifiable copy) {
	}
}
