package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base of the module configuration entries: the parent link, the child entries and the "name"
 * attribute shared by all entry nodes.
 */
public abstract class ModuleConfigurationItem implements IModuleConfigurationItem {

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	private final IModuleConfigurationItem m_Parent;

	private final List<IModuleConfigurationItem> m_Items = new ArrayList<IModuleConfigurationItem>();

	private String m_Name = null;

	/**
	 * @param parent the list holding this entry, may be null
	 */
	public ModuleConfigurationItem(IModuleConfigurationItem parent) {
		m_Parent = parent;
	}

	public String getName() {
		return m_Name;
	}

	public IModuleConfigurationItem getParent() {
		return m_Parent;
	}

	public List<IModuleConfigurationItem> getChildItems() {
		return m_Items;
	}

	public void addItem(IModuleConfigurationItem item) {
		m_Items.add(item);
	}

	/**
	 * Children are searched in order; a nested list is searched before the next child, so the
	 * first match in document order wins.
	 */
	public IModuleConfigurationItem getItem(String name) {
		for (IModuleConfigurationItem item : m_Items) {
			if (name != null && name.equals(item.getName())) {
				return item;
			}
			if (item.isMetaItem()) {
				IModuleConfigurationItem found = item.getItem(name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the attributes common to all entries. A missing name leaves null.
	 */
	protected void refresh(Node node) {
		m_Name = NodeEx.hasAttribute(node, ATTR_NAME) ? NodeEx.getAttribute(node, ATTR_NAME) : null;
	}

	/**
	 * Writes the attributes common to all entries; an unset name is not written.
	 */
	protected void apply(Node node) {
		if (m_Name != null) {
			NodeEx.setAttribute(node, ATTR_NAME, m_Name);
		}
	}

	public abstract Node toXML(Document doc);

	public abstract boolean fromXML(Node node);

	public abstract boolean isMetaItem();

	public abstract IModuleConfigurationItem copy();
}
