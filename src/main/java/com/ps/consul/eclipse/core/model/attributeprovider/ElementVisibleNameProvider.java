package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

/**
 * Provides the visible name of an element. Objects that are not elements give an empty string.
 */
public class ElementVisibleNameProvider extends ValueProvider {

	public static final String LABEL = "Element Visible Name"; //$NON-NLS-1$

	public String getValue(Object o) {
		String result = EMPTY;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			result = e.getVName();
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.ElementVisibleNameProvider_label;
	}

}
