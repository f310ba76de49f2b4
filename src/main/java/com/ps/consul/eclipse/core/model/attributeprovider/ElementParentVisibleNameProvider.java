package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

/**
 * Provides the visible name of the parent of an element. Objects that are not elements give an empty string.
 */
public class ElementParentVisibleNameProvider extends ValueProvider {

	public static final String LABEL = "Parent Element Visible Name"; //$NON-NLS-1$

	public String getValue(Object o) {
		String result = EMPTY;
		if (o instanceof IPVElement) {
			// An element without a parent gives an empty string.
			IPVElement e = ((IPVElement) o).getParent();
			if (e != null) {
				result = e.getVName();
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.ElementParentVisibleNameProvider_label;
	}

}
