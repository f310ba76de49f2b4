/*
 * Element of the model API, annotated @jsClass. It adds to the element API, description and
 * property container behaviour: parent navigation, variant names with optional type and separator,
 * relations looked up by klass and ID or name, and children and dependencies. Children and
 * dependencies can be filtered by klass, and children can also be sorted by a Comparator.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IElementAPI;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.Comparator;
import java.util.List;

@jsClass
public interface IPVElement extends IElementAPI, IPVDescriptable, IPVPropertyContainer {

	@jsMethod
	public IPVRestSet getConstraintSet();

	@jsMethod
	public boolean hasParent();

	@jsMethod
	public ID getParentID();

	@jsMethod
	public IPVElement getParent();

	@jsMethod
	public String getVName();

	@jsMethod
	public String getVName( String type );

	@jsMethod
	public String getVName( String type, String separator );

	@jsMethod
	public List<IPVRelation> getRelationListOfKlass( String klass );

	@jsMethod
	public boolean hasRelationOfKlassWithID( String klass, ID id );

	@jsMethod
	public IPVRelation getRelationOfKlassWithID( String klass, ID id );

	@jsMethod
	public boolean hasRelationOfKlassWithName( String klass, String name );

	@jsMethod
	public IPVRelation getRelationOfKlassWithName( String klass, String name );

	@jsMethod
	public String getVariationType();

	@jsMethod
	public List<IPVElement> getChildren();

	@jsMethod
	public List<IPVElement> getChildren( String klass );

	@jsMethod
	public List<IPVElement> getChildren( Comparator<IPVElement> comparator );

	@jsMethod
	public List<IPVElement> getChildren( Comparator<IPVElement> comparator, String klass );

	@jsMethod
	public List<IPVElement> getDependencies();

	@jsMethod
	public List<IPVElement> getDependencies( String klass );

	/**
	 * Each entry exposes the container it was inherited from and the original property through
	 * IPVInheritedProperty.
	 */
	@jsMethod
	public List<IPVInheritedProperty> getInheritedPropertyList();

}
