/*
 * Family model type annotated @jsClass that adds nothing to IPVModel.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;

@jsClass
public interface IPVFamilyModel extends IPVModel {
}
