/*
 * Represents an iteration over a body expression with a named iterator variable, optionally with a
 * named accumulator and its initial value. Children are ordered with the accumulator initializer
 * first, when one is given, then the body. The body must be non-null in both constructors.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.List;

/**
 * An iterator expression with an optional accumulator.<p>
 */
public class PVSCLIterator extends PVSCLObject {

	private String m_IteratorName = null;
	private String m_AccumulatorName = null;
	private PVSCLObject m_AccumulatorInit = null;
	private PVSCLObject m_Expr = null;
	
	private ArrayList<PVSCLObject> m_Children = new ArrayList<PVSCLObject>();
	
	/**
	 * Without an accumulator, its name and initializer stay null, so hasAccumulator returns false.
	 */
	public PVSCLIterator(LineColumnAST ast, String iterator, PVSCLObject expr) {
		super(PVSCLObject.ITERATOR);
		setAST(ast);
		m_IteratorName = iterator;
		m_Expr = expr;
		m_Expr.setParent(this);
		m_Children.add(m_Expr);
	}
	
	public PVSCLIterator(LineColumnAST ast, String iterator, String accumulator, PVSCLObject init, PVSCLObject expr) {
		super(PVSCLObject.ITERATOR);
		setAST(ast);
		m_IteratorName = iterator;
		m_AccumulatorName = accumulator;
		m_AccumulatorInit = init;
		if (m_AccumulatorInit != null) {
			m_AccumulatorInit.setParent(this);
			m_Children.add(m_AccumulatorInit);
		}
		m_Expr = expr;
		m_Expr.setParent(this);
		m_Children.add(m_Expr);
	}
	
	public String getIteratorName() { return m_IteratorName; }
	
	/**
	 * An empty name counts as no accumulator, the same as null; a name of "" with a non-null
	 * initializer still gives false, even though that initializer was added as a child.
	 */
	public boolean hasAccumulator() {
		if (m_AccumulatorName != null && m_AccumulatorName.length() > 0) return true;
		return false;
	}
	
	public String getAccumulatorName() {
		return m_AccumulatorName;
	}
	
	public PVSCLObject getAccumulatorInit() {
		return m_AccumulatorInit;
	}
	
	public PVSCLObject getExpression() { return m_Expr; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Children; }
	
}
