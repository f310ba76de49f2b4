/*
 * Groups module configurations into a tree whose children are ModuleConfig items or nested
 * ModuleConfigList items, stored under a "moduleconfigs" element. Static helpers parse XML text or
 * a file into its root node and write a node out to a file, creating any missing parent
 * directories. The node, string and file constructors parse first and then hand the node to
 * fromXML. copy round-trips through XML, just as ModuleConfig does.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ModuleConfigList extends ModuleConfigurationItem {

	public static final String NODE_NAME = "moduleconfigs";
	
	public ModuleConfigList() {
		super(null);
	}

	public ModuleConfigList(IModuleConfigurationItem parent) {
		super(parent);
	}

	public ModuleConfigList(Node moduleConfigList) {
		super(null);
		fromXML(moduleConfigList);
	}
	
	public ModuleConfigList(String moduleConfigListString) {
		super(null);
		Node node = fromString(moduleConfigListString);
		fromXML(node);
	}

	public ModuleConfigList(File moduleConfigListFile) throws IOException {
		super(null);
		Node node = ModuleConfigList.fromFile(moduleConfigListFile);
		fromXML(node);
	}

	public static ModuleConfigList load(Node xml) {
		ModuleConfigList result = new ModuleConfigList(xml);
		return result;
	}
	
	public static Node fromString(String content) {
		Node result = null;
		// Null or empty text returns null without parsing. Parse errors are logged and also give
		// null, which fromXML treats as an empty list.
		if(content != null && content.length() > 0) {
			try {
				DocumentEx docEx = new DocumentEx(content);
				result = docEx.getRootNode();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return result;
	}

	public static String toString(Node node) {
		Document doc = node.getOwnerDocument(); 
		Node tmp = doc.getDocumentElement();
		// A node that is not its document's root is deep-imported as the root of a new document,
		// so only that subtree is serialized.
		if(tmp != node) {
			// now we must create our Document and import the node:
			doc = Modeling.createDocument();
			node = doc.importNode(node, true);
			doc.appendChild(node);
		} 
		return NodeEx.toString(node);
	}	
	
	// returns the ID for a given name:
	public static String getIDForName(String name) {
		return name;
	}
	
	/**
	 * Recursion creates missing ancestors from the top down. For a/b/c.xml with nothing existing,
	 * a is created first and then b. A failed mkdir is not reported here but surfaces when the
	 * file is opened.
	 */
	private static void ensureCreate(File file) throws IOException {
		File parent = file.getParentFile();
		if(parent != null) {
			if(!parent.isDirectory()) {
				ensureCreate(parent);
				parent.mkdir();
			}
		}
	}
	
	public static void toFile(File file, Node xml) throws IOException {
		DocumentEx doc = new DocumentEx(Modeling.createDocument());
		// Importing into a fresh document leaves the caller's tree untouched and makes the node
		// the saved root.
		xml = doc.getDoc().importNode(xml, true);
		doc.setRootNode(xml);
		ensureCreate(file);
		try {
			// false opens the file for overwriting, not appending.
			FileOutputStream stream = new FileOutputStream(file, false);
			try {
				doc.save(stream);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// IO and runtime exceptions propagate. Any other checked exception from saving is only
			// logged, so the caller sees success.
			Logger.log(e);
		}
	}
	
	public static Node fromFile(File file) throws IOException {
		DocumentEx doc = null;
		Node result = null;
		try {
			FileInputStream stream = new FileInputStream(file);
			try {
				doc = new DocumentEx(new InputSource(stream));
			} finally {
				// The stream is closed once parsing is done; the document is already in memory.
				stream.close();
			}
			result = doc.getRootNode();
		} catch (IOException e) {
			throw e;
		} catch (Exception pe) {
			if(pe instanceof RuntimeException) {
				throw (RuntimeException) pe;
			} else {
				// Checked parse errors are logged, and the method then returns null.
				Logger.log(pe);
			}
		}
		return result;
	}
	
	@Override
	public Node toXML(Document doc) {
		Node result = doc.createElement(NODE_NAME);
		this.apply(result);
		List<IModuleConfigurationItem> items = this.getChildItems();
		for(Iterator<IModuleConfigurationItem> idx = items.iterator(); idx.hasNext(); ) {
			IModuleConfigurationItem item = idx.next();
			Node mc = item.toXML(doc);
			result.appendChild(mc);
		}
		return result;
	}

	@Override
	public boolean fromXML(Node moduleConfigs) {
		String name = moduleConfigs != null ? moduleConfigs.getNodeName() : null;
		boolean result = false;
		// Children are appended to any existing items, so calling this twice duplicates them.
		// Nested lists recurse, and unknown child elements are skipped. A null node (an empty or
		// unparsable text) leaves the list empty.
		if(NODE_NAME.equals(name)) {
			NodeList children = moduleConfigs.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node item = children.item(i);
				// Nested lists take this list as their parent and recurse.
				if(item.getNodeName().equals(ModuleConfigList.NODE_NAME)) {
					ModuleConfigList mcl = new ModuleConfigList(this);
					mcl.fromXML(item);
					this.addItem(mcl);
				} else if(item.getNodeName().equals(ModuleConfig.NODE_NAME)) {
					ModuleConfig mc = new ModuleConfig(this);
					mc.fromXML(item);
					this.addItem(mc);
				}
			}
			this.refresh(moduleConfigs); // gets attributes...
			result = true;
		} else if(ModuleConfig.NODE_NAME.equals(name)) {
			// A bare "moduleconfig" element is accepted and wrapped as the only child. That
			// child's parent is null, not this list.
			ModuleConfig mc = new ModuleConfig(null);			
			mc.fromXML(moduleConfigs);
			this.addItem(mc);
			result = true;
		}
		return result;
	}

	@Override
	public boolean isMetaItem() {
		return true;
	}
	
	@Override
	public IModuleConfigurationItem copy() {
		// The copy shares this list's parent and rebuilds every child from the XML.
		ModuleConfigList result = new ModuleConfigList(this.getParent());
		Document doc = Modeling.createDocument();
		result.fromXML(this.toXML(doc));
		return result;
	}	
}
