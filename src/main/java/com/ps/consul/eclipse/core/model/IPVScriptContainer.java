package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IScriptContainerAPI;
import com.ps.jsClass;

/**
 * An identifiable model object that holds a list of scripts (restriction, calculation).
 */
@jsClass
public interface IPVScriptContainer extends IScriptContainerAPI, IPVIdentifiable {

}
