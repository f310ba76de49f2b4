package com.ps.xml;

/**
 * Visits the tags of a Tag tree in pre-order (see Tag.accept).
 */
public interface TagVisitor {

	/**
	 * @return true to visit the children of t as well
	 */
	public boolean visit(Tag t);
}
