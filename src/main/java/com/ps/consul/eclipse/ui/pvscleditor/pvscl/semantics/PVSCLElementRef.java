package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

/**
 * A reference to a model element.<p>
 * 
 * The references could be of the form
 * 
 * - context.[model-id].[elem-name-path] or context:[elem-path]<p>
 * - self:[model-id].[elem-name-path] or self:[elem-path] or self<p>
 * - @[elem-id]:[elem-path]<p>
 * 
 * Elements inside of a model are defined by a sequence of names separated by 
 * periods.<p>
 * 
 */
public class PVSCLElementRef extends PVSCLObject {

	/**
	 * Constructor arguments replace these defaults, so a null fullref makes the is-methods below
	 * throw NullPointerException.
	 */
	private String m_FullRef = "";
	private String m_ElementPart = "";
	private String m_ModelPart = "";
	
	public PVSCLElementRef(
			LineColumnAST ast, 
			String fullref, 
			String elempart, 
			String modelpart) {
		super(PVSCLObject.ELEMENT);
		setAST(ast);
		// The keyword checks accept the word alone, or followed by ':' or '.' and at least one
		// more character, in all lower or all upper case only. "self" and "self.a" match; "Self",
		// "self:" and "selfish" do not.
		m_FullRef = fullref;
		m_ElementPart = elempart;
		m_ModelPart = modelpart;
	}
	
	/**
	 * Returns true if this reference is to the context, otherwise false.
	 */
	public boolean isContext() { return m_FullRef.matches("^(context|CONTEXT)($|:.+|\\..+)$"); }
	
	/**
	 * Returns true if this reference is to 'self', otherwise false.
	 */
	public boolean isSelf() { return m_FullRef.matches("^(self|SELF)($|:.+|\\..+)$"); }
	
	/**
	 * Returns true if this reference is to the builtin variable true, otherwise false.
	 */
	public boolean isTrue() { return m_FullRef.matches("^(true|TRUE)($|:.+|\\..+)$"); }
	
	/**
	 * Returns true if this reference is to the builtin variable false, otherwise false.
	 */
	public boolean isFalse() { return m_FullRef.matches("^(false|FALSE)($|:.+|\\..+)$"); }
	
	/**
	 * Returns true if this reference is to a specific ID, otherwise false.
	 */
	public boolean isIDRef() { return m_FullRef.startsWith("@"); }
	
	/**
	 * Returns the full reference string, {[model-id]:}[model-element-path].
	 */
	public String getFullRef() { return m_FullRef; }
	
	/**
	 * Returns the [model-element-path] part of the full reference.
	 */
	public String getElementPart() { return m_ElementPart; }
	
	/**
	 * Returns the {[model-id]} part of the full reference.
	 */
	public String getModelPart() { return m_ModelPart; }
	
}
