package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.ConfigSpaceBase;
import com.ps.consul.eclipse.core.project.ModuleConfig;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.MappedList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Represents the parameter of an evaluate command. The environment
 * contains the properties of the individual models and the properties
 * of the evaluate command itself.
 * 
 * Each evaluate command contains a Variant Decision Model (VDM) with zero or more
 * associated models like family models, ... The evaluate call can also contain
 * the paths to these models or the evaluate call can also contain the models
 * as inlined objects (the model does not need to exist on disk).
 * 
 * For each model input and output parameters can be specified. For the evaluate command
 * itself there can be several properties defined.
 */
public class Environment
{
	
	public static String PROPERTY_NAME = "name";
	public static String PROPERTY_URL = "url";
	public static String PROPERTY_TYPE = "type";
	public static String PROPERTY_STATE = "state";
	public static String PROPERTY_INPUT = "input";
	public static String PROPERTY_OUTPUT = "output";
	public static String PROPERTY_MODULE = "module";
	public static String PROPERTY_RANK = "rank";
	public static String PROPERTY_VARIATIONTYPE = "variationtype";
	public static String PROPERTY_DEFAULT = "default";
	public static String PROPERTY_MODULEBASE = "modulebase";
	public static String PROPERTY_CONFIGSPACE = "configspace";
	public static String PROPERTY_PROJECT = "project";
	public static String PROPERTY_WORKSPACE = "workspace";
	public static String PROPERTY_VARIANT = "variant";
	public static String PROPERTY_VARIANTS_PATH = "variantspath";
	public static String PROPERTY_TRANSFORMATION = "transformation";
	
	
	private final static String ATTRIBUTE_NAME = "name";
	private final static String NODE_PROPERTY = "property";

	
	/**
	 * One entry of the environment per model, written as a "model" element carrying the model id
	 * in "mid", its properties and, if set, the inlined model.
	 */
	private static class Model {

		/**
		 * The ID of the model this environment part represents.
		 */
		private ID m_ModelID = null;

		
		/**
		 * Properties for this model containing input or output parameters.  
		 */
		private final MappedList<String,String> m_Properties = new MappedList<String,String>();

		/**
		 * The model inlined to the xml, or null.
		 */
		private IPVModel m_Model = null;

		
		/**
		 * When true, the inlined model is written as one "textmodel" element holding its
		 * serialized XML string instead of as child elements.
		 */
		private boolean m_ModelAsText = false;

		
		
		
		/**
		 * Creates a model for the environment referring to the model only by its id.
		 * 
		 * @param modelID The ID of the model this environment part is created for.
		 */
		public Model(ID modelID) 
		{
			m_ModelID = modelID;
		}

		/**
		 * Creates a model for the environment. This implies that the model itself is NOT
		 * stored in the xml. It is either in the workspace or refered to by url.
		 * 
		 * @param model The model this environment part is created for.
		 */
		public Model(IPVModel model)
		{
			// Sets no url here; addModel(IPVModel) adds one afterwards if the model manager knows
			// a url, otherwise the model is inlined.
			m_ModelID = model.getID();
			addProperty(PROPERTY_TYPE, model.getType());
			addProperty(PROPERTY_STATE,ConfigSpaceBase.CS_MODELELEM_TYPE_USED);
		}

		
		/**
		 * Creates a model for the environment. This repesents an environment entry with
		 * no inlined model, describing an external model available via the url.
		 * @param modelInfo The description of the model.
		 */
		public Model(ModelInfo modelInfo)
		{
			m_ModelID = modelInfo.getID();
			// The model info must carry a url, since toString() on a null url throws
			// NullPointerException.
			addProperty(PROPERTY_URL, modelInfo.getModelURL().toString());
			addProperty(PROPERTY_TYPE,modelInfo.getType());
			addProperty(PROPERTY_STATE,ConfigSpace.CS_MODELELEM_TYPE_USED);
		}

		
		/**
		 * Returns an inlined model or null.
		 * @return null if no inlined model present.
		 */
		public IPVModel getInlinedModel()
		{
			return m_Model;
		}
		
		
		
		/**
		 * Sets the model to be inlined to the xml and removes the url property.
		 * @param model The model to be inlined.
		 */
		public void setInlinedModel(IPVModel model)
		{
			// Removing the url makes the inlined copy the only source of this model in the written
			// XML.
			m_Model = model;
			remProperty(PROPERTY_URL);
		}
		
		
		/**
		 * Same as setInlinedModel(IPVModel), but also chooses whether toXML writes the model as
		 * elements or as text.
		 */
		public void setInlinedModel(IPVModel model, boolean asText)
		{
			m_Model = model;
			m_ModelAsText = asText;
			remProperty(PROPERTY_URL);
		}
		
		
		/**
		 * @return The id of the model this environment part represents.
		 */
		public ID getModel() 
		{
			return m_ModelID;
		}
		
		
		/**
		 * Unlike Environment.addProperty, null is passed on unchanged, and toXML writes no element
		 * for a null value.
		 */
		public void addProperty(String name, String value)
		{
			m_Properties.put(name, value);
			
		}
		
		
		public String getProperty(String name)
		{
			return m_Properties.get(name);
		}
	
		
		/**
		 * Returns a new list, so changes to it do not alter the stored properties.
		 */
		public List<String> getProperties()
		{
			List<String> properties = new ArrayList<String>();
			properties.addAll(m_Properties);
			return properties;
		}
		
		
		public void remProperty(String name)
		{
			m_Properties.removeKey(name);
		}

		
		public void toXML(Node parent) 
		{
			Node model = null;
			
			// A Document takes only one element child, so passing a Document that already has a
			// root element makes the DOM throw.
			if (parent instanceof Document)
			{
				model = ((Document)parent).createElement("model");
				parent.appendChild(model);
			}
			else
			{
				model = NodeEx.createChildNode(parent, "model");
			}
			
			if (getModel() != null) 
			{
				NodeEx.setAttribute(model, "mid", getModel().toString());
			}
			
			for (String name : m_Properties.keySet()) {
				String value = m_Properties.get(name);
				if (value != null) {
					// element
					Node property = NodeEx.createChildNode(model, NODE_PROPERTY);
					// name
					NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
					// value
					NodeEx.setContent(property, value);
				}
			}
			
			// The inlined model is written after the property elements, as the last content of the
			// "model" element.
			if (getInlinedModel() != null){				
				if (!m_ModelAsText)
					getInlinedModel().toXML(model);
				else
				{
					StringBuffer buffer = new StringBuffer();
					getInlinedModel().toXMLString(buffer);
					Node property = NodeEx.createChildNode(model, NODE_TEXTMODEL);
					NodeEx.setContent(property, buffer.toString());					
				}
				
			}
		}
	}
	
	
	private final static String ATTRIBUTE_MID = "mid";
	private final static String NODE_MODEL = "model";
	private final static String NODE_ENVIRONMENT = "environment";
	private final static String NODE_TEXTMODEL = "textmodel";

	
	private final static String NODE_TYPES = "types";
	private final static String NODE_LITERAL = "literal";
	private final static String ATTRIBUTE_BASE = "base";
	private final static String ATTRIBUTE_PARENT = "parent";

	
	
	private ID m_VDM = null;
	
	private final MappedList<String,String> m_Properties = new MappedList<String,String>();		
	
	/**
	 * Model entries keyed by model id; toXML writes them in the order this list yields them.
	 */
	private final MappedList<ID, Model> m_Models = new MappedList<ID, Model>();


	
	private ModuleConfig m_ModuleConfig = null;
	
	
	/**
	 * Attribute types of url-referenced models that the root type model does not define; filled
	 * only by addTypes.
	 */
	private Set<Type> m_Types = new HashSet<Type>();
	
	/**
	 * Built-in types at which toXML stops walking up a type's base chain.
	 */
	private static Set<String> BASETYPES = new HashSet<String>();
	static 
	{
		BASETYPES.add("ps:boolean");
		BASETYPES.add("ps:integer");
		BASETYPES.add("ps:float");
		BASETYPES.add("ps:string");
	}
	
	
	
	/**
	 * Creates an environment for the passed vdm.
	 * @param vdm The id of the vdm to be evaluated. The vdm itself is read from disc.
	 */
	public Environment(ID vdm){
		m_VDM = vdm;
	}
	
	
	/**
	 * Creates an environment for the passed inlined vdm.
	 * @param vdm The vdm itself to be evaluated.
	 */
	public Environment(IPVVariantModel vdm){
		// The vdm is both named in the "mid" attribute and added as a model entry, so an inlined
		// vdm is written in full.
		m_VDM = vdm.getID();
		addModel(vdm);
	}
	

	/**
	 * Creates an environment for the passed modelinfo.
	 * @param vdm The vdm description.
	 */
	public Environment(ModelInfo vdm){
		m_VDM = vdm.getID();
		addModel(vdm);
	}

	
	/**
	 * @return The ID of the vdm to be evaluated.
	 */
	public ID getVDM(){
		return m_VDM;
	}
	
	
	/**
	 * Adds a property for the environment.
	 * 
	 * @param name The name of the property.
	 * @param value The value of the property. null is stored as empty string.
	 */
	public void addProperty(String name, String value){

		// Null becomes "" so the property is still written, because toXML skips null values.
		m_Properties.put(name, value == null ? "" : value);

	}

	
	/**
	 * Returns the value for the passed property of the environment.
	 * 
	 * @param name The name of the property.
	 * 
	 * @return The value associated with the passed property or null if no value exists.
	 */
	public String getProperty(String name){
		
		return m_Properties.get(name);
	}
	
	
	/**
	 * @return The property names for the environment.
	 */
	public List<String> getPropertyNames()
	{
		List<String> properties = 
			new ArrayList<String>(m_Properties.keySet());
		return properties;
	}
	
	/**
	 * @return The properties for the environment.
	 */
	public List<String> getProperties()
	{
		List<String> properties = 
			new ArrayList<String>();
		properties.addAll(m_Properties);
		return properties;
	}
	
	/**
	 * Removes all values for this property of the environment.
	 * @param name The property name.
	 */
	public void remProperty(String name){
		
		m_Properties.removeKey(name);
		
	}
	

	/**
	 * Adds a model referred to only by its id.
	 * 
	 * @param modelID The ID of the model for which the parameter should be specified.
	 */
	public void addModel(ID modelID){
		Model model = new Model(modelID);
		m_Models.put(modelID, model);
	}
	
	/**
	 * Adds the passed model. If the model has a url, the url is stored and its
	 * attribute types are collected, otherwise the model is inlined to the environment.
	 * 
	 * @param model The model to be added.
	 */
	public void addModel(IPVModel model){
		// Only a model with a url contributes its attribute types; without a manager or url the
		// whole model is inlined instead.
		Model emodel = new Model(model);
		m_Models.put(model.getID(),emodel);
		URL url = 
			(model.getManager() == null) ? null : model.getManager().getModelUrl(model.getID());
		if (url != null)
		{	
			emodel.addProperty(PROPERTY_URL, url.toString());
			addTypes(model);
		}
		else
		{
			emodel.setInlinedModel(model);
		}
	}
	

	/**
	 * Adds a model described by the passed model info, referred to by its url.
	 * @param info The description of the model.
	 */
	public void addModel(ModelInfo info){
		Model model = new Model(info);
		m_Models.put(info.getID(), model);
	}
	
	/**
	 * Unlike addModel, this always inlines the model, even when a url for it exists.
	 */
	public void setModel(IPVModel model)
	{
		Model emodel = new Model(model);
		m_Models.put(model.getID(),emodel);
		emodel.setInlinedModel(model);		
	}
	
	
	public void setModel(IPVModel model, boolean asText)
	{
		Model emodel = new Model(model);
		m_Models.put(model.getID(),emodel);
		emodel.setInlinedModel(model, asText);		
	}


	/**
	 * @return The models contained in the environment.
	 */
	public Set<ID> getModels(){
		
		return m_Models.keySet();
	}
	
	
	/**
	 * A HashSet, so the order of the model entries is lost and equal models collapse into one.
	 */
	public Set<IPVModel> getInlinedModels()
	{
		Set<IPVModel> result = new HashSet<IPVModel>();
		for (Model m : m_Models)
		{
			if (m.getInlinedModel() != null)
			{
				result.add(m.getInlinedModel());
			}
		}
		return result;
	}



	/**
	 * Adds a property for the passed model.
	 * 
	 * @param mid The model the property should be added.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 */
	public void addProperty(ID mid, String name, String value){

		// A property for a model id that was never added is silently dropped.
		Model model = m_Models.get(mid);
		if (model != null){
			model.addProperty(name, value);
		}
	}

	
	/**
	 * Returns the value for the passed property for the passed model.
	 * 
	 * @param mid The model for which the property should be looked up.
	 * @param name The name of the property.
	 * 
	 * @return The value associated with the passed property and model or null if no value exists.
	 */
	public String getProperty(ID mid, String name){
		
		String value = null;
		Model model = m_Models.get(mid);
		if (model != null){
			value = model.getProperty(name);
		}
		
		return value;
	}
	
	
	/**
	 * @return The properties for the passed model.
	 */
	public List<String> getProperties(ID mid){
		
		List<String> properties = new ArrayList<String>();
		Model model = m_Models.get(mid);
		if (model != null){
			properties.addAll(model.getProperties());
		}
		
		return properties;
	}
	

	/**
	 * Removes all values for this property and model.
	 * @param mid The model id.
	 * @param name The property name.
	 */
	public void remProperty(ID mid, String name){
		
		Model model = m_Models.get(mid);
		if (model != null){
			model.remProperty(name);
		}
	}
	
	
	/**
	 * Sets the module config for this environment. If the config overrides the global
	 * settings, its input and output paths are added as properties.
	 */
	public void setModuleConfig(ModuleConfig config){

		// The config must not be null. Its input and output paths become environment properties
		// only when it overrides the global settings.
		m_ModuleConfig = config;
		if (config.overrideGlobal())
		{
			addProperty(PROPERTY_INPUT, config.getInputPath());
			addProperty(PROPERTY_OUTPUT, config.getOutputPath());
		}
	}
	
	
	/**
	 * @return The moduleconfig to overwrite the config in the configspace. 
	 * null if the configspace is used for the evaluation.
	 */
	public ModuleConfig getModuleConfig(){
		return m_ModuleConfig;
	}
	
	
	
	/**
	 * Writes the vdm id, environment properties, model entries, module config and collected types,
	 * in that order, into one "environment" element.
	 */
	public void toXML(Node parent) 
	{
		Node environment = null;
		Document doc = null;
		
		if (parent instanceof Document){
			
			environment = ((Document)parent).createElement(NODE_ENVIRONMENT);
			parent.appendChild(environment);
			doc = (Document)parent;
		}
		else
		{
			environment = NodeEx.createChildNode(parent, NODE_ENVIRONMENT);
			doc = environment.getOwnerDocument();
		}
		
		if (getVDM() != null){
			NodeEx.setAttribute(environment, ATTRIBUTE_MID, getVDM().toString());
		}
		
		for (String name : m_Properties.keySet()) {
			String value = m_Properties.get(name);
			if (value != null) {
				// element
				Node property = NodeEx.createChildNode(environment, NODE_PROPERTY);
				// name
				NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
				// value
				NodeEx.setContent(property, value);
			}
		}
				
		for (Model model : m_Models){
			if (model != null){
				model.toXML(environment);
			}
		}

		if (m_ModuleConfig != null){
			// The module config builds its node from the owning document, which is why doc is kept
			// in both branches above.
			Node mn = m_ModuleConfig.toXML(doc);
			environment.appendChild(mn);
		}
		
		if (!m_Types.isEmpty())
		{
			Node types = NodeEx.createChildNode(environment, NODE_TYPES);
			environment.appendChild(types);
			for (Type t : m_Types)
			{
				// walk up to the first built-in base type
				Type base = t.getBaseType();
				
				// For example, a type whose base is a user type derived from ps:integer gets base
				// "ps:integer" and that user type as its parent. A type with no built-in ancestor
				// is not written.
				while ((base != null) && !BASETYPES.contains(base.getName()))
					base = base.getBaseType();
				
				if (base != null)
				{
					Node tn = NodeEx.createChildNode(types, t.getTypeClass().getLocalName());
					NodeEx.setAttribute(tn, ATTRIBUTE_NAME, t.getName());
					NodeEx.setAttribute(tn, ATTRIBUTE_BASE, base.getName());
					// base was reached by walking from t.getBaseType(), so that value is non-null
					// here.
					NodeEx.setAttribute(tn, ATTRIBUTE_PARENT, t.getBaseType().getName());
					
					types.appendChild(tn);
					
					if (t.hasLiterals())
					{
						for (String value : t.getLiterals())
						{
							Node l = NodeEx.createChildNode(tn, NODE_LITERAL);
							NodeEx.setContent(l, value);
							tn.appendChild(l);
						}
					}
				}
					
				
			}
		}
	}

	/**
	 * Collects the attribute types of the model that are not defined in the root type model.
	 */
	protected void addTypes(IPVModel model)
	{
		// Walks up to the root type model. If the model's type model has no parent, base stays
		// null and nothing is collected.
		TypeModel tm = model.getTypeModel();
		if (tm != null)
		{
			TypeModel base = tm.getParentTypeModel();
			while ((base != null) && (base.getParentTypeModel() != null))
			{
				base = base.getParentTypeModel();
			}
			if (base != null)
			{
				// Both the root and the model's type model must define ps:attribute, otherwise
				// findType returns null and this line throws NullPointerException.
				LinkedHashSet<Type> coreattrs = base.findType("ps:attribute").getDerivedTypes();
				LinkedHashSet<Type> modelattrs = tm.findType("ps:attribute").getDerivedTypes();
				
				for (Type t : modelattrs)
				{
					if ((!coreattrs.contains(t)) && (!m_Types.contains(t)))
					{
						m_Types.add(t);
					}
				}
				
			}
		}
	}
	
}
