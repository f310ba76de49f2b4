/*
 * Relation node that is describable, contains properties and exposes its kind through getKlass.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRelationAPI;
import com.ps.jsClass;
import com.ps.jsMethod;

@jsClass
public interface IPVRelation extends IRelationAPI, IPVDescriptable, IPVPropertyContainer {

	@jsMethod
	public String getKlass();

}
