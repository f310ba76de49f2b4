/*
 * Abstract element proxy: apart from getInheritedPropertyList, each method calls getItem() and
 * returns the wrapped element's answer. This covers text, descriptions, restriction and constraint
 * sets, parent links, VName lookups, relations, children and dependencies. Because getItem() is
 * asked on every call, a subclass can switch the target between calls, and the proxy holds no
 * state of its own.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.proxy;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVInheritedProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.xml.ID;

import java.util.Comparator;
import java.util.List;

public abstract class InternalElementProxy implements IPVElement {

	/**
	 * Supplies the element that the forwarding methods below rely on; returning null makes them
	 * throw.
	 */
	abstract public IPVElement getItem();

	public String getText() {
		return getItem().getText();
	}

	public String getText(String lang) {
		return getItem().getText(lang);
	}

	public String getDesc(String mimetype) {
		return getItem().getDesc(mimetype);
	}

	public String getDesc(String lang, String mimetype) {
		return getItem().getDesc(lang, mimetype);
	}

	public IPVRestSet getRestrictionSet() {
		return getItem().getRestrictionSet();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return getItem().getAdapter(adapter);
	}
	
	public IPVRestSet getConstraintSet() {
		return getItem().getConstraintSet();
	}


	/**
	 * Does not consult the wrapped element and returns null, so callers get no inherited property
	 * list through this proxy.
	 */
	public List<IPVInheritedProperty> getInheritedPropertyList() {
		return null;
	}
	
	
	public boolean hasParent() {
		return getItem().hasParent();
	}
	
	public ID getParentID() {
		return getItem().getParentID();
	}

	/**
	 * Returns the parent object that the wrapped element holds, not a proxy of it.
	 */
	public IPVElement getParent() {
		return getItem().getParent();
	}
	
	public String getVName() {
		return getItem().getVName();
	}


	public String getVName(String lang) {
		return getItem().getVName(lang);
	}


	public String getVName(String lang, String mimetype) {
		return getItem().getVName(lang, mimetype);
	}


	/**
	 * Relation lookups pass the class name and the ID or name through unchanged; the wrapped
	 * element does the matching.
	 */
	public List<IPVRelation> getRelationListOfKlass(String value) {
		return getItem().getRelationListOfKlass(value);
	}


	public boolean hasRelationOfKlassWithID(String klass, ID value) {
		return getItem().hasRelationOfKlassWithID(klass, value);
	}


	public IPVRelation getRelationOfKlassWithID(String klass, ID value) {
		return getItem().getRelationOfKlassWithID(klass, value);
	}


	public boolean hasRelationOfKlassWithName(String klass, String value) {
		return getItem().hasRelationOfKlassWithName(klass, value);
	}


	public IPVRelation getRelationOfKlassWithName(String klass, String value) {
		return getItem().getRelationOfKlassWithName(klass, value);
	}


	public String getVariationType() {
		return getItem().getVariationType();
	}


	public List<IPVElement> getChildren() {
		return getItem().getChildren();
	}


	public List<IPVElement> getChildren(String type) {
		return getItem().getChildren(type);
	}


	/**
	 * Sorting and type filtering of the children happen in the wrapped element; the proxy only
	 * passes the comparator and the type through.
	 */
	public List<IPVElement> getChildren(Comparator<IPVElement> comparator) {
		return getItem().getChildren(comparator);
	}


	public List<IPVElement> getChildren(Comparator<IPVElement> comparator,
			String type) {
		return getItem().getChildren(comparator, type);
		
	}

	public List<IPVElement> getDependencies() {
		return getItem().getDependencies();
	}


	public List<IPVElement> getDependencies(String type) {
		return getItem().getDependencies(type);
	}

}
