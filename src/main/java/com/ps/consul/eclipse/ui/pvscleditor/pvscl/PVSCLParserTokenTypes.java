/*
 * Assigns a distinct integer to each token and tree-node type of the PVSCL grammar, so that tokens
 * and AST nodes can be identified by int comparison. Each keyword has two consecutive values, one
 * for each case spelling, so the two spellings are separate types. A check for a keyword has to
 * accept both of them.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

public interface PVSCLParserTokenTypes {

   /**
    * Value 2 is not assigned in this interface.
    */
   int EOF = 1;

   int NULL_TREE_LOOKAHEAD = 3;

   int LIST = 4;

   int PAREN = 5;

   int POS = 6;

   int NEG = 7;

   int CALL = 8;

   int DECL = 9;

   /**
    * Upper-case keyword values come first in each pair, for example DEF_U 10 and DEF_L 11.
    */
   int DEF_U = 10;

   int DEF_L = 11;

   int LPAREN = 12;

   int COMMA = 13;

   int RPAREN = 14;

   int EQUAL = 15;

   int SEMICOLON = 16;

   int LET_U = 17;

   int LET_L = 18;

   int IMPLIES_U = 19;

   int IMPLIES_L = 20;

   int REQUIRES_U = 21;

   int REQUIRES_L = 22;

   int CONFLICTS_U = 23;

   int CONFLICTS_L = 24;

   int RECOMMENDS_U = 25;

   int RECOMMENDS_L = 26;

   int DISCOURAGES_U = 27;

   int DISCOURAGES_L = 28;

   int EQUALS_U = 29;

   int EQUALS_L = 30;

   int IN_U = 31;

   int IN_L = 32;

   int NAME = 33;

   int AND_U = 34;

   int AND_L = 35;

   int OR_U = 36;

   int OR_L = 37;

   int XOR_U = 38;

   int XOR_L = 39;

   int NOTEQUAL = 40;

   int GREATER = 41;

   int LESS = 42;

   int GREATER_EQUAL = 43;

   int LESS_EQUAL = 44;

   int PLUS = 45;

   int MINUS = 46;

   int MUL = 47;

   int DIV = 48;

   int NOT_U = 49;

   int NOT_L = 50;

   int ARROW = 51;

   int IF_U = 52;

   int IF_L = 53;

   int ID = 54;

   int THEN_U = 55;

   int THEN_L = 56;

   int ELSE_U = 57;

   int ELSE_L = 58;

   int ENDIF_U = 59;

   int ENDIF_L = 60;

   int PIPE = 61;

   int LBRACE = 62;

   int RBRACE = 63;

   int NUMBER = 64;

   int STRING = 65;

   int TRUE_U = 66;

   int TRUE_L = 67;

   int FALSE_U = 68;

   int FALSE_L = 69;

   int COMMENT = 70;

   int WHITESPACE = 71;

   int ID_PART = 72;

   int NAME_SEGMENT = 73;

   int BASE_NAME = 74;

   int HEXDIGIT = 75;
}
