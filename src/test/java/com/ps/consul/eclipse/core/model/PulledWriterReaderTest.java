package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes models with PulledWriter and reads models and fragments with PulledReader.
 */
public class PulledWriterReaderTest {

	private static final String NS = " xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\""; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" //$NON-NLS-1$
		+ "<cm:consulmodel" + NS + " cm:id=\"m1\" cm:version=\"1.5\" cm:type=\"ps:fm\">" //$NON-NLS-1$ //$NON-NLS-2$
		+ "<cm:head><cm:desc><cm:mimedesc cm:id=\"d1\" cm:mimetype=\"text/plain\">Demo</cm:mimedesc></cm:desc></cm:head>" //$NON-NLS-1$
		+ "<cm:elements cm:rootid=\"e1\">" //$NON-NLS-1$
		+ "<cm:element cm:id=\"e1\" cm:name=\"Car\" cm:type=\"ps:feature\" cm:class=\"ps:feature\">" //$NON-NLS-1$
		+ "<cm:relations cm:id=\"rl1\" cm:class=\"ps:children\"><cm:relation cm:id=\"r2\" cm:type=\"ps:optional\">" //$NON-NLS-1$
		+ "<cm:target cm:id=\"t1\">./e2</cm:target></cm:relation></cm:relations>" //$NON-NLS-1$
		+ "<cm:vname><cm:mimedesc cm:id=\"v1\" cm:mimetype=\"text/plain\">My Car</cm:mimedesc></cm:vname>" //$NON-NLS-1$
		+ "</cm:element>" //$NON-NLS-1$
		+ "<cm:element cm:id=\"e2\" cm:name=\"Radio\" cm:type=\"ps:feature\" cm:class=\"ps:feature\">" //$NON-NLS-1$
		+ "<cm:relations cm:id=\"rl2\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r3\" cm:type=\"ps:parent\">" //$NON-NLS-1$
		+ "<cm:target cm:id=\"t2\">./e1</cm:target></cm:relation></cm:relations>" //$NON-NLS-1$
		+ "<cm:properties><cm:property cm:id=\"p2\" cm:name=\"watts\" cm:type=\"ps:integer\">" //$NON-NLS-1$
		+ "<cm:constant cm:id=\"c2\" cm:type=\"ps:integer\">40</cm:constant></cm:property></cm:properties>" //$NON-NLS-1$
		+ "<cm:desc><cm:mimedesc cm:id=\"d2\" cm:mimetype=\"text/plain\">A radio</cm:mimedesc></cm:desc>" //$NON-NLS-1$
		+ "</cm:element></cm:elements></cm:consulmodel>"; //$NON-NLS-1$

	private static IPVModel read(byte[] xml) throws Exception {
		return new PulledReader(new ByteArrayInputStream(xml)).readModel();
	}

	private static IPVIdentifiable readFragment(String xml) throws Exception {
		return new PulledReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(); //$NON-NLS-1$
	}

	/**
	 * A model written by PulledWriter reads back with the same content.
	 */
	@Test
	public void writtenModelReadsBack() throws Exception {
		IPVModel model = read(MODEL.getBytes("UTF-8")); //$NON-NLS-1$
		assertNotNull(model);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new PulledWriter(out).write(model));

		IPVModel copy = read(out.toByteArray());
		assertNotNull(copy);
		assertEquals("ps:fm", copy.getType()); //$NON-NLS-1$
		IPVElement radio = copy.getElementWithID(new ID("e2")); //$NON-NLS-1$
		assertEquals("Radio", radio.getName()); //$NON-NLS-1$
		assertEquals("40", radio.getPropertyWithName("watts").getFirstConstant().getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("e1", radio.getParentID().toString()); //$NON-NLS-1$
		assertEquals("My Car", copy.getElementWithID(new ID("e1")).getVName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A child of the model in another namespace is skipped, and the elements after it are read.
	 */
	@Test
	public void foreignChildOfTheModelIsSkipped() throws Exception {
		IPVModel model = read(MODEL.replace("<cm:elements", "<x:extra xmlns:x=\"urn:x\"/><cm:elements").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("Radio", model.getElementWithID(new ID("e2")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * toXMLString keeps text that is not ASCII in the encoding it is asked for.
	 */
	@Test
	public void toXMLStringKeepsTextInAnyEncoding() throws Exception {
		IPVModel model = read(MODEL.replace("\"Radio\"", "\"Gr\u00f6\u00dfe\"").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String encoding = Charset.defaultCharset().equals(StandardCharsets.UTF_8) ? "ISO-8859-1" : "UTF-8"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer xml = new StringBuffer();
		((ConsulModel) model).toXMLString(xml, encoding);
		assertTrue(xml.toString(), xml.toString().contains("cm:name=\"Gr\u00f6\u00dfe\"")); //$NON-NLS-1$
	}

	/**
	 * A vname fragment becomes a VName, a mimedesc fragment a Desc.
	 */
	@Test
	public void fragmentsOfVNameAndMimeDesc() throws Exception {
		IPVIdentifiable vname = readFragment("<cm:vname" + NS //$NON-NLS-1$
			+ " cm:id=\"v1\" cm:mimetype=\"text/plain\">Car</cm:vname>"); //$NON-NLS-1$
		assertTrue(vname instanceof VName);
		assertEquals("Car", ((VName) vname).getContent()); //$NON-NLS-1$

		IPVIdentifiable desc = readFragment("<cm:mimedesc" + NS //$NON-NLS-1$
			+ " cm:id=\"d1\" cm:mimetype=\"text/html\">&lt;b&gt;x&lt;/b&gt;</cm:mimedesc>"); //$NON-NLS-1$
		assertTrue(desc instanceof Desc);
		assertEquals("text/html", ((Desc) desc).getMimeType()); //$NON-NLS-1$
	}

	/**
	 * The DOM nodes an element builds, down to targets, constants and descriptions, are in the
	 * model namespace.
	 */
	@Test
	public void domNodesInModelNamespace() throws Exception {
		IPVModel model = read(MODEL.getBytes("UTF-8")); //$NON-NLS-1$
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		model.getElementWithID(new ID("e2")).toXML(doc); //$NON-NLS-1$

		Set<String> names = new HashSet<String>();
		NodeList nodes = doc.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			assertEquals(node.getNodeName(), ModelConstants.MODEL_NAMESPACE, node.getNamespaceURI());
			names.add(node.getLocalName());
		}
		assertTrue(names.toString(), names.contains("target") && names.contains("constant") //$NON-NLS-1$ //$NON-NLS-2$
			&& names.contains("mimedesc")); //$NON-NLS-1$
	}

	/**
	 * A model written through its DOM writer (toXML) reads back with the same ids, names and types.
	 */
	@Test
	public void domWrittenModelReadsBack() throws Exception {
		IPVModel model = TestModels.readCar();
		DocumentEx doc = new DocumentEx();
		doc.create();
		model.toXML(doc.getDoc());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		IPVModel copy = read(out.toByteArray());
		assertEquals(new ID("m1"), copy.getID()); //$NON-NLS-1$
		assertEquals("Car", copy.getName()); //$NON-NLS-1$
		assertEquals("ps:fm", copy.getType()); //$NON-NLS-1$
		assertEquals(((ConsulModel) model).getElementList().size(), ((ConsulModel) copy).getElementList().size());
		IPVElement radio = copy.getElementWithID(new ID("e2")); //$NON-NLS-1$
		assertEquals("Radio", radio.getName()); //$NON-NLS-1$
		assertEquals("ps:feature", radio.getType()); //$NON-NLS-1$
		assertEquals("watts", radio.getPropertyWithName("watts").getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
