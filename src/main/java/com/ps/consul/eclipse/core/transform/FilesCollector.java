/*
 * Walks the given models as a TreeVisitor. Under each element matching the configured class and
 * type, it collects a FileElement for every child of class ps:source and type ps:file, optionally
 * filtered by extension. Results accumulate in one list, so a second collect on the same instance
 * appends to the first.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TreeVisitor;

import java.util.ArrayList;
import java.util.List;

public class FilesCollector extends TreeVisitor {
	private List<FileElement> m_Files = new ArrayList<FileElement>();
	private String m_Class = null;
	private String m_Type = null;
	private String m_Extension = null;
	
	public FilesCollector(String klass,String type,String ext) {
		m_Class = klass;
		m_Type = type;
		// A non-empty ext is normalized to start with a dot, so "xml" and ".xml" both become
		// ".xml".
		if (ext != null)
			m_Extension = (ext.charAt(0) == '.') ? ext : new StringBuilder(".").append(ext).toString();
	}
	
	public List<FileElement> collect(IPVModel[] models) {
		for (IPVModel model : models)
			accept(model);
		return m_Files;
	}
	
	/**
	 * Returns 1 for a matched element and 0 otherwise. The extension test compares the destination
	 * file name case-insensitively, so "A.XML" passes ".xml".
	 */
	@Override
	public int show(IPVElement element) {
		if (isMatchedElement(element)) {
			for (IPVElement child : ModelLogic.getOrderedChildren(element)) {
				if (isFileElement(child)) {
					FileElement fe = new FileElement(child);
					
					if (m_Extension != null) {
						if (!fe.getDestinationPath().getName().toLowerCase().endsWith(m_Extension.toLowerCase()))
							continue;
					}
					m_Files.add(fe);
				}
			}
		} else {
			return 0;
		}
		return 1;
	}

	private boolean isMatchedElement(IPVElement element) {
		// m_Class and m_Type must be non-null here, since equals is called on them.
		if (m_Class.equals(element.getKlass()) &&
				m_Type.equals(element.getType())) {
			return true;
		}
		return false;
	}
	
	private boolean isFileElement(IPVElement element) {
		if (("ps:source".equals(element.getKlass())) &&
				("ps:file".equals(element.getType())))
			return true;
		return false;
	}
}
