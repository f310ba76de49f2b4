package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static builders of the "modeling" commands sent to a core server, and of the model-format
 * payload nodes the commands carry.
 * <p>
 * Commands are plain elements (no namespace). A change to a model is sent as one command list;
 * the commands of a list are applied in order. Commands nest: a change command holds the
 * commands for the parts of the changed object.
 * <p>
 * Payload nodes are in the model file format: namespace {@link ModelConstants#MODEL_NAMESPACE},
 * prefix "cm", every attribute in the namespace as well (e.g. {@code <cm:element cm:id="..">}).
 * An add command holds the payload node of the object to add (appended by the caller).
 *
 * <table border="1">
 * <tr><th>builder</th><th>element</th><th>attributes</th><th>children</th></tr>
 * <tr><td>createCmdList</td><td>cmdlist</td><td>mid</td><td>commands</td></tr>
 * <tr><td>createUndoMsg</td><td>cmdlist &gt; undo</td><td>mid; undo: mid, count</td><td>-</td></tr>
 * <tr><td>createAddElementMsg</td><td>addelement</td><td>mid [parent, vartype]</td><td>cm:element</td></tr>
 * <tr><td>createRemoveElementMsg</td><td>removeelement</td><td>mid, id</td><td>-</td></tr>
 * <tr><td>createChangeElementMsg</td><td>changeelement</td><td>mid, id</td><td>element sub-commands</td></tr>
 * <tr><td>createNewNameMsg</td><td>newname</td><td>-</td><td>text: new name</td></tr>
 * <tr><td>createNewTypeMsg</td><td>newtype</td><td>-</td><td>text: new type</td></tr>
 * <tr><td>createAddPropertyMsg</td><td>addproperty</td><td>-</td><td>cm:property</td></tr>
 * <tr><td>createChangePropertyMsg</td><td>changeproperty</td><td>id</td><td>property sub-commands</td></tr>
 * <tr><td>createRemovePropertyMsg</td><td>removeproperty</td><td>id</td><td>-</td></tr>
 * <tr><td>createAddConstantMsg</td><td>addconstant</td><td>[before]</td><td>cm:constant</td></tr>
 * <tr><td>createChangeConstantMsg</td><td>changeconstant</td><td>id</td><td>newtype, newvalue, setrestriction</td></tr>
 * <tr><td>createRemoveConstantMsg</td><td>removeconstant</td><td>id</td><td>-</td></tr>
 * <tr><td>createNewValueMsg</td><td>newvalue</td><td>-</td><td>text: new value</td></tr>
 * <tr><td>createAddCalculationMsg</td><td>addcalculation</td><td>[before]</td><td>cm:calculate</td></tr>
 * <tr><td>createChangeCalculationMsg</td><td>changecalculation</td><td>id</td><td>newtype, addscript, changescript, setrestriction</td></tr>
 * <tr><td>createRemoveCalculationMsg</td><td>removecalculation</td><td>id</td><td>-</td></tr>
 * <tr><td>createAddScriptMsg</td><td>addscript</td><td>-</td><td>cm:script</td></tr>
 * <tr><td>createChangeScriptMsg</td><td>changescript</td><td>id</td><td>newtype, newscript</td></tr>
 * <tr><td>createNewScriptMsg</td><td>newscript</td><td>-</td><td>text: new script code</td></tr>
 * <tr><td>createAddRelationMsg</td><td>addrelation</td><td>class</td><td>cm:relation</td></tr>
 * <tr><td>createChangeRelationMsg</td><td>changerelation</td><td>class, id</td><td>relation sub-commands</td></tr>
 * <tr><td>createRemoveRelationMsg</td><td>removerelation</td><td>class, id</td><td>-</td></tr>
 * <tr><td>createAddRestrictionSetMsg</td><td>addrestset</td><td>mid</td><td>cm:restset</td></tr>
 * <tr><td>createAddConstraintSetMsg</td><td>addrestset</td><td>mid, constraint="true"</td><td>cm:restset</td></tr>
 * <tr><td>createChangeRestrictionSetMsg</td><td>changerestset</td><td>mid, id</td><td>addrestriction, removerestriction</td></tr>
 * <tr><td>createChangeConstraintSetMsg</td><td>changerestset</td><td>mid, id, constraint="true"</td><td>addrestriction, removerestriction</td></tr>
 * <tr><td>createRemoveRestrictionSetMsg</td><td>removerestset</td><td>mid, id</td><td>-</td></tr>
 * <tr><td>createAddRestrictionMsg, createAddConstraintMsg</td><td>addrestriction</td><td>[before]</td><td>cm:restriction</td></tr>
 * <tr><td>createRemoveRestrictionMsg</td><td>removerestriction</td><td>id</td><td>-</td></tr>
 * <tr><td>createSetRestrictionMsg</td><td>setrestriction</td><td>[id] (none = unset)</td><td>-</td></tr>
 * <tr><td>createSetConstraintMsg</td><td>setconstraint</td><td>[id] (none = unset)</td><td>-</td></tr>
 * </table>
 * "mid" is the model ID, "id" the ID of the object changed or removed, "before" the ID of the
 * sibling the new object is inserted before (none = append). {@code setrestriction} and
 * {@code setconstraint} set the restriction / constraint set ID of the object of the enclosing
 * change command. The reply of a command list is a {@code <result/>} with the model changes as
 * updates.
 */
public class Modeling {

	public static final String CMDLIST = "cmdlist"; //$NON-NLS-1$
	public static final String UNDO = "undo"; //$NON-NLS-1$
	public static final String ADDELEMENT = "addelement"; //$NON-NLS-1$
	public static final String REMOVEELEMENT = "removeelement"; //$NON-NLS-1$
	public static final String CHANGEELEMENT = "changeelement"; //$NON-NLS-1$
	public static final String NEWNAME = "newname"; //$NON-NLS-1$
	public static final String NEWTYPE = "newtype"; //$NON-NLS-1$
	public static final String ADDPROPERTY = "addproperty"; //$NON-NLS-1$
	public static final String CHANGEPROPERTY = "changeproperty"; //$NON-NLS-1$
	public static final String REMOVEPROPERTY = "removeproperty"; //$NON-NLS-1$
	public static final String ADDCONSTANT = "addconstant"; //$NON-NLS-1$
	public static final String CHANGECONSTANT = "changeconstant"; //$NON-NLS-1$
	public static final String REMOVECONSTANT = "removeconstant"; //$NON-NLS-1$
	public static final String NEWVALUE = "newvalue"; //$NON-NLS-1$
	public static final String ADDCALCULATION = "addcalculation"; //$NON-NLS-1$
	public static final String CHANGECALCULATION = "changecalculation"; //$NON-NLS-1$
	public static final String REMOVECALCULATION = "removecalculation"; //$NON-NLS-1$
	public static final String ADDSCRIPT = "addscript"; //$NON-NLS-1$
	public static final String CHANGESCRIPT = "changescript"; //$NON-NLS-1$
	public static final String NEWSCRIPT = "newscript"; //$NON-NLS-1$
	public static final String ADDRELATION = "addrelation"; //$NON-NLS-1$
	public static final String CHANGERELATION = "changerelation"; //$NON-NLS-1$
	public static final String REMOVERELATION = "removerelation"; //$NON-NLS-1$
	public static final String ADDRESTSET = "addrestset"; //$NON-NLS-1$
	public static final String CHANGERESTSET = "changerestset"; //$NON-NLS-1$
	public static final String REMOVERESTSET = "removerestset"; //$NON-NLS-1$
	public static final String ADDRESTRICTION = "addrestriction"; //$NON-NLS-1$
	public static final String REMOVERESTRICTION = "removerestriction"; //$NON-NLS-1$
	public static final String SETRESTRICTION = "setrestriction"; //$NON-NLS-1$
	public static final String SETCONSTRAINT = "setconstraint"; //$NON-NLS-1$

	private static final String ATTR_MID = "mid"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_BEFORE = "before"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_CONSTRAINT = "constraint"; //$NON-NLS-1$

	private static final String NS = ModelConstants.MODEL_NAMESPACE;
	private static final String PREFIX = "cm:"; //$NON-NLS-1$

	/**
	 * Creates a new, empty, namespace-aware document.
	 */
	public static Document createDocument() {
		try {
			DocumentEx doc = new DocumentEx();
			doc.create();
			return doc.getDoc();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates an element that is the root of a new document.
	 */
	public static Node createNewNode(String name) {
		Document doc = createDocument();
		Element node = doc.createElement(name);
		doc.appendChild(node);
		return node;
	}

	/**
	 * Creates a success reply {@code <result/>} (root of a new document) holding a copy of the
	 * content, if any.
	 */
	public static Node createCoreResult(Node content) {
		Node result = createNewNode("result"); //$NON-NLS-1$
		if (content != null) {
			result.appendChild(result.getOwnerDocument().importNode(content, true));
		}
		return result;
	}

	// ------------------------------------------------------------------ commands

	private static Element createCommand(Document doc, String name) {
		return doc.createElement(name);
	}

	private static void setID(Element node, String attr, ID id) {
		if (id != null) {
			node.setAttribute(attr, id.toString());
		}
	}

	private static Element createCommand(Document doc, String name, String text) {
		Element node = createCommand(doc, name);
		if (text != null) {
			node.appendChild(doc.createTextNode(text));
		}
		return node;
	}

	/**
	 * Creates a command list for the model (not attached to the document).
	 */
	public static Node createCmdList(Document doc, ID mid) {
		Element node = createCommand(doc, CMDLIST);
		setID(node, ATTR_MID, mid);
		return node;
	}

	/**
	 * Creates a command list for the model as root of a document of its own.
	 */
	public static Node createCmdList(ID mid) {
		Document doc = createDocument();
		Node node = createCmdList(doc, mid);
		doc.appendChild(node);
		return node;
	}

	/**
	 * Creates a command list that undoes the last count changes of the model.
	 */
	public static Node createUndoMsg(Document doc, ID mid, int count) {
		Node cmdlist = createCmdList(doc, mid);
		Element undo = createCommand(doc, UNDO);
		setID(undo, ATTR_MID, mid);
		undo.setAttribute("count", Integer.toString(count)); //$NON-NLS-1$
		cmdlist.appendChild(undo);
		return cmdlist;
	}

	public static Node createAddElementMsg(Document doc, ID mid) {
		return createAddElementMsg(doc, mid, null, null);
	}

	/**
	 * Creates an add-element command; the element payload is appended by the caller.
	 * @param parent the element the new one becomes a child of, may be {@code null}
	 * @param vartype the variation type of the children relation to the parent, may be {@code null}
	 */
	public static Node createAddElementMsg(Document doc, ID mid, ID parent, String vartype) {
		Element node = createCommand(doc, ADDELEMENT);
		setID(node, ATTR_MID, mid);
		setID(node, "parent", parent); //$NON-NLS-1$
		if (vartype != null) {
			node.setAttribute("vartype", vartype); //$NON-NLS-1$
		}
		return node;
	}

	public static Node createRemoveElementMsg(Document doc, IPVElement element) {
		return createElementCommand(doc, REMOVEELEMENT, element);
	}

	/**
	 * Creates a change-element command for the element (model ID and element ID); the changes are
	 * appended as children. A {@code null} element gives a command without IDs.
	 */
	public static Node createChangeElementMsg(Document doc, IPVElement element) {
		return createElementCommand(doc, CHANGEELEMENT, element);
	}

	private static Node createElementCommand(Document doc, String name, IPVElement element) {
		Element node = createCommand(doc, name);
		if (element != null) {
			if (element.getModelContainer() != null) {
				setID(node, ATTR_MID, element.getModelContainer().getID());
			}
			setID(node, ATTR_ID, element.getID());
		}
		return node;
	}

	public static Node createNewNameMsg(Document doc, String name) {
		return createCommand(doc, NEWNAME, name);
	}

	public static Node createNewTypeMsg(Document doc, String type) {
		return createCommand(doc, NEWTYPE, type);
	}

	public static Node createAddPropertyMsg(Document doc) {
		return createCommand(doc, ADDPROPERTY);
	}

	public static Node createChangePropertyMsg(Document doc, ID id) {
		return createIDCommand(doc, CHANGEPROPERTY, id);
	}

	public static Node createRemovePropertyMsg(Document doc, ID id) {
		return createIDCommand(doc, REMOVEPROPERTY, id);
	}

	private static Node createIDCommand(Document doc, String name, ID id) {
		Element node = createCommand(doc, name);
		setID(node, ATTR_ID, id);
		return node;
	}

	private static Node createAddCommand(Document doc, String name, ID before) {
		Element node = createCommand(doc, name);
		setID(node, ATTR_BEFORE, before);
		return node;
	}

	/**
	 * @param before the constant the new one is inserted before; {@code null} appends
	 */
	public static Node createAddConstantMsg(Document doc, ID before) {
		return createAddCommand(doc, ADDCONSTANT, before);
	}

	public static Node createChangeConstantMsg(Document doc, ID id) {
		return createIDCommand(doc, CHANGECONSTANT, id);
	}

	public static Node createRemoveConstantMsg(Document doc, ID id) {
		return createIDCommand(doc, REMOVECONSTANT, id);
	}

	/**
	 * @param before the calculation the new one is inserted before; {@code null} appends
	 */
	public static Node createAddCalculationMsg(Document doc, ID before) {
		return createAddCommand(doc, ADDCALCULATION, before);
	}

	public static Node createChangeCalculationMsg(Document doc, ID id) {
		return createIDCommand(doc, CHANGECALCULATION, id);
	}

	public static Node createRemoveCalculationMsg(Document doc, ID id) {
		return createIDCommand(doc, REMOVECALCULATION, id);
	}

	public static Node createAddScriptMsg(Document doc) {
		return createCommand(doc, ADDSCRIPT);
	}

	public static Node createChangeScriptMsg(Document doc, ID id) {
		return createIDCommand(doc, CHANGESCRIPT, id);
	}

	public static Node createNewValueMsg(Document doc, String value) {
		return createCommand(doc, NEWVALUE, value);
	}

	public static Node createNewScriptMsg(Document doc, String script) {
		return createCommand(doc, NEWSCRIPT, script);
	}

	public static Node createAddRelationMsg(Document doc, String klass) {
		Element node = createCommand(doc, ADDRELATION);
		node.setAttribute(ATTR_CLASS, klass);
		return node;
	}

	public static Node createChangeRelationMsg(Document doc, String klass, ID id) {
		Element node = (Element)createIDCommand(doc, CHANGERELATION, id);
		node.setAttribute(ATTR_CLASS, klass);
		return node;
	}

	public static Node createRemoveRelationMsg(Document doc, String klass, ID id) {
		Element node = (Element)createIDCommand(doc, REMOVERELATION, id);
		node.setAttribute(ATTR_CLASS, klass);
		return node;
	}

	private static Node createSetCommand(Document doc, String name, ID mid, ID id, boolean constraint) {
		Element node = createCommand(doc, name);
		setID(node, ATTR_MID, mid);
		setID(node, ATTR_ID, id);
		if (constraint) {
			node.setAttribute(ATTR_CONSTRAINT, "true"); //$NON-NLS-1$
		}
		return node;
	}

	public static Node createAddRestrictionSetMsg(Document doc, ID mid) {
		return createSetCommand(doc, ADDRESTSET, mid, null, false);
	}

	public static Node createAddConstraintSetMsg(Document doc, ID mid) {
		return createSetCommand(doc, ADDRESTSET, mid, null, true);
	}

	public static Node createChangeRestrictionSetMsg(Document doc, ID setId, ID mid) {
		return createSetCommand(doc, CHANGERESTSET, mid, setId, false);
	}

	public static Node createChangeConstraintSetMsg(Document doc, ID setId, ID mid) {
		return createSetCommand(doc, CHANGERESTSET, mid, setId, true);
	}

	public static Node createRemoveRestrictionSetMsg(Document doc, ID setId, ID mid) {
		return createSetCommand(doc, REMOVERESTSET, mid, setId, false);
	}

	/**
	 * @param before the restriction the new one is inserted before; {@code null} appends
	 */
	public static Node createAddRestrictionMsg(Document doc, ID before) {
		return createAddCommand(doc, ADDRESTRICTION, before);
	}

	/**
	 * @param before the constraint the new one is inserted before; {@code null} appends
	 */
	public static Node createAddConstraintMsg(Document doc, ID before) {
		return createAddCommand(doc, ADDRESTRICTION, before);
	}

	public static Node createRemoveRestrictionMsg(Document doc, ID id) {
		return createIDCommand(doc, REMOVERESTRICTION, id);
	}

	/**
	 * Sets the restriction set of the changed object; {@code null} removes it.
	 */
	public static Node createSetRestrictionMsg(Document doc, ID rsid) {
		return createIDCommand(doc, SETRESTRICTION, rsid);
	}

	/**
	 * Sets the constraint set of the changed element; {@code null} removes it.
	 */
	public static Node createSetConstraintMsg(Document doc, ID rsid) {
		return createIDCommand(doc, SETCONSTRAINT, rsid);
	}

	// ------------------------------------------------------------------ model payload

	private static Element createPayload(Document doc, String name, ID id) {
		Element node = doc.createElementNS(NS, PREFIX + name);
		setPayloadAttribute(node, "id", id); //$NON-NLS-1$
		return node;
	}

	private static void setPayloadAttribute(Element node, String name, String value) {
		if (value != null) {
			NodeEx.setAttribute(node, name, value);
		}
	}

	private static void setPayloadAttribute(Element node, String name, ID value) {
		setPayloadAttribute(node, name, (value != null) ? value.toString() : null);
	}

	private static void setPayloadContent(Element node, String content) {
		if (content != null) {
			node.appendChild(node.getOwnerDocument().createTextNode(content));
		}
	}

	/**
	 * Creates a {@code cm:element}; {@code null} values are left out.
	 */
	public static Node createElement(Document doc, ID id, String name, String klass, String type, ID restriction) {
		Element node = createPayload(doc, "element", id); //$NON-NLS-1$
		setPayloadAttribute(node, "name", name); //$NON-NLS-1$
		setPayloadAttribute(node, "class", klass); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadAttribute(node, "restriction", restriction); //$NON-NLS-1$
		return node;
	}

	/**
	 * Creates a {@code cm:relations} of the class with a new ID.
	 */
	public static Node createRelationsNode(Document doc, String klass) {
		Element node = createPayload(doc, "relations", new ID()); //$NON-NLS-1$
		setPayloadAttribute(node, "class", klass); //$NON-NLS-1$
		return node;
	}

	/**
	 * Creates a {@code cm:relation}; {@code null} values are left out.
	 */
	public static Node createRelation(Document doc, ID id, String type, ID restriction, String range) {
		Element node = createPayload(doc, "relation", id); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadAttribute(node, "restriction", restriction); //$NON-NLS-1$
		setPayloadAttribute(node, "range", range); //$NON-NLS-1$
		return node;
	}

	/**
	 * Creates a {@code cm:target} with the target text, e.g. "MID/EID".
	 */
	public static Node createTarget(Document doc, ID id, String content) {
		Element node = createPayload(doc, "target", id); //$NON-NLS-1$
		setPayloadContent(node, content);
		return node;
	}

	public static Node createPropertiesNode(Document doc) {
		return doc.createElementNS(NS, PREFIX + "properties"); //$NON-NLS-1$
	}

	/**
	 * Creates a {@code cm:property}; {@code null} values are left out, inheritable only when
	 * {@code true}.
	 */
	public static Node createProperty(Document doc, ID id, String name, String type, Boolean invisible,
			ID restriction, boolean inheritable, String container) {
		Element node = createPayload(doc, "property", id); //$NON-NLS-1$
		setPayloadAttribute(node, "name", name); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadAttribute(node, "invisible", (invisible != null) ? invisible.toString() : null); //$NON-NLS-1$
		setPayloadAttribute(node, "restriction", restriction); //$NON-NLS-1$
		if (inheritable) {
			setPayloadAttribute(node, "inheritable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setPayloadAttribute(node, "container", container); //$NON-NLS-1$
		return node;
	}

	/**
	 * Creates a {@code cm:constant} holding the value; {@code null} values are left out.
	 */
	public static Node createConstant(Document doc, ID id, String type, String value, ID restriction) {
		Element node = createPayload(doc, "constant", id); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadAttribute(node, "restriction", restriction); //$NON-NLS-1$
		setPayloadContent(node, value);
		return node;
	}

	/**
	 * Creates a {@code cm:calculate}; the scripts are appended by the caller.
	 */
	public static Node createCalculation(Document doc, ID id, String type, ID restriction) {
		Element node = createPayload(doc, "calculate", id); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadAttribute(node, "restriction", restriction); //$NON-NLS-1$
		return node;
	}

	/**
	 * Creates a {@code cm:script} holding the code.
	 */
	public static Node createScript(Document doc, ID id, String language, String type, String content) {
		Element node = createPayload(doc, "script", id); //$NON-NLS-1$
		setPayloadAttribute(node, "language", language); //$NON-NLS-1$
		setPayloadAttribute(node, "type", type); //$NON-NLS-1$
		setPayloadContent(node, content);
		return node;
	}

	/**
	 * Creates an empty restriction set {@code cm:restset}.
	 */
	public static Node createRestrictionSet(Document doc, ID id) {
		return createPayload(doc, "restset", id); //$NON-NLS-1$
	}

	/**
	 * Creates an empty constraint set ({@code cm:restset} with {@code cm:constraint="true"}).
	 */
	public static Node createConstraintSet(Document doc, ID id) {
		Element node = createPayload(doc, "restset", id); //$NON-NLS-1$
		setPayloadAttribute(node, "constraint", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return node;
	}
}
