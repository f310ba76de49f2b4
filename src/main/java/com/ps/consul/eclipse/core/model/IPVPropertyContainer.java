package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IPropertyContainerAPI;
import com.ps.jsClass;

/**
 * An identifiable model object that holds a list of properties.
 */
@jsClass
public interface IPVPropertyContainer extends IPropertyContainerAPI, IPVIdentifiable {

}
