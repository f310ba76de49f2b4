package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVMimeDesc;
import com.ps.consul.eclipse.core.model.IPVModel;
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
 * API for editing localization VName model object
 * 
 */
public interface IVNameAPI extends IPVMimeDesc {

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
	 * @return Mandatory value of 'mimeType' attribute.
	 */
	@jsMethod
	String getMimeType();

	/***
	 * @return Optional value of 'lang' attribute.
	 */
	@jsMethod
	String getLang();

	/***
	 * @return True if optional 'lang' attribute has value.
	 */
	@jsMethod
	boolean hasLang();

	/***
	 * @return Optional value of 'encoding' attribute.
	 */
	@jsMethod
	String getEncoding();

	/***
	 * @return True if optional 'encoding' attribute has value.
	 */
	@jsMethod
	boolean hasEncoding();

	/***
	 * @return Optional value of 'content' attribute.
	 */
	@jsMethod
	String getContent();

	/***
	 * @return True if optional 'content' attribute has value.
	 */
	@jsMethod
	boolean hasContent();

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
	 * Class filter plus comparator together. Here content is an optional attribute with
	 * hasContent, not the element text that getContent gives in IScriptAPI and ITargetAPI.
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> itemClass, Comparator<IPVIdentifiable> comparator);

	Map<Object, Object> getCache();

	/**
	 * Writes under the DOM node passed in, unlike the text forms below.
	 */
	void toXML(Node aParentNode);

	/**
	 * No encoding argument, so no UnsupportedEncodingException is declared.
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
	 * anEncoding is the caller's output encoding. Nothing shown ties it to the 'encoding'
	 * attribute from getEncoding, so the two can differ.
	 */
	void toXMLStream(OutputStream anOutputStream, String anEncoding) throws IOException;

}
