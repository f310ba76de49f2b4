/*
 * Derives a relation's image key from its type string. getValue passes the object to getImageType,
 * which returns null for anything that is not an IPVRelation and otherwise appends "-RelImage" to
 * the type, so type "X" gives "X-RelImage".
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVRelation;

public class RelationTypeValueProvider extends ValueProvider {
	private static RelationTypeValueProvider m_Instance = null;
	public static RelationTypeValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new RelationTypeValueProvider();
		}
		return m_Instance;
	}
	private RelationTypeValueProvider() {
		super();
	}

	public String getValue(Object o) {
		String img = getImageType(o);
		return img;
	}
	
	protected String getImageType(Object o) {
		String result = null;
		if (o instanceof IPVRelation) {
			String type = ((IPVRelation) o).getType();
			result = getRelationImage(type);
		}
		return result;
	}
	
	private String getRelationImage(String type) {
		// String concatenation turns a null type into "null-RelImage".
		return type+"-RelImage";
	}

	public String getAttributeDescriptor() {
		return "Relation Image Type";
	}
}
