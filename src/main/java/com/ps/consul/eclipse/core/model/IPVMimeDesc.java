/*
 * MIME description type annotated @jsClass that extends only the generated MIME description API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IMimeDescAPI;
import com.ps.jsClass;

@jsClass
public interface IPVMimeDesc extends IMimeDescAPI
{
}
