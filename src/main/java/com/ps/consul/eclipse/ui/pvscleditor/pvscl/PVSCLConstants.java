/*
 * Holds the PVSCL keyword spellings as string constants, along with keyword arrays and regular
 * expressions built from them. Each of the 21 keywords has exactly two accepted spellings: all
 * upper case (the _U constant) and all lower case (the _L constant). Mixed-case forms such as
 * "And" appear in none of the arrays or patterns. Fields of an interface are implicitly public,
 * static and final, so classes that implement it can use these names without qualification.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

public interface PVSCLConstants {

   public static final String REQUIRES_U = "REQUIRES";

   public static final String REQUIRES_L = "requires";

   public static final String RECOMMENDS_U = "RECOMMENDS";

   public static final String RECOMMENDS_L = "recommends";

   public static final String CONFLICTS_U = "CONFLICTS";

   public static final String CONFLICTS_L = "conflicts";

   public static final String DISCOURAGES_U = "DISCOURAGES";

   public static final String DISCOURAGES_L = "discourages";

   public static final String IMPLIES_U = "IMPLIES";

   public static final String IMPLIES_L = "implies";

   public static final String EQUALS_U = "EQUALS";

   public static final String EQUALS_L = "equals";

   public static final String AND_U = "AND";

   public static final String AND_L = "and";

   public static final String OR_U = "OR";

   public static final String OR_L = "or";

   public static final String XOR_U = "XOR";

   public static final String XOR_L = "xor";

   public static final String NOT_U = "NOT";

   public static final String NOT_L = "not";

   public static final String TRUE_U = "TRUE";

   public static final String TRUE_L = "true";

   public static final String FALSE_U = "FALSE";

   public static final String FALSE_L = "false";

   public static final String CONTEXT_U = "CONTEXT";

   public static final String CONTEXT_L = "context";

   public static final String SELF_U = "SELF";

   public static final String SELF_L = "self";

   public static final String IF_U = "IF";

   public static final String IF_L = "if";

   public static final String THEN_U = "THEN";

   public static final String THEN_L = "then";

   public static final String ELSE_U = "ELSE";

   public static final String ELSE_L = "else";

   public static final String ENDIF_U = "ENDIF";

   public static final String ENDIF_L = "endif";

   public static final String LET_U = "LET";

   public static final String LET_L = "let";

   public static final String IN_U = "IN";

   public static final String IN_L = "in";

   public static final String DEF_U = "DEF";

   public static final String DEF_L = "def";

   /**
    * The pattern matches the keyword alone, or the keyword followed by ':' or '.' and at least one
    * more character. For example, "context" and "context.x" match, while "contexts" and "context."
    * do not.
    */
   public static final String CONTEXT_MATCH_PATTERN = "^(context|CONTEXT)($|:.+|\\..+)$";

   public static final String SELF_MATCH_PATTERN = "^(self|SELF)($|:.+|\\..+)$";

   public static final String TRUE_MATCH_PATTERN = "^(true|TRUE)($|:.+|\\..+)$";

   public static final String FALSE_MATCH_PATTERN = "^(false|FALSE)($|:.+|\\..+)$";

   /**
    * There are 21 upper-case keywords, listed in the same order as KEYWORDS_L, so a given index
    * holds the same keyword in both arrays.
    */
   public final static String[] KEYWORDS_U = { REQUIRES_U, RECOMMENDS_U, CONFLICTS_U, DISCOURAGES_U, IMPLIES_U, EQUALS_U, AND_U,
         OR_U, XOR_U, NOT_U, TRUE_U, FALSE_U, CONTEXT_U, SELF_U, IF_U, THEN_U, ELSE_U, ENDIF_U, LET_U, IN_U, DEF_U };

   public final static String[] KEYWORDS_L = { REQUIRES_L, RECOMMENDS_L, CONFLICTS_L, DISCOURAGES_L, IMPLIES_L, EQUALS_L, AND_L,
         OR_L, XOR_L, NOT_L, TRUE_L, FALSE_L, CONTEXT_L, SELF_L, IF_L, THEN_L, ELSE_L, ENDIF_L, LET_L, IN_L, DEF_L };

   /**
    * This is KEYWORDS_U followed by KEYWORDS_L, 42 entries in all. Adding a keyword means updating
    * all three arrays.
    */
   public final static String[] KEYWORDS_ALL = { REQUIRES_U, RECOMMENDS_U, CONFLICTS_U, DISCOURAGES_U, IMPLIES_U, EQUALS_U, AND_U,
         OR_U, XOR_U, NOT_U, TRUE_U, FALSE_U, CONTEXT_U, SELF_U, IF_U, THEN_U, ELSE_U, ENDIF_U, LET_U, IN_U, DEF_U, REQUIRES_L,
         RECOMMENDS_L, CONFLICTS_L, DISCOURAGES_L, IMPLIES_L, EQUALS_L, AND_L, OR_L, XOR_L, NOT_L, TRUE_L, FALSE_L, CONTEXT_L,
         SELF_L, IF_L, THEN_L, ELSE_L, ENDIF_L, LET_L, IN_L, DEF_L };
}
