/*
 * Reads the same path attributes from a string map instead of a model element, so FileElement's
 * path building also works for plain parameter maps.
 */
package com.ps.consul.eclipse.core.transform;

import java.util.Map;

public class FileParam extends FileElement {
	private Map<String,String> m_Params;
	
	public FileParam(Map<String,String> params) {
		super(null);
		m_Params = params;
	}

	@Override
	protected String getAttribute(String name1, String name2, String def) {
		String res = def;
		
		// Empty values count as absent, so an empty first name falls back to the second name and
		// then to the default.
		if (hasParam(name1)) {
			res = m_Params.get(name1);
		} else if (hasParam(name2)) {
			res = m_Params.get(name2);
		}
		
		return res;
	}
	
	private boolean hasParam(String name) {
		if (m_Params.containsKey(name) && (m_Params.get(name).length() > 0))
			return true;
		return false;
	}
}
