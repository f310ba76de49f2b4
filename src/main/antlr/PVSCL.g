// Grammar of the PVSCL constraint and calculation language (ANTLR 2.7.7).
//
// The build generates PVSCLParser and PVSCLLexer from this file and deletes the generated
// PVSCLParserTokenTypes, so the committed interface of that name is the one compiled. The tree
// walkers (PVSCLSemParser, PVSCLObject, PVSCLEvaluator, ...) switch on the literal token numbers,
// so the numbering must stay exactly as in the committed interface:
// - the parser tokens{} section lists every token 4..69 in the committed order, keywords with
//   their literal text;
// - the lexer adds exactly six new rule names, in this order: COMMENT, WHITESPACE, ID_PART,
//   NAME_SEGMENT, BASE_NAME, HEXDIGIT (70..75). The lexer must not define any other new rule
//   name, because the generated lexer refers to each rule's token type by its constant name.
// The test PVSCLParserTest guards the numbering.
//
// Choices where the tree walkers leave the syntax open:
// - comments: "// ..." to the end of the line and "/* ... */";
// - not-equal: "<>" as in OCL, and also "!=";
// - NOT takes any unary operand, so both "NOT a" and "NOT(a)" are accepted;
// - AND, OR and XOR share one precedence level and associate to the left.

header {
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;
}

/**
 * Parser of PVSCL constraints and calculations; pvscl() is the start rule for both. Syntax errors
 * are collected in getErrors() and the rules recover, so pvscl() returns normally.
 */
class PVSCLParser extends Parser;

options {
	k = 2;
	buildAST = true;
	defaultErrorHandler = true;
}

tokens {
	LIST; PAREN; POS; NEG; CALL; DECL;
	DEF_U = "DEF"; DEF_L = "def";
	LPAREN; COMMA; RPAREN; EQUAL; SEMICOLON;
	LET_U = "LET"; LET_L = "let";
	IMPLIES_U = "IMPLIES"; IMPLIES_L = "implies";
	REQUIRES_U = "REQUIRES"; REQUIRES_L = "requires";
	CONFLICTS_U = "CONFLICTS"; CONFLICTS_L = "conflicts";
	RECOMMENDS_U = "RECOMMENDS"; RECOMMENDS_L = "recommends";
	DISCOURAGES_U = "DISCOURAGES"; DISCOURAGES_L = "discourages";
	EQUALS_U = "EQUALS"; EQUALS_L = "equals";
	IN_U = "IN"; IN_L = "in";
	NAME;
	AND_U = "AND"; AND_L = "and";
	OR_U = "OR"; OR_L = "or";
	XOR_U = "XOR"; XOR_L = "xor";
	NOTEQUAL; GREATER; LESS; GREATER_EQUAL; LESS_EQUAL;
	PLUS; MINUS; MUL; DIV;
	NOT_U = "NOT"; NOT_L = "not";
	ARROW;
	IF_U = "IF"; IF_L = "if";
	ID;
	THEN_U = "THEN"; THEN_L = "then";
	ELSE_U = "ELSE"; ELSE_L = "else";
	ENDIF_U = "ENDIF"; ENDIF_L = "endif";
	PIPE; LBRACE; RBRACE; NUMBER; STRING;
	TRUE_U = "TRUE"; TRUE_L = "true";
	FALSE_U = "FALSE"; FALSE_L = "false";
}

{
	/** One entry per reported syntax error, in the order reported. */
	private java.util.List<Object> m_Errors = new java.util.ArrayList<Object>();

	/**
	 * Returns the syntax errors reported so far, never null. An entry's toString() is the message,
	 * e.g. "line 1:5: expecting RPAREN, found 'null'".
	 */
	public java.util.List<?> getErrors() {
		return m_Errors;
	}

	public void reportError(RecognitionException ex) {
		m_Errors.add(ex);
	}

	public void reportError(String s) {
		m_Errors.add(s);
	}
}

// The tree is a sibling chain: the definitions, then the expression. EOF is left out of it.
pvscl
	:	(definition)* (expression)? EOF!
	;

// DEF(fname, '(', p1, ',', p2, ')', '=', body)
definition
	:	(DEF_U^ | DEF_L^) NAME LPAREN (NAME (COMMA NAME)*)? RPAREN EQUAL expression SEMICOLON!
	;

expression
	:	letExpr
	|	relational
	;

// LET(DECL, ',', DECL, IN, body)
letExpr
	:	(LET_U^ | LET_L^) decl (COMMA decl)* (IN_U | IN_L) expression
	;

// DECL(name, '=', init)
decl
	:	NAME EQUAL expression
		{ ## = #([DECL], ##); }
	;

relational
	:	logical
		(	(	IMPLIES_U^ | IMPLIES_L^ | REQUIRES_U^ | REQUIRES_L^ | CONFLICTS_U^ | CONFLICTS_L^
			|	RECOMMENDS_U^ | RECOMMENDS_L^ | DISCOURAGES_U^ | DISCOURAGES_L^ | EQUALS_U^ | EQUALS_L^
			)
			logical
		)*
	;

logical
	:	comparison
		(	(AND_U^ | AND_L^ | OR_U^ | OR_L^ | XOR_U^ | XOR_L^)
			comparison
		)*
	;

comparison
	:	additive
		(	(EQUAL^ | NOTEQUAL^ | GREATER^ | LESS^ | GREATER_EQUAL^ | LESS_EQUAL^)
			additive
		)*
	;

additive
	:	multiplicative ((PLUS^ | MINUS^) multiplicative)*
	;

multiplicative
	:	unary ((MUL^ | DIV^) unary)*
	;

// POS('+', u), NEG('-', u), NOT(not, u) with a copy of the NOT token as root: the operand is
// the second child.
unary
	:	PLUS unary
		{ ## = #([POS], ##); }
	|	MINUS unary
		{ ## = #([NEG], ##); }
	|	(NOT_U | NOT_L) unary
		{ ## = #(astFactory.dup(##), ##); }
	|	postfix
	;

// ARROW(lhs, CALL(name ['(' args ')']))
postfix
	:	primary (ARROW^ propertyCall)*
	;

propertyCall
	:	NAME (LPAREN (argument (COMMA argument)*)? RPAREN)?
		{ ## = #([CALL], ##); }
	;

// A name with an argument list is a function call: CALL(name, '(', args, ')').
primary
	:	NAME
		(	LPAREN (argument (COMMA argument)*)? RPAREN
			{ ## = #([CALL], ##); }
		)?
	|	ID
	|	(IF_U^ | IF_L^) expression (THEN_U | THEN_L) expression (ELSE_U | ELSE_L) expression
		(ENDIF_U | ENDIF_L)
	|	LBRACE (expression (COMMA expression)*)? RBRACE
		{ ## = #([LIST], ##); }
	|	LPAREN expression RPAREN
		{ ## = #([PAREN], ##); }
	|	NUMBER
	|	STRING
	|	TRUE_U
	|	TRUE_L
	|	FALSE_U
	|	FALSE_L
	;

// An iterator is told from an expression by the token after its name, '|' or ';'.
argument
	:	iterator
	|	expression
	;

// PIPE(it, [';', acc, '=', init,] body)
iterator
	:	NAME (SEMICOLON NAME EQUAL expression)? PIPE^ expression
	;


/**
 * Lexer of PVSCL. Keywords come from the literals table, tested for NAME only and case sensitive,
 * so only the all upper and all lower case spellings are keywords. A tab counts as one column, so
 * a column is always the character index in the line plus one.
 */
class PVSCLLexer extends Lexer;

options {
	k = 2;
	charVocabulary = '\u0003'..'\uFFFE';
	testLiterals = false;
}

{
	public void tab() {
		setColumn(getColumn() + 1);
	}
}

LPAREN		:	'(' ;
RPAREN		:	')' ;
COMMA		:	',' ;
SEMICOLON	:	';' ;
EQUAL		:	'=' ;
PLUS		:	'+' ;
MUL			:	'*' ;
DIV			:	'/' ;
PIPE		:	'|' ;
LBRACE		:	'{' ;
RBRACE		:	'}' ;
ARROW		:	"->" ;
MINUS		:	'-' ;

// '<', "<=" and "<>" in one rule, as separate rules would overlap in the lookahead.
LESS
	:	'<'
		(	'=' { $setType(LESS_EQUAL); }
		|	'>' { $setType(NOTEQUAL); }
		)?
	;

NOTEQUAL	:	"!=" ;

GREATER
	:	'>' ('=' { $setType(GREATER_EQUAL); })?
	;

COMMENT
	:	(	"//" (~('\n'))*
		|	"/*"
			(	options { greedy = false; }
			:	'\n' { newline(); }
			|	~('\n')
			)*
			"*/"
		)
		{ $setType(Token.SKIP); }
	;

WHITESPACE
	:	(	' '
		|	'\t'
		|	'\f'
		|	'\r'
		|	'\n' { newline(); }
		)
		{ $setType(Token.SKIP); }
	;

// "@elem" or "@model/elem"
ID
	:	'@' ID_PART ('/' ID_PART)?
	;

protected
ID_PART
	:	('a'..'z' | 'A'..'Z' | '0'..'9' | '_' | ':')+
	;

// E, Model.E, pv:Size, :Root:Child, parent:a[2].x
NAME
	options { testLiterals = true; }
	:	(':')? NAME_SEGMENT (('.' | ':') NAME_SEGMENT)*
	;

protected
NAME_SEGMENT
	:	BASE_NAME ('[' ('0'..'9')+ ']')?
	;

protected
BASE_NAME
	:	('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')*
	;

protected
HEXDIGIT
	:	'0'..'9' | 'a'..'f' | 'A'..'F'
	;

// No sign: a leading '-' is the NEG operator.
NUMBER
	:	'0' ('x' | 'X') (HEXDIGIT)+
	|	('0'..'9')+ ('.' ('0'..'9')+)? (('e' | 'E') ('+' | '-')? ('0'..'9')+)?
	;

// Single quotes, kept in the token text; PVSCLLiteral decodes the escapes. An octal escape is
// '\' and one octal digit here; further digits are plain characters for the lexer.
STRING
	:	'\''
		(	'\\'
			(	'n' | 'r' | 't' | 'b' | 'f' | '\'' | '"' | '\\'
			|	'u' HEXDIGIT HEXDIGIT HEXDIGIT HEXDIGIT
			|	'0'..'7'
			)
		|	'\n' { newline(); }
		|	~('\'' | '\\' | '\n')
		)*
		'\''
	;
