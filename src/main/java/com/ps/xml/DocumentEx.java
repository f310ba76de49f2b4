package com.ps.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A whole DOM document: parsed namespace-aware through JAXP, created empty, or wrapped, and saved
 * as UTF-8 XML.
 */
public class DocumentEx {

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	/** Made on first use by newBuilder. */
	private static DocumentBuilderFactory m_Factory = null;

	private Document m_Doc = null;

	/**
	 * No document yet; call create() or load().
	 */
	public DocumentEx() {
	}

	public DocumentEx(Document doc) {
		m_Doc = doc;
	}

	public DocumentEx(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		load(in);
	}

	public DocumentEx(InputSource in) throws ParserConfigurationException, SAXException, IOException {
		m_Doc = newBuilder().parse(in);
	}

	/**
	 * Parses the given XML text.
	 */
	public DocumentEx(String xml) throws ParserConfigurationException, SAXException, IOException {
		this(new InputSource(new StringReader(xml)));
	}

	/**
	 * Replaces the document with a new empty one.
	 */
	public void create() throws ParserConfigurationException {
		m_Doc = newBuilder().newDocument();
	}

	public void load(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		m_Doc = newBuilder().parse(in);
	}

	public Document getDoc() {
		return m_Doc;
	}

	public boolean isValid() {
		return m_Doc != null;
	}

	/**
	 * The document element, or null.
	 */
	public Node getRootNode() {
		return (m_Doc != null) ? m_Doc.getDocumentElement() : null;
	}

	/**
	 * Makes a node owned by this document its document element, replacing any previous one.
	 */
	public void setRootNode(Node root) {
		Node old = m_Doc.getDocumentElement();
		if (old != null)
			m_Doc.replaceChild(root, old);
		else
			m_Doc.appendChild(root);
	}

	/**
	 * Creates an element of this document without attaching it.
	 */
	public Node createNode(String name) {
		return m_Doc.createElement(name);
	}

	public void save(OutputStream out) throws IOException {
		try {
			write(m_Doc, new StreamResult(out), true);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
		out.flush();
	}

	/**
	 * Appends the XML text of the document to the buffer.
	 */
	public void save(StringBuffer buffer) {
		StringWriter out = new StringWriter();
		try {
			write(m_Doc, new StreamResult(out), true);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		buffer.append(out.toString());
	}

	/**
	 * Serialises node as UTF-8 XML, with an XML declaration when declaration is set.
	 */
	static void write(Node node, StreamResult result, boolean declaration) throws TransformerException {
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.ENCODING, ENCODING);
		tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		tf.transform(new DOMSource(node), result);
	}

	/**
	 * The factory is looked up once; a factory is not thread-safe, so builders are made under
	 * the class lock.
	 */
	private static synchronized DocumentBuilder newBuilder() throws ParserConfigurationException {
		if (m_Factory == null) {
			m_Factory = DocumentBuilderFactory.newInstance();
			m_Factory.setNamespaceAware(true);
		}
		return m_Factory.newDocumentBuilder();
	}
}
