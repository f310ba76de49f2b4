package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.transform.FileElement;

/**
 * Provides the label of a ps:source element: its type and the destination given by its dir and
 * file properties, e.g. "ps:file: src/main.c". Objects that are not elements give an empty string.
 */
public class SourceLabelProvider extends ValueProvider {

	public static final String LABEL = "Source Label"; //$NON-NLS-1$

	public String getValue(Object o) {
		String result = EMPTY;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			String dir = ModelLogic.getPropertyValue(e, FileElement.DIR, EMPTY);
			String file = ModelLogic.getPropertyValue(e, FileElement.FILE, EMPTY);
			StringBuilder label = new StringBuilder(e.getType()).append(": "); //$NON-NLS-1$
			label.append(dir);
			if (dir.length() > 0 && file.length() > 0) {
				label.append('/');
			}
			label.append(file);
			result = label.toString();
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.SourceLabelProvider_label;
	}

}
