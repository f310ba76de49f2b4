package com.ps.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the tags that match. The children of a matching tag are not visited.
 */
public abstract class TagCollector implements TagVisitor {

	private List<Tag> m_Result = new ArrayList<Tag>();

	protected abstract boolean matches(Tag t);

	public boolean visit(Tag t) {
		if (matches(t)) {
			m_Result.add(t);
			return false;
		}
		return true;
	}

	public List<Tag> getResult() {
		return m_Result;
	}
}
