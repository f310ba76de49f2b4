/*
 * Builds new in-memory PVModel instances from a model type string, and turns models or model files
 * into text. The createModel overloads all funnel into the five-argument form, which calls
 * createEmptyModel to pick the concrete class and add the head properties, then adds a root
 * element for feature and family models. createVdm builds on that path and appends one selection
 * or exclusion element per input element. Any type other than FM_TYPE, CCFM_TYPE or VDM_TYPE,
 * including null, raises a CoreException. The two serializeModel methods return XML text, either
 * read from a URL or produced by the model itself.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.operation.VariantOperations;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;
import com.ps.xml.XMLDateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Date;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * For creation of {@link PVModel} instances.
 */
public class ModelCreator {

	/**
	 * Delegates with a newly constructed model ID. For example, createModel("Demo", FM_TYPE)
	 * yields a feature model whose root feature is also named Demo and has its own new ID.
	 */
	public static PVModel createModel(String name, String type) throws CoreException {
		return createModel(new ID(), name, type);
	}

	/**
	 * Supplies a new root ID and reuses the model name as the root name. For VDM_TYPE these two
	 * values are passed on but not used, since no root element is built.
	 */
	public static PVModel createModel(ID id, String name, String type) throws CoreException {
		return createModel(id, name, type, new ID(), name);
	}

	public static PVModel createModel(ID id, String name, String type,
			ID rootid, String rootname) throws CoreException {
		// The timestamp is taken once so that the root's ps:Created and ps:Changed hold the same
		// value. createEmptyModel takes its own timestamp, so the head ps:created can differ from
		// them.
		String created = XMLDateFormat.formatDateTimeWithMilli(new Date());
		PVModel model = createEmptyModel(id, name, type, true);
		
		// In both root-building branches, a null rootid falls back to a new ID and a null rootname
		// falls back to the model name.
		if (ModelConstants.FM_TYPE.equals(type)) {
			// feature model gets a feature root element
			createRootElement(
					model,
					rootid != null ? rootid : new ID(), 
					rootname != null ? rootname: name, 
					ModelConstants.FEATURE_CLASS,
					ModelConstants.FEATURE_CLASS, created);
		} else if (ModelConstants.CCFM_TYPE.equals(type)) {
			// family model gets a family root element
			createRootElement(
					model,
					rootid != null ? rootid : new ID(), 
					rootname != null ? rootname: name, 
					ModelConstants.ROOT_ELEMENT_CLASS,
					ModelConstants.ROOT_ELEMENT_CLASS, created);
		} else if (ModelConstants.VDM_TYPE.equals(type)) {
			// do nothing
		} else {
			throw CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL_TYPE, Messages.ModelCreator_log0);
		}

		return model;
	}
	
	/**
	 * Picks the concrete class by an exact, case-sensitive match of type. A null or unknown type
	 * throws INVALID_MODEL_TYPE before any model exists. With createHead false, the returned model
	 * has no head properties and no root element.
	 */
	public static PVModel createEmptyModel(ID id, String name, String type, boolean createHead) 
			throws CoreException {
		String created = XMLDateFormat.formatDateTimeWithMilli(new Date());
		PVModel model = null;
		
		if (ModelConstants.FM_TYPE.equals(type)) {
			model = new FeatureModel(id);
		} else if (ModelConstants.CCFM_TYPE.equals(type)) {
			model = new FamilyModel(id);
		} else if (ModelConstants.VDM_TYPE.equals(type)) {
			model = new VariantDescriptionModel(id);
		} else {
			throw CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL_TYPE, Messages.ModelCreator_log0);
		}
		
		if (createHead) {
			createModelProperties(model, name, created);
		}

		return model;
	}

	public static PVModel createVdm(
			String name, Set<IPVElement> inputSelected, Set<IPVElement> inputExcluded) throws CoreException {
		return createVdm(new ID(), name, inputSelected, inputExcluded);
	}
	
	public static PVModel createVdm(
			ID id, String name, Set<IPVElement> inputSelected, Set<IPVElement> inputExcluded) throws CoreException {
		// The VDM gets head properties but no root element. A null set is skipped, and selections
		// are added before exclusions, each in its set's iteration order. An element present in
		// both sets gets one selection and one exclusion.
		PVModel vdm = createModel(id, name, ModelConstants.VDM_TYPE);
		if(inputSelected != null) {
			for (IPVElement target : inputSelected) {
				vdm.addElement(VariantOperations.makeSelection(target));
			}
		}
		if(inputExcluded != null) {
			for (IPVElement target : inputExcluded) {
				vdm.addElement(VariantOperations.makeExclusion(target));
			}
		}
		return vdm;
	}

	private static void createRootElement(PVModel model, ID elementID, String name,
			String classType, String type, String created) {
		// The root starts in state ELEMENT_DEFAULT_ON, and its ID is registered as the elements
		// root before the element itself is added to the model.
		Element element = new Element(
				elementID, null, name, classType, type, ModelConstants.ELEMENT_DEFAULT_ON, null);
		model.setElementsRootID(element.getID());
		
		/* runtime properties of the root element: source, created, changed by, changed */
		Property sourceProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_STRING_TYPE, false, false, true, true, null,
				ModelConstants.SOURCE_PROPERTY_NAME, null);
		// Source and ChangedBy take ATTRIBUTES_MODEL_AUTHOR_DEFAULT, the user.name value fixed
		// when ModelConstants was initialised. Created and Changed both take the shared created
		// timestamp.
		Constant sourceConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
	
		sourceProperty.addConstant(sourceConstant);
		element.addProperty(sourceProperty);

		Property createdProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_DATETIME_TYPE, false, false, true, true, null, 
				ModelConstants.CREATED_PROPERTY_NAME, null);

		Constant createdConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE,
				created);
		createdProperty.addConstant(createdConstant);
		element.addProperty(createdProperty);

		Property changedByProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_STRING_TYPE, false, false, true, true, null, 
				ModelConstants.CHANGED_BY_PROPERTY_NAME, null);

		Constant changedByConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		changedByProperty.addConstant(changedByConstant);
		element.addProperty(changedByProperty);

		Property changedProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_DATETIME_TYPE, false, false, true, true, null, 
				ModelConstants.CHANGED_PROPERTY_NAME, null);

		Constant changedConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE,
				created);
		changedProperty.addConstant(changedConstant);
		element.addProperty(changedProperty);

		model.addElement(element);
	}


	/**
	 * Adds ps:name, ps:author, ps:version, ps:created and ps:DescriptionType as model-level
	 * properties, each holding exactly one constant. The first four are the names listed in
	 * MODEL_HEAD_PROPERTIES.
	 */
	private static void createModelProperties(PVModel model, String name, String created) {
		// properties of a brand new model
		Property nameProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_STRING_TYPE, true, false, false, false, null, 
				ModelConstants.ATTRIBUTES_MODEL_NAME_NAME, null);
		Constant nameConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				name);
		nameProperty.addConstant(nameConstant);
		model.addProperty(nameProperty);

		Property authorProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_STRING_TYPE, true, false, false, false, null, 
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_NAME, null);
		Constant authorConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		authorProperty.addConstant(authorConstant);
		model.addProperty(authorProperty);

		Property versionProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_STRING_TYPE, true, false, false, false, null, 
				ModelConstants.ATTRIBUTES_MODEL_VERSION_NAME, null);
		Constant versionConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				ModelConstants.ATTRIBUTES_MODEL_VERSION_DEFAULT);
		versionProperty.addConstant(versionConstant);
		model.addProperty(versionProperty);

		Property createdProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_DATETIME_TYPE, true, false, false, false, null, 
				ModelConstants.ATTRIBUTES_MODEL_CREATED_NAME, null);
		Constant createdConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE,
				created);
		createdProperty.addConstant(createdConstant);
		model.addProperty(createdProperty);
    		
		// Typed as a MIME type and set to HTML_DESC_MIMETYPE, so every model built with a head
		// declares its descriptions as HTML.
		Property descProperty = new Property(new ID(), null,
				ModelConstants.ATTRIBUTES_MIMETYPE_TYPE, true, false, false, false, null, 
				ModelConstants.ATTRIBUTES_MODEL_DESCRIPTION_TYPE, null);
			Constant descConstant = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_MIMETYPE_TYPE,
					ModelConstants.HTML_DESC_MIMETYPE);
			descProperty.addConstant(descConstant);

			model.addProperty(descProperty);
    }

	
	public static String serializeModel(URL src) throws IOException {
		// read the stream as UTF-8, character by character
		StringBuffer sb = new StringBuffer();
		// The URL stream passes through ModelLogic.prepareInputStream before decoding, and the
		// prepared stream is closed in the finally block even when reading throws.
		InputStream fis = ModelLogic.prepareInputStream(src.openStream());
		try {
			// Decodes the bytes as UTF-8 using the Java charset alias UTF8. InputStreamReader
			// substitutes a replacement character for malformed sequences rather than failing.
			InputStreamReader isr = new InputStreamReader(fis, "UTF8");  //$NON-NLS-1$
			Reader in = new BufferedReader(isr);
			
			int ch;
			// Appends one UTF-16 unit per read until read returns -1. A character outside the
			// Basic Multilingual Plane arrives as two units and is appended as a surrogate pair.
			while ((ch = in.read()) > -1)
			{
				sb.append((char)ch);
			}
			in.close();
		} finally {
			fis.close();
		}
		String sout = sb.toString();
		return sout;
	}
 	
	/**
	 * Lets the model append its XML form to a fresh buffer and returns that text.
	 */
	public static String serializeModel(IPVModel model) {
		StringBuffer sb = new StringBuffer();
    	model.toXMLString(sb);
    	return sb.toString();
    }
}
