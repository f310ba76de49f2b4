package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

/**
 * Provides the class of an element. Objects that are not elements give an empty string.
 */
public class ElementClassProvider extends ValueProvider {

	public static final String LABEL = "Element Class"; //$NON-NLS-1$

	public String getValue(Object o) {
		String result = EMPTY;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			result = e.getKlass();
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.ElementClassProvider_label;
	}

}
