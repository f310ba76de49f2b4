/*
 * Produces the "Level" column text for an element: its outline level from ElementLevelIndexer,
 * prefixed with the 1-based index of its model when init received more than one model. init maps
 * each model ID to its index, so it must run before getValue for any prefix to appear.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ConsulValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.HashMap;

public class ElementLevelProvider extends ConsulValueProvider {

	public static final String LABEL = "Level";

	private HashMap<String, Integer> m_ModelLevels = new HashMap<String, Integer>();

	public ElementLevelProvider() {
		super();
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.ElementLevelProvider_label;
	}

	public void init(IPVModel[] models, IPVVariantModel[] vdm,
			IVariantResult[] results) {
		// Variant results are not forwarded; the superclass receives null for them.
		super.init(models, vdm, null);
		if (models != null) {
			// A null models array leaves the previous mapping untouched.
			m_ModelLevels.clear();
			// With one model the map stays empty, so values carry no model prefix.
			if (models.length > 1) {
				for (int i = 0; i < models.length; i++) {
					m_ModelLevels.put(models[i].getID().toString(), i + 1);
				}
			}
		}
	}

	private int getModelLevel(IPVElement e) {
		Integer i = m_ModelLevels.get(e.getModelContainer().getID()
				.toString());
		// Models absent from the map give 0, which getValue treats as no prefix.
		return (i == null ? 0 : i.intValue());
	}

	public String getValue(Object o) {
		StringBuilder result = new StringBuilder();
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			int ml = getModelLevel(e);
			if (ml > 0) {
				// For example, an element at level "1.2" in the second of three models yields
				// "2.1.2".
				result.append(ml).append(".");
			}
			result.append(ElementLevelIndexer.getLevel(e));
		}
		return result.toString();
	}

}
