package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A boolean, numeric, or combinator operation.<p>
 */
public class PVSCLOperation extends PVSCLObject {

	private ArrayList<PVSCLObject> m_Operands = null;
	
	/**
	 * operands must be non-null. Their order is kept as given, and this is the list getChildren
	 * returns.
	 */
	public PVSCLOperation(LineColumnAST ast, ArrayList<PVSCLObject> operands) {
		super(PVSCLObject.OPERATION);
		setAST(ast);
		m_Operands = operands;
		Iterator<PVSCLObject> i = m_Operands.iterator();
		while (i.hasNext()) {
			PVSCLObject o = i.next();
			o.setParent(this);
		}
	}
	
	public List<PVSCLObject> getOperands() { return m_Operands; }
	/**
	 * Throws IndexOutOfBoundsException when there are no operands.
	 */
	public PVSCLObject getFirstOperand() { return m_Operands.get(0); }
	
	/**
	 * @return the second operand for this operation, or null if this 
	 * operation is a unary operation.
	 */
	public PVSCLObject getSecondOperand() { return m_Operands.size() > 1 ? m_Operands.get(1) : null; }
	/**
	 * An AST token type, not one of the PVSCLObject type constants.
	 */
	public int getOperator() { return getAST().getType(); }

	@Override
	public List<PVSCLObject> getChildren() { return m_Operands; }
}
