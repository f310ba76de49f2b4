package com.ps.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wrapper around a DOM node plus static DOM helpers. Element names are compared without their
 * namespace prefix. A missing attribute or content reads as "", and no method throws a checked
 * exception.
 */
public class NodeEx {

	/** Depth for find that searches the whole subtree. */
	public static final int INDEFINITE_RECURSION = -1;

	private static final String ID_ATTR = "id"; //$NON-NLS-1$

	private Node m_Node = null;

	public NodeEx() {
	}

	/**
	 * The node may be null; isValid() then returns false.
	 */
	public NodeEx(Node node) {
		m_Node = node;
	}

	public Node getNode() {
		return m_Node;
	}

	public void setNode(Node node) {
		m_Node = node;
	}

	public boolean isValid() {
		return m_Node != null;
	}

	public String getName() {
		return getName(m_Node);
	}

	public String getAttribute(String name) {
		return getAttribute(m_Node, name);
	}

	public boolean hasAttribute(String name) {
		return hasAttribute(m_Node, name);
	}

	public void setAttribute(String name, String value) {
		setAttribute(m_Node, name, value);
	}

	public void removeAttribute(String name) {
		if (m_Node instanceof Element)
			((Element)m_Node).removeAttribute(name);
	}

	public String getContent() {
		return getContent(m_Node);
	}

	public void setContent(String content) {
		setContent(m_Node, content);
	}

	public Node find(String name) {
		return find(m_Node, name);
	}

	public Node find(String name, int depth) {
		return find(m_Node, name, depth);
	}

	/**
	 * Never null; the result is invalid when nothing was found.
	 */
	public NodeEx findEx(String name) {
		return new NodeEx(find(m_Node, name));
	}

	public NodeEx findEx(String name, int depth) {
		return new NodeEx(find(m_Node, name, depth));
	}

	public Collection<Node> findAll(String name) {
		return findAll(m_Node, name);
	}

	public boolean hasID() {
		return hasAttribute(ID_ATTR);
	}

	public ID getID() {
		return new ID(getAttribute(ID_ATTR));
	}

	public void setID(ID id) {
		setAttribute(ID_ATTR, id.toString());
	}

	/**
	 * Node name without a namespace prefix, e.g. "head" for "cm:head" and "#text" for text nodes.
	 * A null node gives "".
	 */
	public static String getName(Node node) {
		if (node == null)
			return ""; //$NON-NLS-1$
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			int idx = name.lastIndexOf(':');
			if (idx >= 0)
				name = name.substring(idx + 1);
		}
		return name;
	}

	/**
	 * Value of the attribute with exactly this name. When there is none, a prefixed attribute with
	 * this local name is taken (so "id" also reads "cm:id"). Returns "" when absent.
	 */
	public static String getAttribute(Node node, String name) {
		if (!(node instanceof Element))
			return ""; //$NON-NLS-1$
		Attr attr = ((Element)node).getAttributeNode(name);
		if (attr != null)
			return attr.getValue();
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String qname = a.getNodeName();
			if (qname.indexOf(':') > 0 && !qname.startsWith("xmlns:") && name.equals(getName(a))) //$NON-NLS-1$
				return a.getNodeValue();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * True when the attribute exists under this name or, as getAttribute finds it, under a prefixed
	 * name with this local name (e.g. "type" for cm:type).
	 */
	public static boolean hasAttribute(Node node, String name) {
		if (!(node instanceof Element))
			return false;
		if (((Element)node).hasAttribute(name))
			return true;
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String qname = attrs.item(i).getNodeName();
			if (qname.indexOf(':') > 0 && !qname.startsWith("xmlns:") && name.equals(getName(attrs.item(i)))) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	/**
	 * Sets the attribute; on an element with a namespace and a prefix a plain name that is not
	 * already present as a plain attribute is set in that namespace under that prefix (e.g. "id" on
	 * cm:element gives cm:id).
	 */
	public static void setAttribute(Node node, String name, String value) {
		String ns = node.getNamespaceURI(), prefix = node.getPrefix();
		if (ns != null && prefix != null && name.indexOf(':') < 0 && !((Element)node).hasAttribute(name))
			((Element)node).setAttributeNS(ns, prefix + ":" + name, value); //$NON-NLS-1$
		else
			((Element)node).setAttribute(name, value);
	}

	/**
	 * Text content of the node and its descendants; "" for null.
	 */
	public static String getContent(Node node) {
		if (node == null)
			return ""; //$NON-NLS-1$
		String text = node.getTextContent();
		return (text != null) ? text : ""; //$NON-NLS-1$
	}

	/**
	 * Replaces all children with one text node.
	 */
	public static void setContent(Node node, String content) {
		while (node.getFirstChild() != null)
			node.removeChild(node.getFirstChild());
		if (content != null)
			node.appendChild(node.getOwnerDocument().createTextNode(content));
	}

	/**
	 * First child element with that name, or null.
	 */
	public static Node find(Node node, String name) {
		return find(node, name, 1);
	}

	/**
	 * First element with that name below node, in document order, at most depth levels down
	 * (1 = children only, INDEFINITE_RECURSION = any depth). The node itself never matches.
	 */
	public static Node find(Node node, String name, int depth) {
		if (node == null || depth == 0)
			return null;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (name.equals(getName(n)))
				return n;
			Node res = find(n, name, (depth > 0) ? depth - 1 : depth);
			if (res != null)
				return res;
		}
		return null;
	}

	/**
	 * All child elements with that name in document order; empty if none.
	 */
	public static Collection<Node> findAll(Node node, String name) {
		Collection<Node> res = new ArrayList<Node>();
		if (node != null) {
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(getName(n)))
					res.add(n);
			}
		}
		return res;
	}

	/**
	 * Creates an element of the parent's document and appends it to the parent.
	 */
	public static Node createChildNode(Node parent, String name) {
		Node child = getDocument(parent).createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Creates an element prefix:name in namespace nsURI and appends it to the parent.
	 */
	public static Node createChildNode(Node parent, String name, String nsURI, String prefix) {
		Node child = createNode(getDocument(parent), name, nsURI, prefix);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Creates an element without attaching it. A null nsURI gives a plain element.
	 */
	public static Node createNode(Document doc, String name, String nsURI, String prefix) {
		if (nsURI == null)
			return doc.createElement(name);
		String qname = (prefix != null && prefix.length() > 0) ? prefix + ":" + name : name; //$NON-NLS-1$
		return doc.createElementNS(nsURI, qname);
	}

	/**
	 * XML text of the node and its subtree, without an XML declaration for anything but a document.
	 */
	public static String toString(Node node) {
		StringWriter out = new StringWriter();
		try {
			DocumentEx.write(node, new StreamResult(out), node instanceof Document);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/**
	 * Parses XML text and returns its document element.
	 */
	public static Node fromString(String xml) {
		try {
			return new DocumentEx(xml).getRootNode();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Document getDocument(Node node) {
		return (node instanceof Document) ? (Document)node : node.getOwnerDocument();
	}
}
