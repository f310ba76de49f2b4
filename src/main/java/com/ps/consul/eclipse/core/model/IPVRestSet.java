/*
 * Restriction set type annotated @jsClass that adds nothing to the generated rest set API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestSetAPI;
import com.ps.jsClass;

@jsClass
public interface IPVRestSet extends IRestSetAPI  {}
