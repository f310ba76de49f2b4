package com.ps.consul.eclipse.core.marker;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;

/**
 * Gives the texts of model items inside problem messages. The UI may set its label providers;
 * without them the visible element name, the property name and the restriction code are used.
 */
public class MarkMessageValueProvider extends ValueProvider {

	private static final MarkMessageValueProvider m_Instance = new MarkMessageValueProvider();

	private static IValueProvider m_ElementProvider     = null;
	private static IValueProvider m_RestrictionProvider = null;
	private static IValueProvider m_PropertyProvider    = null;

	public static MarkMessageValueProvider getInstance() {
		return m_Instance;
	}

	/**
	 * Sets the providers used for elements, restrictions and properties; {@code null} selects the
	 * default text.
	 */
	public static void setsValueProvider(IValueProvider elementProvider, IValueProvider restrictionProvider,
			IValueProvider propertyProvider) {
		m_ElementProvider = elementProvider;
		m_RestrictionProvider = restrictionProvider;
		m_PropertyProvider = propertyProvider;
	}

	@Override
	public String getAttributeDescriptor() {
		return "Mark Message"; //$NON-NLS-1$
	}

	@Override
	public String getValue(Object elem) {
		String result = null;
		if (elem instanceof IPVElement) {
			IValueProvider prov = (m_ElementProvider != null) ? m_ElementProvider : ModelLogic.ELEMENT_VISIBLE_NAME_PROVIDER;
			result = prov.getValue(elem);
		} else if (elem instanceof IPVRestriction) {
			if (m_RestrictionProvider != null) {
				result = m_RestrictionProvider.getValue(elem);
			} else {
				IPVScript script = ((IPVRestriction)elem).getFirstScript();
				result = (script != null) ? script.getCode() : null;
			}
		} else if (elem instanceof IPVProperty) {
			result = (m_PropertyProvider != null) ? m_PropertyProvider.getValue(elem) : ((IPVProperty)elem).getName();
		} else {
			result = super.getValue(elem);
		}
		return (result != null) ? result : EMPTY;
	}
}
