package com.ps.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.ModelConstants;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Identity, DOM access and date texts that model XML and the core messages rest on.
 */
public class XmlRulesTest {

	private static final String NS = ModelConstants.MODEL_NAMESPACE;

	@Test
	public void idsCompareByTextAndNewOnesAreUniqueAndSeparatorFree() {
		ID id = new ID("abc"); //$NON-NLS-1$
		// getID() builds a new ID on every call, and callers compare IDs with Strings.
		assertEquals(new ID("abc"), id); //$NON-NLS-1$
		assertEquals(new ID("abc").hashCode(), id.hashCode()); //$NON-NLS-1$
		assertTrue(id.equals("abc")); //$NON-NLS-1$
		assertFalse(id.equals("abd")); //$NON-NLS-1$
		assertEquals("", ID.EMPTY.toString()); //$NON-NLS-1$
		assertEquals(ID.EMPTY, new ID(null));

		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			String s = new ID().toString();
			assertTrue(s, s.matches("[A-Za-z_][A-Za-z0-9_]*")); //$NON-NLS-1$
			assertTrue(s, seen.add(s));
		}
	}

	@Test
	public void domLookupsIgnorePrefixesAndMissingAttributesReadEmpty() throws Exception {
		// Written the way toXML writes a model, saved and parsed again.
		DocumentEx doc = new DocumentEx();
		doc.create();
		Node root = NodeEx.createNode(doc.getDoc(), "consulmodel", NS, "cm"); //$NON-NLS-1$ //$NON-NLS-2$
		doc.setRootNode(root);
		NodeEx.setAttribute(root, "id", "m1"); //$NON-NLS-1$ //$NON-NLS-2$
		Node elems = NodeEx.createChildNode(root, "elements", NS, "cm"); //$NON-NLS-1$ //$NON-NLS-2$
		NodeEx.setContent(NodeEx.createChildNode(elems, "element", NS, "cm"), "a<b"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuffer xml = new StringBuffer();
		doc.save(xml);

		Node read = new DocumentEx(xml.toString()).getRootNode();
		assertEquals("consulmodel", NodeEx.getName(read)); //$NON-NLS-1$
		assertEquals("m1", NodeEx.getAttribute(read, "id")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", NodeEx.getAttribute(read, "version")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(NodeEx.hasAttribute(read, "version")); //$NON-NLS-1$
		// Default depth is one level; deeper needs a depth.
		assertNull(NodeEx.find(read, "element")); //$NON-NLS-1$
		Node elem = NodeEx.find(read, "element", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
		assertEquals("a<b", NodeEx.getContent(elem)); //$NON-NLS-1$
		assertEquals(1, new NodeEx(read).findEx("elements").findAll("element").size()); //$NON-NLS-1$ //$NON-NLS-2$
		NodeEx missing = new NodeEx(read).findEx("head"); //$NON-NLS-1$
		assertFalse(missing.isValid());
		assertEquals("", missing.getContent()); //$NON-NLS-1$

		// toXMLString writes prefixed attributes; fromXML reads them by local name.
		Node hand = NodeEx.fromString("<cm:element xmlns:cm=\"" + NS + "\" cm:id=\"e1\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("e1", NodeEx.getAttribute(hand, "id")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void dateTextsRoundTripInBothFormsAndSortInTimeOrder() throws Exception {
		Date t = new Date(1800000000123L);
		assertEquals(1800000000000L, XMLDateFormat.parseDateTime(XMLDateFormat.formatDateTime(t)).getTime());
		assertEquals(t, XMLDateFormat.parseDateTime(XMLDateFormat.formatDateTimeWithMilli(t)));
		assertEquals(1800000000000L, XMLDateFormat.parseDateTime("2027-01-15T09:00:00+01:00").getTime()); //$NON-NLS-1$

		// Licence expiry is checked by comparing texts.
		String earlier = XMLDateFormat.formatDateTime(new Date(1000000000000L));
		String later = XMLDateFormat.formatDateTime(new Date(1800000000000L));
		assertTrue(earlier.compareTo(later) < 0);
		assertTrue(XMLDateFormat.formatDateTimeWithMilli(t)
			.compareTo(XMLDateFormat.formatDateTimeWithMilli(new Date(t.getTime() + 1))) < 0);
	}
}
