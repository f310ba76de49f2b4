/*
 * Loads, patches and edits a configuration-space model stored as an XML tree on top of
 * ConsulModel. Every constructor funnels into the Node constructor, so legacy env nodes are
 * rewritten by patchConfigSpace before the superclass reads the tree. The model has one lookup
 * element, found through the elements root ID. The protected helpers read and write its
 * single-valued properties and typed relations, creating missing entries on demand. Problems found
 * while working on the model are gathered in an internal list and handed out as filtered copies.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XPathWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ConfigSpaceBase extends ConsulModel {

		static public String CS_PROBLEM_ID = "com.ps.consul.core.problem.configspace";
		
		/**
		 * The CS_PROBLEM_* strings are identifiers kept for problem reporting; they are not read
		 * anywhere in this class.
		 */
		static public String CS_PROBLEM_CLASS_CONSISTENCY = "CHECK_CONFIGSPACE_CONSISTENCY";
		
		static public String CS_PROBLEM_TYPE_MODELREFERENCE = "CHECK_MODEL_REFERENCES";
		
		static public String CS_PROBLEM_CODE_MODELREFERENCES_USED = "CHECK_USED_MODEL_REFERENCES";

		private static String CS_VERSION_1_1 = "1.1";
		
		static public String CS_CURRENT_VERSION = CS_VERSION_1_1;
		
		private static String CS_MODEL_TYPE = "ps:configspace";

		static public String CS_LOOKUP_PROPTYPE_PATH = "ps:path";
		
		static public String CS_LOOKUP_PROPTYPE_STRING = "ps:string";
		
		static public String CS_LOOKUP_CLASS = "ps:lookup";
		
		static public String CS_LOOKUP_MODELRELCLASS = "ps:models";
		
		static public String CS_LOOKUP_USEDMODELREL = "ps:used";
	
		static public String CS_LOOKUP_AVAILMODELREL = "ps:avail";

		static public String CS_LOOKUP_VARIANTMODELREL = "ps:variant";

		/**
		 * These PROPTYPE aliases all resolve to the same "ps:path" type. Each names the role of
		 * one lookup property so that its type can be changed on its own.
		 */
		static public String CS_LOOKUP_PROPTYPE_INPUT = CS_LOOKUP_PROPTYPE_PATH;
		
		static public String CS_LOOKUP_PROPTYPE_OUTPUT = CS_LOOKUP_PROPTYPE_PATH;
		
		static public String CS_LOOKUP_PROPTYPE_SAVE_TRANSFORM_INPUT = CS_LOOKUP_PROPTYPE_PATH;
		
		static public String CS_LOOKUP_PROPTYPE_TRANSFORM = CS_LOOKUP_PROPTYPE_PATH;
		
		static public String CS_LOOKUP_PROPTYPE_MODULEBASE = CS_LOOKUP_PROPTYPE_PATH;
		
		static public String CS_LOOKUP_PROPNAME_INPUT = "input_url";
		
		static public String CS_LOOKUP_PROPNAME_OUTPUT = "output_url";
		
		static public String CS_LOOKUP_PROPNAME_CLEARDIR = "clear_dir";
	
		static public String CS_LOOKUP_PROPNAME_CONFCLEARDIR = "conf_clear_dir";
		
		static public String CS_LOOKUP_PROPNAME_CREATEDIR = "create_dir";
				
		static public String CS_LOOKUP_PROPNAME_CONFCREATEDIR = "conf_create_dir";

		static public String CS_LOOKUP_PROPNAME_RECOVER_TIME_STAMPS = "recover";

		static public String CS_LOOKUP_PROPNAME_IGNORE_TRANSMOD_ERRORS = "ignore_transmod_errors";
	
		static public String CS_LOOKUP_PROPNAME_SAVE_TRANSFORM_INPUT = "save_transform_input";
				
		static public String CS_LOOKUP_PROPNAME_TRANSFORM = "transform_module";
				
		static public String CS_LOOKUP_PROPNAME_MODULEBASE = "module_base";
				
		static public String CS_MODELELEM_CLASS_MODEL = "ps:model";
		
		static public String CS_MODELELEM_TYPE_USED = CS_LOOKUP_USEDMODELREL;
		
		static public String CS_MODELELEM_TYPE_AVAIL = CS_LOOKUP_AVAILMODELREL;

		static public String CS_MODELELEM_TYPE_VARIANT = CS_LOOKUP_VARIANTMODELREL;

		static public String CS_MODELELEM_PROPNAME_NAME = "model_name";
		
		static public String CS_MODELELEM_PROPNAME_TYPE = "model_type";
		
		static public String CS_MODELELEM_PROPNAME_PATH = "model_path";
		
		static public String CS_MODELELEM_PROPNAME_URL = "model_url";
		
		static public String CS_MODELELEM_PROPNAME_RANK = "model_rank";

		static public String CS_MODELELEM_PROPNAME_VARTYPE = "model_vartype";

		static public String CS_MODELELEM_PROPNAME_DEFAULT = "model_default";

		static public String CS_MODELELEM_PROPTYPE_NAME = "ps:string";
		
		static public String CS_MODELELEM_PROPTYPE_TYPE = "ps:string";
		
		static public String CS_MODELELEM_PROPTYPE_PATH = "ps:path";
		
		static public String CS_MODELELEM_PROPTYPE_URL = "ps:url";
		
		static public String CS_MODELELEM_PROPTYPE_RANK = "ps:integer";

		static public String CS_MODELELEM_PROPTYPE_VARTYPE = "ps:string";

		static public String CS_MODELELEM_PROPTYPE_DEFAULT = "ps:string";

		/**
		 * Maps the lookup property names that hold paths to readable text for them. It is filled
		 * once by the static block below, and only the five path properties are keys.
		 */
		static public Map<String,String> CS_LOOKUP_PATH_PROPNAMES = new HashMap<String,String>();

		static public String ENVIRONMENT = "environment";

		static public String MODEL = "model";

		static public String MODEL_MID = "mid";

		static public String PROPERTY = "property";

		/**
		 * These names are taken over from Environment, so both classes always use identical
		 * property keys.
		 */
		static public String PROPERTY_NAME = Environment.PROPERTY_NAME;

		static public String PROPERTY_URL = Environment.PROPERTY_URL;

		static public String PROPERTY_TYPE = Environment.PROPERTY_TYPE;

		static public String PROPERTY_STATE = Environment.PROPERTY_STATE;

		static public String PROPERTY_INPUT = Environment.PROPERTY_INPUT;

		static public String PROPERTY_OUTPUT = Environment.PROPERTY_OUTPUT;

		static public String PROPERTY_MODULE = Environment.PROPERTY_MODULE;

		static public String PROPERTY_RANK = Environment.PROPERTY_RANK;

		static public String PROPERTY_VARIATIONTYPE = Environment.PROPERTY_VARIATIONTYPE;
		
		static public String PROPERTY_DEFAULT = Environment.PROPERTY_DEFAULT;

		static public String PROPERTY_MODULEBASE = Environment.PROPERTY_MODULEBASE;
		
		static public String PROPERTY_CONFIGSPACE = Environment.PROPERTY_CONFIGSPACE;
		
		static public String PROPERTY_PROJECT = Environment.PROPERTY_PROJECT;
		
		static public String PROPERTY_WORKSPACE = Environment.PROPERTY_WORKSPACE;

		static public String PROPERTY_VARIANT = Environment.PROPERTY_VARIANT;
		
		static public String PROPERTY_VARIANTS_PATH = Environment.PROPERTY_VARIANTS_PATH;
		
		static public String PROPERTY_TRANSFORMATION = Environment.PROPERTY_TRANSFORMATION;
			
		static {
			CS_LOOKUP_PATH_PROPNAMES.put(ConfigSpaceBase.CS_LOOKUP_PROPNAME_INPUT,"Input Path");
			CS_LOOKUP_PATH_PROPNAMES.put(ConfigSpaceBase.CS_LOOKUP_PROPNAME_OUTPUT,"Output Path");
			CS_LOOKUP_PATH_PROPNAMES.put(ConfigSpaceBase.CS_LOOKUP_PROPNAME_SAVE_TRANSFORM_INPUT,"Result Model Path");
			CS_LOOKUP_PATH_PROPNAMES.put(ConfigSpaceBase.CS_LOOKUP_PROPNAME_TRANSFORM,"Transformation Module Path");
			CS_LOOKUP_PATH_PROPNAMES.put(ConfigSpaceBase.CS_LOOKUP_PROPNAME_MODULEBASE,"Module Base Path");
		}

		/**
		 * Problems added by subclasses through addProblem. The list is only read through
		 * getProblems, which copies it.
		 */
		private List<IProblem> m_Problems = new ArrayList<IProblem>();
		
		public ConfigSpaceBase(Node root) {
			// The patch has to run inside the super call, because it is the only place that runs
			// before ConsulModel parses the node.
			super(patchConfigSpace(root));
		}
		
		public ConfigSpaceBase(Document root) {
			this(root.getDocumentElement());
		}

		public ConfigSpaceBase(InputStream is) throws ParserConfigurationException,
												SAXException, IOException {
			// Parses the stream into a DOM tree and then takes the Node route, so stream input
			// gets the same legacy patching.
			this(new DocumentEx(is).getRootNode());
		}
		
		protected void addProblem(IProblem problem) {
			m_Problems.add(problem);
		}
			
		/**
		 * With no arguments the copy holds every problem. Otherwise it keeps only problems whose
		 * severity equals one of the given values, so calling getProblems("error") on problems
		 * with severities "error" and "warning" returns just the first. The result is always a new
		 * list, so changing it leaves the stored problems untouched.
		 */
		public List<IProblem> getProblems(String... severity) {
			List<String> severities = Arrays.asList(severity);
			List<IProblem> problems = new ArrayList<IProblem>();
			if (!severities.isEmpty()) {
				for (IProblem problem : m_Problems) {
					if (severities.contains(problem.getSeverity())) {
						problems.add(problem);
					}
				}
				return problems;
			}
			else {
				problems.addAll(m_Problems);
				return problems;
			}
		}

		/**
		 * Builds a fresh document for an empty configuration space: a model with a new ID, version
		 * "1.1" and type "ps:configspace". It holds one element of class "ps:lookup", and that
		 * element's ID is set as the elements root so getLookup can find it later.
		 */
		protected static DocumentEx createContent() throws ParserConfigurationException {
			DocumentEx doc = ConfigSpaceBase.createDocument();
			ConsulModel model = new ConsulModel(new ID(),ConfigSpaceBase.CS_CURRENT_VERSION,ConfigSpaceBase.CS_MODEL_TYPE);
			ID lookupid = new ID();
			model.setElementsRootID(lookupid);
			Element lookup = new Element(lookupid,null,null,null,ConfigSpaceBase.CS_LOOKUP_CLASS,null,null);
			model.addElement(lookup);
			model.toXML(doc.getDoc());
			return doc;
		}
		
		protected boolean checkValidDocument() {
			// The document counts as valid only when the elements root ID resolves to an element,
			// which is the lookup element that createContent creates.
			if (getElementWithID(getElementsRootID()) != null) {
				return true;
			}
			return false;
		}
		
		protected boolean checkValidDocument(ID id) {
			// Also requires the given ID to resolve to an element, so a caller can check the
			// lookup and a target element in one call.
			if (checkValidDocument() && getElementWithID(id) != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * Assumes checkValidDocument holds. Otherwise the lookup may be null.
		 */
		protected Element getLookup() {
			return (Element)getElementWithID(getElementsRootID());
		}
		
		protected static DocumentEx createDocument() {
			DocumentEx doc = new DocumentEx();
			try {
				doc.create();
			} catch (ParserConfigurationException e) {
			}
			return doc;
		}
		
		/**
		 * A find-or-create lookup. When no property with that name exists, it adds an empty one of
		 * the given type to the element. When one exists, the type argument is ignored.
		 */
		protected static Property findPropertyByName(String name, String type,Element element) {
			Property prop = (Property)element.getPropertyWithName(name);
			if (prop == null) {
				prop = new Property();
				prop.setName(name);
				prop.setType(type);
				element.addProperty(prop);
			}
			return prop;
		}
		
		protected void unsetProperty(Element element,String propname) {
			Property prop = (Property)element.getPropertyWithName(propname);
			if (prop != null) {
				element.remProperty(prop);
			}
		}
		
		/**
		 * Returns null both when the property is missing and when it does not hold exactly one
		 * constant. An empty or multi-valued property therefore reads the same as an absent one.
		 */
		protected String getValueOfProperty(Element element,String propName) {
			String value = null;
			IPVProperty p = element.getPropertyWithName(propName);
			if (p != null && p.getConstantList().size() == 1) {
				value = p.getFirstConstant().getContent();
			}
			return value;
		}
		
		protected void setProperty(Element element,String propname,String proptype,String value) {
			// Creates the property if it is missing. Then all existing values are removed, so the
			// property ends up with exactly one constant. That is the shape getValueOfProperty
			// needs to return it.
			Property prop = findPropertyByName(propname,proptype,element);
			while (prop.hasValueList()) {
				prop.remValue(prop.getFirstValue());
			}
			Constant c = new Constant();
			// The constant gets the same type as the property.
			c.setType(proptype);
			c.setContent(value);
			prop.addValue(c);
		}

		protected Relation findRelationByType(String relclass,String reltype,Element lookup) {
			Relation rel = null;
			// Reuses the first existing relation of this class and type. Further matches are
			// ignored.
			List<IPVRelation> col = ModelLogic.getRelationsOfKlassWithType(lookup,relclass,reltype);
			if (!col.isEmpty()) {
				rel = (Relation)col.iterator().next();
			}
			else {

				// No match exists, so the Relations group for the class is created if it is
				// missing, and a new relation of the requested type is appended to it.
				Relations rels = (Relations)lookup.getRelationsWithKlass(relclass);
				if (rels == null) {
					rels = new Relations();
					rels.setKlass(relclass);
					lookup.addRelations(rels);
				}
				rel = new Relation();
				rel.setType(reltype);
				rels.addRelation(rel);
			}
			return rel;
		}	
		
		protected static Node patchConfigSpace(Node root) {
			try {
				// "//env" searches the whole document that contains root, not only the subtree
				// under it. Each match is rewritten in place.
				NodeList nl = XPathWrapper.selectNodeList(root, "//env");
				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);
					replaceOldSytleEnv(n);
				}
				return root;
			} catch (Exception e) {
				// Any failure is only logged. The root is returned in either case, so a partly
				// patched tree can still reach the superclass.
				Logger.log(e);
			}
			return root;
		}

		// Replaces a legacy env node by its variable expression followed by the text of its following siblings
		private static void replaceOldSytleEnv(Node n) {
			// Example: an env element with name "ps:project" followed by the text "/input" leaves
			// its parent with the content "$(PROJECT)/input". With "ps:workspace" the prefix is
			// "$(WORKSPACE)". With "ps:absolute" or any other name, no prefix is added and only
			// the sibling text remains.
			String name = NodeEx.getAttribute(n,"name");
			StringBuffer sb = new StringBuffer();
			if ("ps:project".equals(name)) {
				sb.append(ConfigSpacePathConstants.getVariableExpression(ConfigSpacePathConstants.VARIABLE_PROJECT));
			}
			else if ("ps:workspace".equals(name)){
				sb.append(ConfigSpacePathConstants.getVariableExpression(ConfigSpacePathConstants.VARIABLE_WORKSPACE));
			}
			else if ("ps:absolute".equals(name)) {
				
			}
			Node tmp = n.getNextSibling();
			while (tmp != null) {
				// Only text siblings add to the result. Element siblings are skipped, but the walk
				// goes on past them.
				if (tmp.getNodeType() == Node.TEXT_NODE) {
					String s = ((Text)tmp).getData();
					sb.append(s);
				}
				tmp = tmp.getNextSibling();
			}
			Node parent = n.getParentNode();
			// The env node is removed before the parent's content is set, so the new content does
			// not include the legacy node.
			parent.removeChild(n);
			NodeEx.setContent(parent,sb.toString());
		}

}
