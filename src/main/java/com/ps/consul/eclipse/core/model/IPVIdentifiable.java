package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IIdentifiableAPI;
import com.ps.jsClass;

/**
 * Root API of every model object: ID, depot, model and parent container, children, cache and XML
 * output. It adds nothing to the generated identifiable API.
 */
@jsClass
public interface IPVIdentifiable extends IIdentifiableAPI {

}
