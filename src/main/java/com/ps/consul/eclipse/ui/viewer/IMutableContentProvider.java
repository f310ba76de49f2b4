/*
 * A content provider whose shown content can change, and which notifies registered listeners
 * through contentChanged.
 */
package com.ps.consul.eclipse.ui.viewer;

import org.eclipse.jface.viewers.IContentProvider;

public interface IMutableContentProvider extends IContentProvider {

	void addContentChangeListener(final IContentChangeListener listener);
	
	void removeContentChangeListener(IContentChangeListener listener);

	public interface IContentChangeListener {
		
		void contentChanged();
		
	}

}
