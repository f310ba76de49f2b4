/*
 * Holds a declared variable's name and its initializer expression; a non-null initializer gets
 * this node as its parent and is the only entry in the children list.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.List;

public class PVSCLVariableDecl extends PVSCLObject {
	private String 		m_Name 			= null;
	private PVSCLObject		m_Initializer  = null;
	private ArrayList<PVSCLObject>	m_Children    	= new ArrayList<PVSCLObject>();
	
	public PVSCLVariableDecl(LineColumnAST ast, String name, PVSCLObject initializer) {
		super(VARIABLE_DECL);
		setAST(ast);
		m_Name = name;
		m_Initializer = initializer;
		// A null initializer leaves the children list empty, though buildDeclaratorTree returns
		// null before reaching this constructor when the initializer fails to build.
		if (m_Initializer != null)
		{
			m_Initializer.setParent(this);
			m_Children.add(m_Initializer);
		}
	}
	public String getName() {
		return m_Name;
	}
	public PVSCLObject getInitializer() {
		return m_Initializer;
	}
	public List<PVSCLObject> getChildren() {
		return m_Children;
	}
}
