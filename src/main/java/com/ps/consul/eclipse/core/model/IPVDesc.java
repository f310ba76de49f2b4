/*
 * Description node combining the desc API, the MIME description type and the content object type.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IDescAPI;
import com.ps.jsClass;

@jsClass
public interface IPVDesc extends
		IDescAPI,
		IPVMimeDesc,
		IPVContentObject
{
}
