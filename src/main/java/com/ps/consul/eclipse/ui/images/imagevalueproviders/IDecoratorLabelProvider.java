/*
 * Exposes the decorator behind a label provider so its decorations can be changed.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

public interface IDecoratorLabelProvider
{
	public IDecorator getDecorator();
}
