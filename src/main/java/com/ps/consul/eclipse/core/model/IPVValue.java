/*
 * Value type annotated @jsClass that adds nothing to the generated value API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IValueAPI;
import com.ps.jsClass;

@jsClass
public interface IPVValue extends IValueAPI {}
