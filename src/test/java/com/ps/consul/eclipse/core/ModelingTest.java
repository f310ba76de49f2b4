package com.ps.consul.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build modelling commands (Modeling, ModelingCopy) that a core server can apply.
 */
public class ModelingTest {

	@Test
	public void changeElementCarriesModelIdAndPayload() throws Exception {
		IPVModel model = TestModels.readCar();
		IPVElement car = model.getElementWithID(new ID("e1")); //$NON-NLS-1$
		IPVElement radio = model.getElementWithID(new ID("e2")); //$NON-NLS-1$
		Document doc = Modeling.createDocument();

		// copy the property "watts" of Radio to Car
		Node cmdlist = ModelingCopy.createCopyPropertyMsg(doc, car, radio.getPropertyWithName("watts"), //$NON-NLS-1$
				new HashMap<ID, IPVRestSet>());

		assertEquals("cmdlist", cmdlist.getNodeName()); //$NON-NLS-1$
		assertEquals("m1", NodeEx.getAttribute(cmdlist, "mid")); //$NON-NLS-1$ //$NON-NLS-2$
		Node change = NodeEx.find(cmdlist, "changeelement"); //$NON-NLS-1$
		assertEquals("m1", NodeEx.getAttribute(change, "mid")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("e1", NodeEx.getAttribute(change, "id")); //$NON-NLS-1$ //$NON-NLS-2$
		Node prop = NodeEx.find(NodeEx.find(change, "addproperty"), "property"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(prop);
		assertEquals("watts", NodeEx.getAttribute(prop, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse("copy gets a new id", "p2".equals(NodeEx.getAttribute(prop, "id"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("40", NodeEx.getContent(NodeEx.find(prop, "constant")).trim()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void payloadIsInModelFormat() {
		Node cmdlist = Modeling.createCmdList(new ID("m1")); //$NON-NLS-1$
		Document doc = cmdlist.getOwnerDocument();
		assertSame(cmdlist, doc.getDocumentElement());

		Node add = Modeling.createAddElementMsg(doc, new ID("m1")); //$NON-NLS-1$
		cmdlist.appendChild(add);
		Node element = Modeling.createElement(doc, new ID("e9"), "Sel", "ps:selection", "ps:selected", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		add.appendChild(element);
		Node props = Modeling.createPropertiesNode(doc);
		element.appendChild(props);
		Node prop = Modeling.createProperty(doc, new ID("p9"), "ps:selector", "ps:string", Boolean.TRUE, null, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		props.appendChild(prop);
		prop.appendChild(Modeling.createConstant(doc, new ID("c9"), "ps:string", "ps:user", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// re-read from text: elements and attributes are in the model namespace with prefix cm
		Node read = NodeEx.fromString(NodeEx.toString(cmdlist));
		Element e = (Element)NodeEx.find(NodeEx.find(read, "addelement"), "element"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(ModelConstants.MODEL_NAMESPACE, e.getNamespaceURI());
		assertEquals("cm:element", e.getTagName()); //$NON-NLS-1$
		assertEquals("e9", e.getAttributeNS(ModelConstants.MODEL_NAMESPACE, "id")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ps:selection", e.getAttributeNS(ModelConstants.MODEL_NAMESPACE, "class")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(e.hasAttributeNS(ModelConstants.MODEL_NAMESPACE, "restriction")); //$NON-NLS-1$
		Element p = (Element)NodeEx.find(NodeEx.find(e, "properties"), "property"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", p.getAttributeNS(ModelConstants.MODEL_NAMESPACE, "invisible")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ps:user", NodeEx.getContent(NodeEx.find(p, "constant"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void undoAndUnsetCommands() {
		Document doc = Modeling.createDocument();
		Node undo = Modeling.createUndoMsg(doc, new ID("m1"), 3); //$NON-NLS-1$
		assertEquals("cmdlist", undo.getNodeName()); //$NON-NLS-1$
		assertEquals("3", NodeEx.getAttribute(NodeEx.find(undo, "undo"), "count")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Node unset = Modeling.createSetRestrictionMsg(doc, null);
		assertEquals("setrestriction", unset.getNodeName()); //$NON-NLS-1$
		assertFalse(NodeEx.hasAttribute(unset, "id")); //$NON-NLS-1$
		assertEquals("rs1", NodeEx.getAttribute(Modeling.createSetConstraintMsg(doc, new ID("rs1")), "id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Node result = Modeling.createCoreResult(null);
		assertEquals("result", result.getNodeName()); //$NON-NLS-1$
		assertTrue(!result.hasChildNodes());
		assertNull(Modeling.createChangeElementMsg(doc, null).getFirstChild());
	}

	@Test
	public void removingEveryMemberOfASetRemovesTheSet() throws Exception {
		IPVModel model = TestModels.read(TestModels.CAR.replace("</cm:restriction></cm:restset>", //$NON-NLS-1$
				"</cm:restriction><cm:restriction cm:id=\"r9\"><cm:script cm:id=\"s9\" cm:language=\"ps:pvscl\">Car</cm:script></cm:restriction></cm:restset>")); //$NON-NLS-1$
		List<IPVRestriction> members = model.getRestrictionSetWithID(new ID("rs1")).getRestrictionList(); //$NON-NLS-1$
		Node cmdlist = Modeling.createCmdList(model.getID());

		// no owners given: both restrictions go one by one, then the emptied set
		ModelingCopy.addRemoveObjectsMsg(cmdlist, model, members.toArray());

		Node remove = NodeEx.find(cmdlist, Modeling.REMOVERESTSET);
		assertNotNull(remove);
		assertEquals("rs1", NodeEx.getAttribute(remove, "id")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
