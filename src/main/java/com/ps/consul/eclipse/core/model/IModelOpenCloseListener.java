package com.ps.consul.eclipse.core.model;

import java.net.URL;

/**
 * Listener for models opened and closed by a model manager. usedCount is the number of users of the
 * model after the open or close.
 */
public interface IModelOpenCloseListener {

	public void openModel(IPVModel model, URL location, int usedCount);

	public void closeModel(IPVModel model, int usedCount);
}
