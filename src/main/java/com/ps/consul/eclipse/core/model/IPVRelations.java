package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRelationsAPI;
import com.ps.jsClass;

/**
 * Interface for relations list.
 */
@jsClass
public interface IPVRelations extends IRelationsAPI {
	
}
