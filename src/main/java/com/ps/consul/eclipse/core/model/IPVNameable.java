package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.INameableAPI;
import com.ps.jsClass;

/**
 * Marker for the named, restrictable model objects (element, property, relation, restriction).
 */
@jsClass
public interface IPVNameable extends INameableAPI {

}
