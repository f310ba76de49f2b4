/*
 * Represents a call by name with an argument list. The constructor makes this node the parent of
 * each argument, and getChildren returns the same list object as getArguments rather than a
 * separate child list, so both views always agree.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A function call.<p>
 */
public class PVSCLFunctionCall extends PVSCLObject {

	private String m_Name = "";
	private ArrayList<PVSCLObject> m_Arguments = null;
	
	public PVSCLFunctionCall(LineColumnAST ast, String name, ArrayList<PVSCLObject> args) {
		super(PVSCLObject.FUNCTION);
		setAST(ast);
		m_Name = name;
		m_Arguments = args;
		Iterator<PVSCLObject> i = m_Arguments.iterator();
		while (i.hasNext()) {
			PVSCLObject o = i.next();
			o.setParent(this);
		}
	}
	
	public String getName() { return m_Name; }
	public List<PVSCLObject> getArguments() { return m_Arguments; }

	@Override
	public List<PVSCLObject> getChildren() { return m_Arguments; }

}
