package com.ps.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Element of a small XML/HTML tree with mixed content: text chunks and child tags are kept in
 * their order. The content of a child named PLAIN_XML is written verbatim, without the child's
 * own tag.
 */
public class Tag {

	/** Name of the pseudo tag whose content is raw XML. */
	public static final String PLAIN_XML = "com:ps:xml:TagReader:PlainXML"; //$NON-NLS-1$

	private String m_Name;
	private Map<String, String> m_Attributes = new LinkedHashMap<String, String>();
	/** Strings and Tags in document order. */
	private List<Object> m_Content = new ArrayList<Object>();

	public Tag(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	/**
	 * Creates a child with that name, appends and returns it.
	 */
	public Tag addChild(String name) {
		return addChild(new Tag(name));
	}

	public Tag addChild(Tag child) {
		m_Content.add(child);
		return child;
	}

	/**
	 * First direct child with that name, or null.
	 */
	public Tag getChild(String name) {
		for (Tag t : getChildren()) {
			if (name.equals(t.getName()))
				return t;
		}
		return null;
	}

	/**
	 * The child tags in order, without the text chunks.
	 */
	public List<Tag> getChildren() {
		List<Tag> res = new ArrayList<Tag>();
		for (Object o : m_Content) {
			if (o instanceof Tag)
				res.add((Tag)o);
		}
		return res;
	}

	/**
	 * Sets the attribute, replacing an earlier value.
	 */
	public void addAttribute(String name, String value) {
		m_Attributes.put(name, value);
	}

	/**
	 * @return the value, or null if absent
	 */
	public String getAttributeValue(String name) {
		return m_Attributes.get(name);
	}

	Map<String, String> getAttributes() {
		return m_Attributes;
	}

	/**
	 * Replaces all content, text and child tags, with the text.
	 */
	public void setContent(String text) {
		m_Content.clear();
		addContent(text);
	}

	/**
	 * Appends a text chunk after the current content; null adds nothing.
	 */
	public void addContent(String text) {
		if (text != null)
			m_Content.add(text);
	}

	List<Object> getContent() {
		return m_Content;
	}

	/**
	 * The text of this tag and all its descendants, concatenated in order.
	 */
	public String getAllContent() {
		StringBuilder sb = new StringBuilder();
		appendAllContent(sb);
		return sb.toString();
	}

	private void appendAllContent(StringBuilder sb) {
		for (Object o : m_Content) {
			if (o instanceof Tag)
				((Tag)o).appendAllContent(sb);
			else
				sb.append((String)o);
		}
	}

	/**
	 * Pre-order walk: visits this tag, and its children (as they are after the visit) when the
	 * visitor returns true.
	 */
	public void accept(TagVisitor visitor) {
		if (visitor.visit(this)) {
			for (Tag t : getChildren())
				t.accept(visitor);
		}
	}
}
