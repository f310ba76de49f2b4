package com.ps.consul.eclipse.core.project;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An entry of a module configuration file: a single module configuration (ModuleConfig) or a
 * list of entries (ModuleConfigList, a meta item).
 */
public interface IModuleConfigurationItem {

	/**
	 * The name of the entry; it also serves as its ID.
	 */
	public String getName();

	/**
	 * Finds the entry with the given name among the children, searching nested lists too, or null.
	 */
	public IModuleConfigurationItem getItem(String name);

	/**
	 * Writes this entry as a new node of the document; the node is not appended.
	 */
	public Node toXML(Document doc);

	/**
	 * Reads the node into this entry; false if it is not a node this entry understands.
	 */
	public boolean fromXML(Node node);

	/**
	 * True for an entry that only groups other entries.
	 */
	public boolean isMetaItem();

	/**
	 * A deep copy with the same parent.
	 */
	public IModuleConfigurationItem copy();
}
