/*
 * Represents a block of local declarations followed by one expression. Each declarator becomes a
 * child in list order, and the expression is always appended last, so it is always the final
 * child. Unlike the definitions block, the expression here must be non-null, because setParent is
 * called on it unconditionally.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of local declarations and an expression.<p>
 */
public class PVSCLLocalDecls extends PVSCLObject {

	private ArrayList<PVSCLObject> m_Declarators = null;
	private PVSCLObject m_Expression = null;
	
	private ArrayList<PVSCLObject> m_Children = new ArrayList<PVSCLObject>();
	
	public PVSCLLocalDecls(LineColumnAST ast,ArrayList<PVSCLObject> decls, PVSCLObject localExpr) {
		super(PVSCLObject.LOCAL_DECLS);
		setAST(ast);
		m_Declarators = decls;
		Iterator<PVSCLObject> i = m_Declarators.iterator();
		while (i.hasNext()) {
			PVSCLObject o = i.next();
			o.setParent(this);
			m_Children.add(o);
		}
		m_Expression = localExpr;
		m_Expression.setParent(this);
		m_Children.add(m_Expression);
	}
	
	public List<PVSCLObject> getDeclarators() { return m_Declarators; }
	public PVSCLObject getExpression() { return m_Expression; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Children; }

}
