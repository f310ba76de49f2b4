/*
 * Holds two shared providers, one with variation-type images and one without, returned by
 * getGlobalInstance; the public constructors instead create separate instances with their own
 * filters and settings.
 */
package com.ps.consul.eclipse.ui.viewer.fm;

public class ElementLabelProvider extends BaseElementLabelProvider {

	private static ElementLabelProvider m_PlainInstance = new ElementLabelProvider(false);
	private static ElementLabelProvider m_VariationTypeInstance = new ElementLabelProvider(true);

	public static ElementLabelProvider getGlobalInstance(boolean showVariationType) {
		return showVariationType ? m_VariationTypeInstance : m_PlainInstance;
	}
	
	
	public ElementLabelProvider() {
	}
	
	public ElementLabelProvider(boolean showVariationType) {
		super(showVariationType);
	}
	
}
