/*
 * Abstract content object whose identity handling comes from Identifiable; its constructor passes
 * the given identifiable straight to the Identifiable constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.model.IPVContentObject;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.pv.container.Identifiable;

public abstract class InternalContentObject extends Identifiable implements IPVContentObject
{
	public InternalContentObject(IPVIdentifiable copy) {
		super(copy);
	}
}
