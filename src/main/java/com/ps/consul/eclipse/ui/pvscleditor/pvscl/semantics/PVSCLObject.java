package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import antlr.collections.AST;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParserTokenTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a PVSCL node element.
 * 
 * This class is intended to be used by syntax parse tree visitors.
 * Such visitors can use the method getType(), which returns one 
 * of the constant values in this class, to decide how to interpret 
 * a parse tree.
 * 
 * Each PVSCLObject object wraps an AST node of a parsed PVSCL expression.
 */
public class PVSCLObject {

	/**
	 * Values returned by getType(). They are distinct from the AST token types that
	 * getAST().getType() and the static helpers below switch on.
	 */
	public static final int ELEMENT = 1;
	public static final int PROPERTY = 2;
	public static final int LITERAL = 3;
	public static final int LIST_LITERAL = 4;
	public static final int OPERATION = 5;
	public static final int FUNCTION = 6;
	public static final int CONDITIONAL = 7;
	public static final int ITERATOR = 8;
	public static final int LOCAL_DECLS = 9;
	public static final int VARIABLE_DECL = 10;
	public static final int DEFINITION = 11;
	public static final int DEFINITIONS = 12;
	
	/**
	 * Shared by every node without children; callers must not add to it.
	 */
	private static List<PVSCLObject> EMPTYLIST = new ArrayList<PVSCLObject>();
	
	private int m_ObjectType;
	private LineColumnAST m_AST = null;
	/**
	 * Set by a composite constructor when it adopts this node. A node nobody adopts keeps null.
	 */
	private PVSCLObject m_Parent = null;
	
	protected PVSCLObject(int objectType) {
		m_ObjectType = objectType;
	}
	
	/**
	 * Sets the abstract-syntax-tree node for this object.
	 * 
	 * @param ast the AST node for this object.
	 */
	protected void setAST(LineColumnAST ast) {
		m_AST = ast;
	}
	
	/**
	 * Sets the parent object of this object.
	 * 
	 * @param parent the parent object.
	 */
	protected void setParent(PVSCLObject parent) {
		m_Parent = parent;
	}
	
	/**
	 * Returns the type of this PVSCL object.  See the static definitions 
	 * in this class for all possible values.
	 * 
	 * @return the type of this PVSCL object.
	 */
	public int getType() { return m_ObjectType; }
	
	/**
	 * Returns the AST that this PVSCL object wraps.
	 * 
	 * @return the AST node.
	 */
	public LineColumnAST getAST() { return m_AST; }
	
	/**
	 * Returns the parent PVSCL object.
	 * 
	 * @return the parent PVSCL object.
	 */
	public PVSCLObject getParent() { return m_Parent; }
	
	/**
	 * Returns the list of child PVSCL objects.
	 * 
	 * @return the list of child PVSCL objects.
	 */
	public List<PVSCLObject> getChildren() { return EMPTYLIST; }
	
	/**
	 * Return the expression text.
	 * 
	 * @return the string representation of this PVSCL object.
	 */
	public String toString() {
		return toString(getAST());
	}
	
	/**
	 * Returns the line location of the expression.
	 * 
	 * @return the line location of the expression.
	 */
	public int getLine() {
		// Nodes with line 0 carry no position, so the first-child chain is followed until one has
		// a line. The fallback of 1 keeps the result positive, even for a null AST.
		AST ast = m_AST;
		while (ast != null && ast.getLine() == 0 && ast.getFirstChild() != null) {
			ast = ast.getFirstChild();
		}
		return (ast == null || ast.getLine() == 0) ? 1 : ast.getLine();
	}
	
	/**
	 * Returns the column location of the expression.
	 * 
	 * @return the column location of the expression.
	 */
	public int getColumn() {
		// Searched separately from getLine, so line and column may come from different
		// descendants.
		AST ast = m_AST;
		while (ast != null && ast.getColumn() == 0 && ast.getFirstChild() != null) {
			ast = ast.getFirstChild();
		}
		return (ast == null || ast.getColumn() == 0) ? 1 : ast.getColumn();
	}

	/**
	 * Returns a syntax tree String representation for an AST node.
	 * 
	 * @return a syntax tree String representation for an AST node.
	 */
	public static String toSyntaxTreeString(AST ast) { return toSyntaxTreeString(ast, 2); }
	
	/**
	 * Returns null for a null node. indent must be at least 1 for the format string to be valid.
	 */
	private static String toSyntaxTreeString(AST ast, int indent) {
		String res = null;
		if (ast != null) {
			String location = "";
			if (ast.getLine() != 0) location = ast.getLine() + ":" + ast.getColumn() + ":";
			String text = ast.getText();
			if (text == null || text.length() == 0) {
				switch (ast.getType()) {
				case PVSCLParserTokenTypes.LIST: { text = "<LIST>"; break; }
				case PVSCLParserTokenTypes.PAREN: { text = "<PAREN>"; break; }
				case PVSCLParserTokenTypes.POS: { text = "<POS>"; break; }
				case PVSCLParserTokenTypes.NEG: { text = "<NEG>"; break; }
				case PVSCLParserTokenTypes.CALL: { text = "<CALL>"; break; }
				case PVSCLParserTokenTypes.DECL: { text = "<DECL>"; break; }
				}
			}
			// Each line is the location padded to 10 characters, then indent spaces, then the
			// text. For example, "3:5:" is followed by 2 spaces at top level and 4 more per level.
			res = String.format("%-10s%-" + indent + "s%s\n", location, "", text);
			AST child = ast.getFirstChild();
			while (child != null) {
				res += toSyntaxTreeString(child, indent+4);
				child = child.getNextSibling();
			}
			// Chained definitions are printed at the same indentation
			if ((ast.getType() == PVSCLParserTokenTypes.DEF_U || ast.getType() == PVSCLParserTokenTypes.DEF_L) && ast.getNextSibling() != null) {
				res += toSyntaxTreeString(ast.getNextSibling(), indent);
			}
		}
		return res;
	}
	
	/**
	 * Returns a String representation for an AST node.
	 * 
	 * @param ast the AST to convert to a String representation.
	 * @return the String representation of the AST node parameter.
	 */
	public static String toString(AST ast) {
		// Returns "" for a null node. Each case reads children by position and expects them to be
		// present; a missing one throws NullPointerException.
		String res = "";
		if (ast != null) {
			AST first = ast.getFirstChild();
			switch (ast.getType()) {
			case PVSCLParserTokenTypes.LIST: {
				// list literal
				while (first != null) {
					res += toString(first);
					first = first.getNextSibling();
				}
				break;
			}
			case PVSCLParserTokenTypes.PAREN: {
				// The first child is skipped; the operand is the second.
				res = "(" + toString(first.getNextSibling()) + ")";
				break;
			}
			case PVSCLParserTokenTypes.POS: {
				res = "+" + toString(first.getNextSibling());
				break;
			}
			case PVSCLParserTokenTypes.NEG: {
				res = "-" + toString(first.getNextSibling());
				break;
			}
			case PVSCLParserTokenTypes.CALL: {
				while (first != null) {
					res += toString(first);
					first = first.getNextSibling();
				}
				break;
			}
			case PVSCLParserTokenTypes.DECL: {
				// The first child's text is the name and the third child is the value; the second
				// is skipped.
				res = first.getText() + " = " + toString(first.getNextSibling().getNextSibling());
				break;
			}
			case PVSCLParserTokenTypes.DEF_U:
			case PVSCLParserTokenTypes.DEF_L: {
				res = ast.getText() + " ";
				// Children before the RPAREN are printed as they are. That child's text,
				// its skipped successor and the value follow. A chain of next siblings continues
				// on the same line.
				while (first.getType() != PVSCLParserTokenTypes.RPAREN) {
					res += toString(first);
					first = first.getNextSibling();
				}
				res += first.getText() + " = " + toString(first.getNextSibling().getNextSibling()) + "; ";
				if (ast.getNextSibling() != null) { 
					res += toString(ast.getNextSibling());
				}
				break;
			}
			case PVSCLParserTokenTypes.EQUAL:
			case PVSCLParserTokenTypes.IMPLIES_U:
			case PVSCLParserTokenTypes.IMPLIES_L:
			case PVSCLParserTokenTypes.REQUIRES_U:
			case PVSCLParserTokenTypes.REQUIRES_L:
			case PVSCLParserTokenTypes.CONFLICTS_U:
			case PVSCLParserTokenTypes.CONFLICTS_L:
			case PVSCLParserTokenTypes.RECOMMENDS_U:
			case PVSCLParserTokenTypes.RECOMMENDS_L:
			case PVSCLParserTokenTypes.DISCOURAGES_U:
			case PVSCLParserTokenTypes.DISCOURAGES_L:
			case PVSCLParserTokenTypes.EQUALS_U:
			case PVSCLParserTokenTypes.EQUALS_L:
			case PVSCLParserTokenTypes.AND_U:
			case PVSCLParserTokenTypes.AND_L:
			case PVSCLParserTokenTypes.OR_U:
			case PVSCLParserTokenTypes.OR_L:
			case PVSCLParserTokenTypes.XOR_U:
			case PVSCLParserTokenTypes.XOR_L:
			case PVSCLParserTokenTypes.NOTEQUAL:
			case PVSCLParserTokenTypes.GREATER:
			case PVSCLParserTokenTypes.LESS:
			case PVSCLParserTokenTypes.GREATER_EQUAL:
			case PVSCLParserTokenTypes.LESS_EQUAL:
			case PVSCLParserTokenTypes.PLUS:
			case PVSCLParserTokenTypes.MINUS:
			case PVSCLParserTokenTypes.MUL:
			case PVSCLParserTokenTypes.DIV: {
				// binary operator
				res = toString(first) + " " + ast.getText() + " " + toString(first.getNextSibling());
				break; 
			}
			case PVSCLParserTokenTypes.LET_U:
			case PVSCLParserTokenTypes.LET_L: {
				res = ast.getText() + " " + toString(first);
				first = first.getNextSibling();
				// COMMA children separate further items; each item is the sibling after one.
				// The loop ends at the child whose text precedes the body.
				while (first.getType() == PVSCLParserTokenTypes.COMMA) {
					res += ", " + toString(first.getNextSibling());
					first = first.getNextSibling().getNextSibling();
				}
				res += " " + first.getText() + " " + toString(first.getNextSibling());
				break; 
			}
			case PVSCLParserTokenTypes.NOT_U: 
			case PVSCLParserTokenTypes.NOT_L: {
				// Printed as text(operand), using the second child.
				res = ast.getText() + "(" + toString(first.getNextSibling()) + ")";
				break; 
			}
			case PVSCLParserTokenTypes.ARROW: {
				res = toString(first) + "->" + toString(first.getNextSibling());
				break; 
			}
			case PVSCLParserTokenTypes.IF_U: 
			case PVSCLParserTokenTypes.IF_L: {
				res = ast.getText() + " " + toString(first);
				first = first.getNextSibling();
				// Three token-and-operand pairs follow the keyword, then the text of a closing
				// token.
				res += " " + first.getText() + " " + toString(first.getNextSibling());
				first = first.getNextSibling().getNextSibling();
				res += " " + first.getText() + " " + toString(first.getNextSibling());
				res += " " + first.getNextSibling().getNextSibling().getText();
				break; 
			}
			case PVSCLParserTokenTypes.PIPE: {
				res = first.getText();
				first = first.getNextSibling();
				// A SEMICOLON as second child adds "; name = init" before the body. The name comes
				// from the third child and the init from the fifth.
				if (first.getType() == PVSCLParserTokenTypes.SEMICOLON) {
					res += "; " + first.getNextSibling().getText() + " = ";
					first = first.getNextSibling().getNextSibling().getNextSibling();
					res += toString(first);
					first = first.getNextSibling();
				}
				res += " | " + toString(first); 
				break;
			}
			// Any other type, including leaves, prints its own text.
			default: res = ast.getText(); break;
			}
		}
		return res;
	}
	
}
