/*
 * Lets viewer filters be added to and removed from a label provider.
 */
package com.ps.consul.eclipse.ui.viewer;

import org.eclipse.jface.viewers.ViewerFilter;

public interface IFilteredLabelProvider {

	void addFilter(ViewerFilter filter);
	
	void removeFilter(ViewerFilter filter);
	
}
