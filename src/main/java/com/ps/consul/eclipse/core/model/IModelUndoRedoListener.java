package com.ps.consul.eclipse.core.model;

/**
 * Listener for changes of the undo and redo counts of a model.
 */
public interface IModelUndoRedoListener {

	public void undoRedoChanged(IPVModel model, int undoCount, int redoCount);
}
