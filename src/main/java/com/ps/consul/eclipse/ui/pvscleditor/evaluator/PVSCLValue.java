/*
 * Wraps one evaluator value (a string, number, boolean, list, set, iterator or model object)
 * together with a specific type and a base type. Constructors derive the base type from the Java
 * kind of the value unless one is passed in. The is* predicates check both the Java class of the
 * held value and the base type, so a plain String can count as an element, model, relation or
 * other reference when its base type says so. The typed getters cast without checking, so callers
 * should test with the matching is* method first. Equality and hashing use the value and base type
 * only.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PVSCLValue {
	
	/**
	 * Base types under which a String value counts as an element reference in isElement;
	 * MODEL_TYPES plays the same role for isModel. Both are filled once by the static block.
	 */
	private static Set<String> ELEMENT_TYPES = new HashSet<String>();
	private static Set<String> MODEL_TYPES = new HashSet<String>();
	
	static {
		ELEMENT_TYPES.add("ps:element");
		ELEMENT_TYPES.add("ps:feature");
		ELEMENT_TYPES.add("ps:component");
		ELEMENT_TYPES.add("ps:part");
		ELEMENT_TYPES.add("ps:source");
		MODEL_TYPES.add("ps:model");
		MODEL_TYPES.add("ps:fm");
		MODEL_TYPES.add("ps:ccfm");
		MODEL_TYPES.add("ps:vdm");
		MODEL_TYPES.add("ps:cfm");
		MODEL_TYPES.add("ps:ccm");
	}

	/**
	 * m_Type is the specific type reported by getType, while m_BaseType is the category that the
	 * predicates, equals and hashCode rely on.
	 */
	private Object m_Value;
	private String m_Type;
	private String m_BaseType;
	
	public PVSCLValue(String value, String type) {
		m_Value = value;
		m_Type = type;
		m_BaseType = "ps:string";
	}
	
	public PVSCLValue(String value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	public PVSCLValue(Double value, String type) {
		m_Value = value;
		m_Type = type;
		m_BaseType = "ps:float";
	}
	
	public PVSCLValue(Double value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	public PVSCLValue(Long value, String type) {
		m_Value = value;
		m_Type = type;
		m_BaseType = "ps:integer";
	}
	
	public PVSCLValue(Long value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	public PVSCLValue(Boolean value, String type) {
		m_Value = value;
		m_Type = type;
		m_BaseType = "ps:boolean";
	}
	
	public PVSCLValue(Boolean value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	/**
	 * An empty list gets "ps:list" for both types; otherwise both become the first item's type
	 * plus "[]", so items of type "ps:integer" give "ps:integer[]". isList still accepts that
	 * because it also matches a type ending in "[]". The types of the other items are not checked.
	 */
	public PVSCLValue(List<PVSCLValue> value) {
		m_Value = value;
		m_BaseType = "ps:list";
		m_Type = m_BaseType;
		if (!value.isEmpty()) {
			String type = value.get(0).getType();
			m_Type = m_BaseType = type + "[]";
		}
	}
	
	public PVSCLValue(List<PVSCLValue> value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	/**
	 * This mirrors the list constructor with a "{}" suffix, so a set whose first item is
	 * "ps:string" becomes "ps:string{}".
	 */
	public PVSCLValue(LinkedHashSet<PVSCLValue> value) {
		m_Value = value;
		m_BaseType = "ps:set";
		m_Type = m_BaseType;
		if (!value.isEmpty()) {
			String type = value.iterator().next().getType();
			m_Type = m_BaseType = type + "{}";
		}
	}
	
	/**
	 * Same as the LinkedHashSet constructor; any other set is first copied into a LinkedHashSet.
	 */
	public PVSCLValue(Set<PVSCLValue> value) {
		// A LinkedHashSet argument is kept as is, so this value shares the caller's set; any other
		// set is copied in its own iteration order.
		this(value instanceof LinkedHashSet ? (LinkedHashSet<PVSCLValue>) value : new LinkedHashSet<PVSCLValue>(value));
	}
	
	public PVSCLValue(LinkedHashSet<PVSCLValue> value, String type, String baseType) {
		m_Value = value;
		m_Type = type;
		m_BaseType = baseType;
	}
	
	/**
	 * An iterator gets empty type strings, so isIterator is the predicate meant to recognise it.
	 */
	public PVSCLValue(PVSCLIterator value) {
		m_Value = value;
		m_Type = "";
		m_BaseType = "";		
	}
	
	/**
	 * The model-object constructors take the type from the object and set a fixed base type; a
	 * null argument fails on the getType call.
	 */
	public PVSCLValue(IPVModel model) {
		m_Value = model;
		m_Type = model.getType();
		m_BaseType = "ps:model";
	}
	
	public PVSCLValue(IPVElement elem) {
		m_Value = elem;
		m_Type = elem.getType();
		m_BaseType = "ps:element";
	}
	
	public PVSCLValue(IPVProperty prop) {
		m_Value = prop;
		m_Type = prop.getType();
		m_BaseType = "ps:attribute";
	}
	
	public PVSCLValue(IPVRelation rel) {
		m_Value = rel;
		m_Type = rel.getType();
		m_BaseType = "ps:relation";
	}
	
	public PVSCLValue(IPVConstant c) {
		m_Value = c;
		m_Type = c.getType();
		m_BaseType = "ps:constant";
	}
	
	public PVSCLValue(IPVCalculate c) {
		m_Value = c;
		m_Type = c.getType();
		m_BaseType = "ps:calculate";
	}
	
	public Object getValue() {
		return m_Value;
	}
	
	/**
	 * Models render as their bare ID. Other identifiables inside a model container become a target
	 * built by TargetResolver from the container ID and their own ID, and without a container they
	 * fall back to the bare ID. Any other value uses toString, and a null value stays null.
	 */
	public String getStringValue() {
		if (m_Value instanceof IPVIdentifiable) {
			IPVIdentifiable identifiable = (IPVIdentifiable)m_Value;
			if (identifiable instanceof IPVModel) {
				return identifiable.getID().toString();
			} else if (identifiable.getModelContainer() != null) {
				return TargetResolver.createTarget(identifiable.getModelContainer().getID(), identifiable.getID());
			}
			return identifiable.getID().toString();
		}
		return m_Value == null ? null : m_Value.toString();
	}
	
	@Override
	public String toString() {
		// Lists and sets both render in braces and nest recursively, so a list holding integers 1
		// and 2 gives "{1,2}". The length>1 test skips the comma before the first item, because
		// "{" alone has length 1.
		if (isCollection()) {
			StringBuilder sb = new StringBuilder("{");
			for (PVSCLValue item : getCollectionValue()) {
				if (sb.length() > 1) sb.append(",");
				sb.append(item.toString());
			}
			return sb.append("}").toString();
		} else {
			return getStringValue();
		}
	}
	
	public IPVModel getModel() {
		return m_Value instanceof IPVModel ? (IPVModel)m_Value : null;
	}
	
	public IPVElement getElement() {
		return m_Value instanceof IPVElement ? (IPVElement)m_Value : null;
	}
	
	public IPVProperty getAttribute() {
		return m_Value instanceof IPVProperty ? (IPVProperty)m_Value : null;
	}
	
	public IPVRelation getRelation() {
		return m_Value instanceof IPVRelation ? (IPVRelation)m_Value : null;
	}
	
	public IPVConstant getConstant() {
		return m_Value instanceof IPVConstant ? (IPVConstant)m_Value : null;
	}
	
	public IPVCalculate getCalculate() {
		return m_Value instanceof IPVCalculate ? (IPVCalculate)m_Value : null;
	}
	
	/**
	 * This throws ClassCastException when the value is not a Number; the other typed getters
	 * behave the same way for their types.
	 */
	public Number getNumberValue() {
		return (Number)m_Value;
	}
	
	public Double getFloatValue() {
		return (Double) m_Value;
	}
	
	public double toDouble() {
		// Floats are returned as they are and integers are widened; anything else gives 0. Because
		// isFloat also requires base type "ps:float", a Double built with another base type also
		// yields 0.
		return isFloat() ? getFloatValue() : isInteger() ? new Double(getIntegerValue()) : 0D;
	}
	
	public Long getIntegerValue() {
		return (Long) m_Value;
	}
	
	public long toLong() {
		// Floats are truncated toward zero by longValue, so 2.7 gives 2 and -2.7 gives -2;
		// non-numbers give 0.
		return isInteger() ? getIntegerValue() : isFloat() ? getFloatValue().longValue() : 0;
	}
	
	public Boolean getBooleanValue() {
		return (Boolean) m_Value;
	}
	
	/**
	 * All the *RefValue getters return the same rendering as toString.
	 */
	public String getElementRefValue() {
		return this.toString();
	}
	
	public String getAttributeRefValue() {
		return this.toString();
	}
	
	public String getConstantRefValue() {
		return this.toString();
	}
	
	public String getRelationRefValue() {
		return this.toString();
	}
	
	public String getModelRefValue() {
		return this.toString();
	}
	
	public PVSCLIterator getIteratorValue() {
		return (PVSCLIterator) m_Value;
	}
	
	public List<PVSCLValue> getListValue() {
		return (List) m_Value;
	}
	
	public LinkedHashSet<PVSCLValue> getSetValue() {
		return (LinkedHashSet)m_Value;
	}
	
	public Collection<PVSCLValue> getCollectionValue() {
		return (Collection)m_Value;
	}
	
	public String getType() {
		return m_Type;
	}
	
	public String getBaseType() {
		return m_BaseType;
	}
	
	public boolean isBoolean() {
		// The held value must have the right Java class and also the matching base type, so a
		// Boolean built with a custom base type is not a boolean here.
		if (m_Value instanceof Boolean && m_BaseType.equals("ps:boolean")) {
			return true;
		}
		return false;
	}
	
	public boolean isInteger() {
		if (m_Value instanceof Long && m_BaseType.equals("ps:integer")) {
			return true;
		}
		return false;
	}
	
	public boolean isFloat() {
		if (m_Value instanceof Double && m_BaseType.equals("ps:float")) {
			return true;
		}
		return false;
	}
	
	public boolean isNumber() {
		if (isInteger() || isFloat()) {
			return true;
		}
		return false;
	}
	
	public boolean isString() {
		if (m_Value instanceof String && m_BaseType.equals("ps:string")) {
			return true;
		}
		return false;
	}
	
	public boolean isElement() {
		// A String counts as an element reference when its base type is in ELEMENT_TYPES, while an
		// IPVElement object counts whatever its base type is.
		if (m_Value instanceof String && ELEMENT_TYPES.contains(m_BaseType)) {
			return true;
		} else if (m_Value instanceof IPVElement) {
			return true;
		}
		return false;
	}
	
	public boolean isModel() {
		if (m_Value instanceof String && MODEL_TYPES.contains(m_BaseType)) {
			return true;
		} else if (m_Value instanceof IPVModel) {
			return true;
		}
		return false;
	}
	
	public boolean isRelation() {
		if (m_Value instanceof String && m_BaseType.equals("ps:relation")) {
			return true;
		} else if (m_Value instanceof IPVRelation) {
			return true;
		}
		return false;
	}
	
	public boolean isAttribute() {
		if (m_Value instanceof String && m_BaseType.equals("ps:attribute")) {
			return true;
		} else if (m_Value instanceof IPVProperty) {
			return true;
		}
		return false;
	}
	
	public boolean isConstant() {
		if (m_Value instanceof String && m_BaseType.equals("ps:constant")) {
			return true;
		} else if (m_Value instanceof IPVConstant) {
			return true;
		}
		return false;
	}
	
	public boolean isCalculate() {
		if (m_Value instanceof String && m_BaseType.equals("ps:calculate")) {
			return true;
		} else if (m_Value instanceof IPVCalculate) {
			return true;
		}
		return false;
	}
	
	/**
	 * A config space exists only in string form, since no constructor stores a dedicated object
	 * for it.
	 */
	public boolean isConfigSpace() {
		if (m_Value instanceof String && m_BaseType.equals("ps:configspace")) {
			return true;
		}
		return false;
	}
	
	public boolean isList() {
		// The "[]" suffix check lets typed lists from the one-argument list constructor pass,
		// since their base type is no longer "ps:list".
		if (m_Value instanceof List && (m_BaseType.equals("ps:list") || m_Type.endsWith("[]"))) {
			return true;
		}
		return false;
	}
	
	public boolean isSet() {
		// This requires a LinkedHashSet; the Set constructor guarantees that by copying any other
		// set.
		if (m_Value instanceof LinkedHashSet && (m_BaseType.equals("ps:set") || m_Type.endsWith("{}"))) {
			return true;
		}
		return false;
	}
	
	public boolean isCollection() {
		if (isList() || isSet()) {
			return true;
		}
		return false;
	}
	
	public boolean isIterator() {
		return m_Value instanceof PVSCLIterator;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PVSCLValue) {
			PVSCLValue o = (PVSCLValue)obj;
			// m_Type is ignored here, so two integer values of 5 with different specific types are
			// equal. Non-PVSCLValue arguments fall through to identity comparison.
			if (m_Value.equals(o.m_Value) && m_BaseType.equals(o.m_BaseType)) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// This sums the hashes of the same two fields equals compares, so values that compare
		// equal also hash equally.
		return m_Value.hashCode() + m_BaseType.hashCode();
	}
	
}
