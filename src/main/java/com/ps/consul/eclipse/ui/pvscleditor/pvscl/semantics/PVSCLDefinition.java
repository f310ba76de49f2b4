/*
 * Represents a named function definition with a list of parameter names and one body expression.
 * Only the body is reported by getChildren, so tree walks reach the body but never the parameters,
 * which are plain strings.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.List;

/**
 * A function definition.<p>
 */
public class PVSCLDefinition extends PVSCLObject {

	private String m_Name = null;
	private ArrayList<String> m_Parameters = null;
	private PVSCLObject m_Body = null;
	
	private ArrayList<PVSCLObject> m_Children = new ArrayList<PVSCLObject>();
	
	public PVSCLDefinition(LineColumnAST ast,String name, ArrayList<String> params, PVSCLObject body) {
		super(PVSCLObject.DEFINITION);
		setAST(ast);
		m_Name = name;
		m_Parameters = params;
		m_Body = body;
		// The body must not be null, since setParent is called on it here.
		m_Body.setParent(this);
		m_Children.add(m_Body);
	}
	
	public String getName() { return m_Name; }
	public List<String> getParameters() { return m_Parameters; }
	public PVSCLObject getBody() { return m_Body; }
	
	@Override
	public List<PVSCLObject> getChildren() { return m_Children; }

}
