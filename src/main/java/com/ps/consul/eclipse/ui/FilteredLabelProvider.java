package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.ui.viewer.IFilteredLabelProvider;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * The abstract form of {@link IFilteredLabelProvider} to be also an JFace {@link LabelProvider}.
 * For that you just don't have to worry about disposes.
 * 
 */
public abstract class FilteredLabelProvider extends LabelProvider
  implements IFilteredLabelProvider
{

}
