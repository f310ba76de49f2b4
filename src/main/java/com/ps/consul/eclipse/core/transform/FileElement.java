/*
 * Builds File paths from the properties of a model element. The source path prefers srcdir/srcfile
 * and falls back to dir/file, while the destination path uses only dir/file. The directory
 * defaults to "."; a relative directory is placed under an optional prefix.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;

import java.io.File;

// Wraps a file element of a model and resolves its source and destination paths
public class FileElement {
	public final static String FILE = "file";
	public final static String DIR = "dir";
	public final static String SRCFILE = "srcfile";
	public final static String SRCDIR = "srcdir";

	private static final String DEFAULT_DIR = ".";
	private IPVElement m_Element;
	
	public FileElement(IPVElement element) {
		m_Element = element;
	}

	/**
	 * The first name wins whenever the element has that property, whatever its value; only
	 * otherwise is the second name read, with the default.
	 */
	protected String getAttribute(String name1, String name2, String def) {
		if (m_Element.hasPropertyWithName(name1)) {
			return ModelLogic.getPropertyValue(m_Element, name1);
		}
		return ModelLogic.getPropertyValue(m_Element, name2, def);
	}
	
	/**
	 * Example: prefix "/base", dir "src", file "a.c" gives "/base/src/a.c". An absolute dir
	 * ignores the prefix, and a null file returns the directory itself.
	 */
	public static File makePath(File prefix, String dir, String file) {
		File path = new File(dir);
		
		if (prefix != null && !path.isAbsolute())
			path = new File(prefix, dir);
		if (file != null) 
			path = new File(path, file);
		
		return path;
	}
	
	public File getSourcePath() {
		return getSourcePath(null);
	}
	
	public File getSourcePath(File prefix) {
		String dir = getAttribute(SRCDIR, DIR, DEFAULT_DIR);
		String file = getAttribute(SRCFILE, FILE, null);
		
		return makePath(prefix, dir, file);
	}
	
	public File getDestinationPath() {
		return getDestinationPath(null);
	}
	
	public File getDestinationPath(File prefix) {
		String dir = getAttribute(DIR, null, DEFAULT_DIR);
		String file = getAttribute(FILE, null, null);
		
		return makePath(prefix, dir, file);
	}
	
	/**
	 * Valid only when the "file" lookup yields a non-null value; "dir" alone is not enough.
	 */
	public boolean isValid() {
		if (getAttribute(FILE, null, null) != null)
			return true;
		return false;
	}
	
	@Override
	public String toString() {
		return getDestinationPath().toString();
	}
}
