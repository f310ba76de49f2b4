package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

/**
 * Adaptable API for container of scripts
 * 
 */
public interface IScriptContainerAPI extends IAdaptable {

	/**
	 * Pairs with getScriptList below. This type extends IAdaptable rather than IPVRestrictable and
	 * declares no id or restriction getters of its own.
	 */
	@jsMethod
	boolean hasScriptList();

	/**
	 * @return Immediate unmodifiable list of script model objects in current container.
	 */
	@jsMethod
	List<IPVScript> getScriptList();

	/**
	 * Search for model object inside document
	 * 
	 * @return true if model object was found in current model
	 */
	@jsMethod
	boolean hasScriptWithID(ID anID);

	/**
	 * Search for model object inside document
	 * 
	 * @return model object inside this model or null
	 */
	@jsMethod
	IPVScript getScriptWithID(ID anID);

	/**
	 * @return First script from this container or null if not found.
	 */
	@jsMethod
	IPVScript getFirstScript();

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
	 * Class filter plus comparator in one call. It has no Javadoc, so it follows the two
	 * single-argument overloads above.
	 */
	@jsMethod
	List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> itemClass, Comparator<IPVIdentifiable> comparator);

	Map<Object, Object> getCache();

	/**
	 * Takes the DOM parent to write under. The buffer and stream forms below produce text instead.
	 */
	void toXML(Node aParentNode);

	/**
	 * No encoding argument here, hence no UnsupportedEncodingException in the signature, unlike
	 * the overload that follows.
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
	 * The IOException clause already takes in UnsupportedEncodingException, since that is its
	 * subclass.
	 */
	void toXMLStream(OutputStream anOutputStream, String anEncoding) throws IOException;

}
