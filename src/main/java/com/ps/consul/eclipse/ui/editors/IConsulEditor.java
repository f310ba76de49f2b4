package com.ps.consul.eclipse.ui.editors;

/**
 * Marker interface for consul editors.
 */
public interface IConsulEditor {

}
