/*
 * Callback contract for edits that happen concurrently. For elements, restriction sets and Head, a
 * modification passes the original, the locally changed copy and the incoming update. A removal
 * passes only the removed data object.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;

public interface IConcurrentModificationListener {

	void concurrentModification(IPVElement org, IPVElement changed, Element update);
	void concurrentRemove(Element element);
	
	void concurrentModification(IPVRestSet org, IPVRestSet changed, RestSet update);
	void concurrentRemove(RestSet restset);
	
	void concurrentModification(Head org, Head changed, Head update);
}
