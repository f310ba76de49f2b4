package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import antlr.collections.AST;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLLexer;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParser;

import java.io.StringReader;
import java.util.ArrayList;

public class PVSCLSemParser extends PVSCLParser {
	public PVSCLSemParser (String input) {
		super (new PVSCLLexer (new StringReader(input)));
		setASTNodeClass("com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST");
	}
	/**
	 * Returns null when the grammar reported errors or when any sub-expression could not be built,
	 * so callers must check for null.
	 */
	public PVSCLObject parse () throws Exception { 
		pvscl();
		PVSCLObject tree = null;
		if ( getErrors().isEmpty() ) {
			tree = buildSemanticTree(getAST());
		}
		return tree;
	}	
	public PVSCLObject parseCalculation() throws Exception {
		return parse();
	}
	/* Note: we have to allow the incoming node to be NULL
	 * for some elided cases like definition declaration sequences.
	 */
	public static PVSCLObject buildSemanticTree(AST ast) {
		PVSCLObject obj = null;
		if (ast!=null) {
			// Node types not listed here yield null, which every builder below treats as a failed
			// sub-expression.
			switch (ast.getType()) {
				case LIST:
					obj = buildListLiteralTree( ast );
					break;
				case PAREN:
					// Skips the first child and builds only the one after it.
					obj = buildSemanticTree( ast.getFirstChild().getNextSibling() );
					break;
				case POS:
				case NEG:
				case NOT_U:
				case NOT_L:
					obj = buildUnaryExprTree( ast );
					break;
				case CALL:
					obj = buildFunctionCallTree( ast );
					break;
				case DECL:
					obj = buildDeclaratorTree( ast );
					break;
				case DEF_U:
				case DEF_L:
					obj = buildDefTree( ast );
					break;
				case EQUAL:
				case IMPLIES_U:
				case IMPLIES_L:
				case REQUIRES_U:
				case REQUIRES_L:
				case CONFLICTS_U:
				case CONFLICTS_L:
				case RECOMMENDS_U:
				case RECOMMENDS_L:
				case DISCOURAGES_U:
				case DISCOURAGES_L:
				case EQUALS_U:
				case EQUALS_L:
				case AND_U:
				case AND_L:
				case OR_U:
				case OR_L:
				case XOR_U:
				case XOR_L:
				case NOTEQUAL:
				case GREATER:
				case LESS:
				case GREATER_EQUAL:
				case LESS_EQUAL:
				case PLUS:
				case MINUS:
				case MUL:
				case DIV:
					obj = buildBinaryExprTree( ast );
					break;
				case LET_U:
				case LET_L:
					obj = buildLetTree( ast );
					break;
				case NAME:
				case ID:
					obj = buildElementRefTree( ast );
					break;
				case ARROW:
					obj = buildPropertyCallTree( ast );
					break;
				case IF_U:
				case IF_L:
					obj = buildConditionalTree( ast );
					break;
				case PIPE:
					obj = buildIteratorTree( ast );
					break;
				case NUMBER:
				case STRING:
				case TRUE_U:
				case TRUE_L:
				case FALSE_U:
				case FALSE_L:
					obj = buildLiteralTree( ast );
					break;
			}
		}
		return obj;
	}
	
	/**
	 * Walks the sibling chain starting at ast. DEF_U and DEF_L nodes become definitions, and any
	 * other node becomes the trailing expression, with the last such node winning. Every
	 * definition is given its own node as its position.
	 */
	private static PVSCLObject buildDefTree( AST ast ) {
		ArrayList<PVSCLObject> 	defs = new ArrayList<PVSCLObject>();
		PVSCLObject 			expr = null;
		AST def = ast;

		do {
			if ( def.getType() == DEF_L || 
				 def.getType() == DEF_U ) {

				String name = def.getFirstChild().getText();
				ArrayList<String> params = new ArrayList<String>();
				// Parameters start two siblings after the name and run up to the first RPAREN
				// node, and only NAME nodes among them are kept. The body sits two siblings
				// past that node. Without an RPAREN node the loop runs off the chain and throws
				// NullPointerException.
				AST paramAST = def.getFirstChild().getNextSibling().getNextSibling();
				while( paramAST.getType() != RPAREN ) {
					if (paramAST.getType() == NAME) {
						params.add( paramAST.getText() );
					}
					paramAST = paramAST.getNextSibling(); 
				}
				PVSCLObject body = buildSemanticTree( paramAST.getNextSibling().getNextSibling() );
				if (body == null) {
					/* Exit if a sub-expression failed to parse */
					return null;
				}
				defs.add( new PVSCLDefinition((LineColumnAST)def, name, params, body) );

			} else {
				expr = buildSemanticTree( def );
			}
			def = def.getNextSibling();
		} while (def != null);

		return new PVSCLDefinitions((LineColumnAST) ast, defs, expr);
	}

	private static PVSCLObject buildDeclaratorTree( AST ast ) {
		/* Declarations are all of the form: DECL @A=B in Expr */
		String 		name = ast.getFirstChild().getText();
		// The initializer is two siblings after the name.
		PVSCLObject initializer = buildSemanticTree( ast.getFirstChild().getNextSibling().getNextSibling() );
		if (initializer == null) {
			/* Exit if a sub-expression failed to parse */
			return null;
		}
		return new PVSCLVariableDecl((LineColumnAST) ast, name, initializer);
	}

	private static PVSCLObject buildIteratorTree( AST ast ) {
		/* Iterators are of the form: ITERATE @B = (A) of x: Expr */
		String 		iterator = ast.getFirstChild().getText();
		String 		accumulator = null;
		PVSCLObject accumulatorInit = null;
		PVSCLObject expr = null;

		AST accAST = ast.getFirstChild().getNextSibling();
		// If a SEMICOLON follows the iterator name, the accumulator name comes next, its initializer
		// three siblings on, and the body after that. Otherwise that node is itself the body.
		if ( accAST.getType() == SEMICOLON ) {
			accumulator 	= accAST.getNextSibling().getText();
			AST exprAST 	= accAST.getNextSibling().getNextSibling().getNextSibling();		/* Thrice removed in order to bypass the OF clause. */
			accumulatorInit = buildSemanticTree( exprAST );
			if (accumulatorInit==null) {
				/* Exit if a sub-expression failed to parse */
				return null;
			}
			expr = buildSemanticTree( exprAST.getNextSibling() );
		} else  {
			expr = buildSemanticTree( accAST );
		}

		if (expr == null) {
			/* Exit if a sub-expression failed to parse */
			return null;
		}
		return new PVSCLIterator((LineColumnAST) ast, iterator, accumulator, accumulatorInit, expr);
	}
	
	
	private static PVSCLObject buildLetTree( AST ast ) {
		ArrayList<PVSCLObject> 	decls = new ArrayList<PVSCLObject>();
		PVSCLObject 			decl  = null;
		PVSCLObject 			expr  = null;
		
		// COMMA, IN_U and IN_L are skipped. The last child becomes the result expression and all
		// earlier ones go to decls. If the last child is a skipped type, expr stays null.
		for (AST declAST = ast.getFirstChild(); declAST != null; declAST = declAST.getNextSibling()) {
			switch( declAST.getType() ) {
				case COMMA:
				case IN_U:
				case IN_L:
					break;
				default:
					decl = buildSemanticTree( declAST );
					if (decl == null) {
						/* Exit if a sub-expression failed to parse */
						return null;
					}
					if (declAST.getNextSibling() == null) expr = decl;
					else decls.add( decl );
					break;
			}
		}

		return new PVSCLLocalDecls((LineColumnAST) ast, decls, expr);
	}

	private static PVSCLObject buildUnaryExprTree( AST ast ) {
		ArrayList<PVSCLObject> operands = new ArrayList<PVSCLObject>();
		PVSCLObject obj = buildSemanticTree(ast.getFirstChild().getNextSibling());	/* NextSibling because first child is a Operator assoc */
		if (obj == null) {
			/* Exit if a sub-expression failed to parse */
			return null;
		}
		operands.add(obj);
		return new PVSCLOperation((LineColumnAST) ast, operands);
	}

	/**
	 * Every child becomes an operand in source order, and one failure discards the whole
	 * operation.
	 */
	private static PVSCLObject buildBinaryExprTree( AST ast ) {
		ArrayList<PVSCLObject> operands = new ArrayList<PVSCLObject>();
		for (AST child = ast.getFirstChild(); child != null; child = child.getNextSibling()) {
			PVSCLObject obj = buildSemanticTree(child);
			if (obj == null) {
				/* Exit if a sub-expression failed to parse */
				return null;
			}
			operands.add(obj);
		}
		return new PVSCLOperation((LineColumnAST) ast, operands);
	}

	private static PVSCLObject buildLiteralTree( AST ast ) {
		return new PVSCLLiteral((LineColumnAST) ast);
	}
	
	private static PVSCLObject buildListLiteralTree( AST ast ) {
		ArrayList<PVSCLObject>	items = new ArrayList<PVSCLObject>();
		// LBRACE, RBRACE and COMMA are skipped, so an empty list yields a literal with no items, not
		// null.
		for (AST child = ast.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch( child.getType() ) {
				case LBRACE:
				case RBRACE:
				case COMMA:
					break;
				default:
					PVSCLObject obj = buildSemanticTree(child);
					if (obj == null) {
						/* Exit if a sub-expression failed to parse */
						return null;
					}
					items.add(obj);
					break;
			}
		}
		return new PVSCLListLiteral((LineColumnAST) ast, items);
	}

	private static PVSCLObject buildPropertyCallTree( AST ast ) {
		PVSCLObject context = buildSemanticTree( ast.getFirstChild() );
		if (context == null) {
			/* Exit if a sub-expression failed to parse */
			return null;
		}
		// The name is the first child of the second child.
		AST nameAST = ast.getFirstChild().getNextSibling().getFirstChild();
		String name = nameAST.getText();
		ArrayList<PVSCLObject> args = null;

		// args stays null without an argument list but is an empty list when the list is present
		// and has no arguments. COMMA and RPAREN are skipped.
		if ( nameAST.getNextSibling() != null ) {
			// A parenthesized argument list is present.
			args = new ArrayList<PVSCLObject>();
			for( AST arg = nameAST.getNextSibling().getNextSibling(); arg != null; arg = arg.getNextSibling() ) {
				int type = arg.getType();
				if (type != COMMA && type != RPAREN) {
					PVSCLObject obj = buildSemanticTree(arg);
					if (obj == null) {
						return null;
					}
					args.add(obj);
				}
			}
		}

		return new PVSCLPropertyRef((LineColumnAST) ast, name, context, args);
	}

	private static PVSCLObject buildFunctionCallTree( AST ast ) {
		String 					name = ast.getFirstChild().getText();
		ArrayList<PVSCLObject>	args = new ArrayList<PVSCLObject>();

		// Unlike a property call, args is never null here: with no argument list it stays empty.
		if ( ast.getFirstChild().getNextSibling() != null ) {
			// A parenthesized argument list is present.
			for( AST arg = ast.getFirstChild().getNextSibling().getNextSibling(); arg != null; arg = arg.getNextSibling() ) {
				int type = arg.getType();
				if (type != COMMA && type != RPAREN) {
					PVSCLObject obj = buildSemanticTree(arg);
					if (obj == null) {
						return null;
					}
					args.add(obj);
				}
			}
		}

		return new PVSCLFunctionCall((LineColumnAST) ast, name, args);
	}
	
	private static PVSCLObject buildConditionalTree( AST ast ) {
		AST conditionAST 	 = ast.getFirstChild();
		AST consequenceAST   = conditionAST.getNextSibling().getNextSibling();
		AST alternativeAST	 = consequenceAST.getNextSibling().getNextSibling();

		// All three parts are built before the check, so one failure does not stop the others from
		// being built.
		PVSCLObject condition     = buildSemanticTree(conditionAST);
		PVSCLObject consequence   = buildSemanticTree(consequenceAST);
		PVSCLObject alternative   = buildSemanticTree(alternativeAST);
		if (condition != null && consequence != null && alternative != null)
		{
			return new PVSCLConditional((LineColumnAST) ast, condition, consequence, alternative);
		}
		else
		{
			return null;
		}
	}

	private static PVSCLObject buildElementRefTree( AST ast ) {
		String 	model = "";
		String 	element = "";
		String 	fullref = "";
		int		type = ast.getType(); 
		
		if ( type == NAME ) {
			element = ast.getText();
			fullref = element;
		}
		else if ( type == ID ) {
			fullref = ast.getText();
			// For an ID the first character is dropped and the first slash splits the rest:
			// "xm/a/b" gives model "m" and element "a/b". With no slash, model stays empty.
			int slash = fullref.indexOf('/');
			if ( slash != -1 ) {
				model = fullref.substring(1, slash);
				element = fullref.substring(slash + 1);
			} else {
				element = fullref.substring(1);
			}
		}

		return new PVSCLElementRef((LineColumnAST) ast, fullref, element, model);
	}

}
