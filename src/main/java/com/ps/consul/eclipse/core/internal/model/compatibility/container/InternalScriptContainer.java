package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.model.IPVScriptContainer;

/**
 * Base of the script container wrapper; the wrapper keeps the wrapped object itself.
 */
public abstract class InternalScriptContainer implements IPVScriptContainer
{
	public InternalScriptContainer(IPVScriptContainer copy) {
	}
}
