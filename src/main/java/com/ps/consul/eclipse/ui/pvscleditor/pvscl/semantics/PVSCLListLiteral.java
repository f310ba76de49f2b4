/*
 * Represents a list literal whose items are its children. The constructor makes this node the
 * parent of each item, and getItems and getChildren both return that same list object; an empty
 * list gives a node with no children.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list literal.<p>
 */
public class PVSCLListLiteral extends PVSCLObject {

	private ArrayList<PVSCLObject> m_Items;
	
	public PVSCLListLiteral(LineColumnAST ast, ArrayList<PVSCLObject> items) {
		super(PVSCLObject.LIST_LITERAL);
		setAST(ast);
		m_Items = items;
		Iterator<PVSCLObject> i = m_Items.iterator();
		while (i.hasNext()) {
			PVSCLObject o = i.next();
			o.setParent(this);
		}
	}
	
	public List<PVSCLObject> getItems() { return m_Items; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Items; }
	
}
