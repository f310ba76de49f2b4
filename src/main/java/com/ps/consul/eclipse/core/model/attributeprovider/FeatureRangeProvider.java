package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;

import java.util.List;

/**
 * Provides the range of the "ps:children" relation of the parent that targets the element, e.g.
 * "[1,n]" for a ps:or group. Elements without such a relation give an empty string.
 */
public class FeatureRangeProvider extends ValueProvider {

	public static final String LABEL = "Feature Range"; //$NON-NLS-1$

	public String getValue(Object o) {
		String result = EMPTY;
		if (o instanceof IPVElement) {
			IPVElement e = (IPVElement) o;
			IPVElement parent = e.getParent();
			if (parent != null) {
				List<IPVRelation> rels = ModelLogic.getRelationsWithTargetRef(parent, "ps:children", e.getID()); //$NON-NLS-1$
				if (rels != null && !rels.isEmpty()) {
					IPVRelation rel = rels.iterator().next();
					result = rel.getRange();
					// An or group without a range has the range "[1,n]", as the evaluator assumes.
					if (result.length() == 0 && "ps:or".equals(rel.getType())) { //$NON-NLS-1$
						result = "[1,n]"; //$NON-NLS-1$
					}
				}
			}
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

	public String getLabel() {
		return Messages.FeatureRangeProvider_label;
	}

}
