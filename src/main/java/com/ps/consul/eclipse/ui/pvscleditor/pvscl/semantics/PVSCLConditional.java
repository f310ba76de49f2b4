/*
 * Holds a three-part conditional node for a parsed tree node. The constructor stores the
 * condition, consequence and alternative, makes this node the parent of each, and lists them as
 * children in that order, so walkers using getChildren see the condition first. None of the three
 * parts may be null, since setParent is called on each.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.List;

/**
 * A conditional expression.<p>
 */
public class PVSCLConditional extends PVSCLObject {

	private PVSCLObject m_Condition = null;
	private PVSCLObject m_Consequence = null;
	private PVSCLObject m_Alternative = null;
	
	/**
	 * Always holds exactly three entries, filled in constructor order.
	 */
	private ArrayList<PVSCLObject> m_Children = new ArrayList<PVSCLObject>();
	
	public PVSCLConditional(
			LineColumnAST ast, 
			PVSCLObject condition, 
			PVSCLObject consequence, 
			PVSCLObject alternative) {
		super(PVSCLObject.CONDITIONAL);
		setAST(ast);
		m_Condition = condition;
		m_Consequence = consequence;
		m_Alternative = alternative;
		m_Condition.setParent(this);
		m_Consequence.setParent(this);
		m_Alternative.setParent(this);
		m_Children.add(m_Condition);
		m_Children.add(m_Consequence);
		m_Children.add(m_Alternative);
	}

	public PVSCLObject getCondition() { return m_Condition; }
	public PVSCLObject getConsequence() { return m_Consequence; }
	public PVSCLObject getAlternative() { return m_Alternative; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Children; }
}
