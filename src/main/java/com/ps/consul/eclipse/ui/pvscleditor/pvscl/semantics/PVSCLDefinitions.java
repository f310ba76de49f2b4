/*
 * Groups a sequence of definition nodes with an optional trailing value expression. The
 * constructor adopts each definition as a child in list order and then appends the expression last
 * only when it is non-null, so getChildren may end with a definition. The definitions list itself
 * must be non-null because it is iterated.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of function definitions and a value expression.<p>
 */
public class PVSCLDefinitions extends PVSCLObject {

	private ArrayList<PVSCLObject> m_Definitions = null;
	private PVSCLObject m_Expression = null;
	
	private ArrayList<PVSCLObject> m_Children = new ArrayList<PVSCLObject>();
	
	public PVSCLDefinitions(LineColumnAST ast,ArrayList<PVSCLObject> defs, PVSCLObject expr) {
		super(PVSCLObject.DEFINITIONS);
		setAST(ast);
		m_Definitions = defs;
		Iterator<PVSCLObject> i = m_Definitions.iterator();
		while (i.hasNext()) {
			PVSCLObject o = i.next();
			o.setParent(this);
			m_Children.add(o);
		}
		m_Expression = expr;
		// A block without a value expression is accepted, and getExpression then returns null.
		if (m_Expression != null) {
			m_Expression.setParent(this);
			m_Children.add(m_Expression);
		}
	}
	
	public List<PVSCLObject> getDefinitions() { return m_Definitions; }
	public PVSCLObject getExpression() { return m_Expression; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Children; }

}
