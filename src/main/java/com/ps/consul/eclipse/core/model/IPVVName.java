/*
 * VName node combining the VName API with the MIME description and content object types.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IVNameAPI;
import com.ps.jsClass;

@jsClass
public interface IPVVName extends IVNameAPI, IPVMimeDesc, IPVContentObject
{
}
