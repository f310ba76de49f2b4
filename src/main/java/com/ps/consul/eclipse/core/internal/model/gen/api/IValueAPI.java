package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * API for editing Value model object
 * 
 */
public interface IValueAPI extends IPVRestrictable {

	/**
	 * @return Mandatory value of 'id' attribute.
	 */
	@jsMethod
	ID getID();

	/***
	 * @return Optional value of 'restrictionId' attribute.
	 */
	@jsMethod
	ID getRestrictionID();

	/***
	 * @return True if optional 'restrictionId' attribute has value.
	 */
	@jsMethod
	boolean hasRestrictionID();

	/***
	 * @return Optional value of 'type' attribute.
	 */
	@jsMethod
	String getType();

	/***
	 * @return True if optional 'type' attribute has value.
	 */
	@jsMethod
	boolean hasType();

	/**
	 * @return Depot backlink.
	 */
	IPVDepot getDepot();

	/**
	 * @return Model container back link for all objects except Model object.
	 */
	@jsMethod
	IPVModel getModelContainer();

	/**
	 * @return Parent container back link for all objects.
	 */
	@jsMethod
	IPVIdentifiable getParentContainer();

	/**
	 * @return Unmodifiable immediate list of contained in this object items
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems();

	/**
	 * @return Unmodifiable immediate list of contained in this object sorted items
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator);

	/**
	 * Obtain list of contained objects of given class inside current object
	 * 
	 * @return Unmodifiable list of contained objects of given class.
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> itemClass);

	/**
	 * Class filter plus comparator together. This type declares no getContent, unlike IScriptAPI
	 * and ITargetAPI, only id, restriction and type.
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> itemClass, Comparator<IPVIdentifiable> comparator);

	Map<Object, Object> getCache();

	/**
	 * Writes under the given DOM parent node rather than producing text.
	 */
	void toXML(Node aParentNode);

	/**
	 * Declares no UnsupportedEncodingException because it takes no encoding name.
	 */
	void toXMLString(StringBuffer aBuffer);

	/**
	 * Converts current node to XML and append to the buffer
	 */
	void toXMLString(StringBuffer aBuffer, String anEncoding) throws UnsupportedEncodingException;

	/**
	 * Obtain XML representation inside stream.
	 */
	void toXMLStream(OutputStream anOutputStream) throws IOException;

	/**
	 * The IOException clause also covers UnsupportedEncodingException, its subclass.
	 */
	void toXMLStream(OutputStream anOutputStream, String anEncoding) throws IOException;

}
