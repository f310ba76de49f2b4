package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A property reference: the context comes first, then any arguments, all reparented to this node
 * and kept in children in that order.
 */
public class PVSCLPropertyRef extends PVSCLObject {
	private String 				m_Name 			= "";
	private PVSCLObject 		m_Context 		= null;
	private ArrayList<PVSCLObject> 	m_Arguments 	= null;
	private ArrayList<PVSCLObject>	m_Children		= new ArrayList<PVSCLObject>();
	
	public PVSCLPropertyRef(LineColumnAST ast, String name, PVSCLObject context, ArrayList<PVSCLObject> args) {
		super(PROPERTY);
		setAST(ast);

		m_Name 		= name;
		m_Context 	= context;
		m_Context.setParent(this);
		m_Children.add(m_Context);

		// A null args means no argument list. getArguments then returns null, and children holds
		// only the context.
		if (args != null) {
			m_Arguments = args;
			for (Iterator<PVSCLObject> i = m_Arguments.iterator(); i.hasNext(); ) {
				PVSCLObject o = i.next();
				o.setParent(this);
				m_Children.add(o);
			}
		}
	}

	public String getName() {
		return m_Name;
	}

	/**
	 * Returns the namespace portion of the full property name
	 * @return String - empty if no namespace
	 */
	public String getNamespace() {
		// Only the last colon splits the name: "a:b:c" gives namespace "a:b".
		int pos = m_Name.lastIndexOf(':');
		if (pos==-1) {
			return new String("");
		} else {
			return m_Name.substring(0, pos);
		}
	}

	/**
	 * Returns the name of the property without the namespace part
	 * @return String - full name if no namespace
	 */
	public String getNameWithoutNS() {
		// Splits at the last colon, as getNamespace does: "a:b:c" gives "c".
		int pos = m_Name.lastIndexOf(':');
		if (pos==-1) {
			return m_Name;
		} else {
			return m_Name.substring(pos+1);
		}
	}

	public PVSCLObject getContext() {
		return m_Context;
	}
	
	public List<PVSCLObject> getArguments() {
		return m_Arguments;
	}
	
	public List<PVSCLObject> getChildren() {
		return m_Children;
	}
}
