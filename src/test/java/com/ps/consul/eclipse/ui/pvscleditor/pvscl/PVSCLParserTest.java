/*
 * Lexes source with the generated PVSCLLexer and compares the token types it yields with the
 * constants in PVSCLParserTokenTypes, the parser's token-name table and the keyword strings in
 * PVSCLConstants. lex and types turn a string into its token list or type list, which each test
 * compares with expected values. Reflection over the constant classes lets the checks run over
 * their public fields instead of a hand-written list.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import antlr.Token;

/**
 * The generated lexer and parser against the committed token numbers, which the tree walkers use
 * as literal numbers.
 */
public class PVSCLParserTest {

	/**
	 * Pulls tokens until the EOF type, which is left out of the list, so the lists the tests
	 * compare hold only real tokens.
	 */
	private static List<Token> lex(String code) throws Exception {
		PVSCLLexer lexer = new PVSCLLexer(new StringReader(code));
		List<Token> tokens = new ArrayList<Token>();
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken())
			tokens.add(t);
		return tokens;
	}

	private static List<Integer> types(String code) throws Exception {
		List<Integer> res = new ArrayList<Integer>();
		for (Token t : lex(code))
			res.add(t.getType());
		return res;
	}

	@Test
	public void generatedTokenNamesMatchCommittedNumbers() throws Exception {
		// The name table must end exactly at HEXDIGIT, so HEXDIGIT has to be the highest committed
		// token number.
		assertEquals(PVSCLParserTokenTypes.HEXDIGIT + 1, PVSCLParser._tokenNames.length);
		for (Field f : PVSCLParserTokenTypes.class.getFields()) {
			int type = f.getInt(null);
			// Token numbers below LIST are not checked against the name table.
			if (type < PVSCLParserTokenTypes.LIST)
				continue;
			String expected = f.getName();
			// keywords are named by their literal text, e.g. "\"DEF\"" for DEF_U
			if (Arrays.asList(PVSCLConstants.KEYWORDS_ALL).contains(keyword(f.getName())))
				expected = '"' + keyword(f.getName()) + '"';
			assertEquals(f.getName(), expected, PVSCLParser._tokenNames[type]);
		}
	}

	/**
	 * Returns the value of the PVSCLConstants field with the given name, or null when that class
	 * has no public field of that name.
	 */
	private static String keyword(String name) throws Exception {
		try {
			return (String) PVSCLConstants.class.getField(name).get(null);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	@Test
	public void keywordsOnlyInUpperAndLowerCase() throws Exception {
		for (Field f : PVSCLConstants.class.getFields()) {
			String word = f.get(null) instanceof String ? (String) f.get(null) : null;
			if (!Arrays.asList(PVSCLConstants.KEYWORDS_ALL).contains(word))
				continue;
			// Keywords with no field of their own in PVSCLParserTokenTypes must lex as a plain
			// NAME.
			int expected = PVSCLParserTokenTypes.NAME; // CONTEXT and SELF are names
			try {
				expected = PVSCLParserTokenTypes.class.getField(f.getName()).getInt(null);
			} catch (NoSuchFieldException e) {
				// not a token
			}
			// Each keyword on its own must give exactly one token, of its own type.
			assertEquals(word, Arrays.asList(expected), types(word));
		}
		// Mixed-case spellings are not keywords: And and Endif lex as two names.
		assertEquals(Arrays.asList(PVSCLParserTokenTypes.NAME, PVSCLParserTokenTypes.NAME), types("And Endif")); //$NON-NLS-1$
	}

	@Test
	public void operatorsCommentsAndNames() throws Exception {
		// Traced: <> and != both give NOTEQUAL, and :Root:a[2].x is a single NAME. -0x1F is MINUS
		// followed by a hex NUMBER. Neither comment kind yields a token, and the escaped quote
		// stays inside the STRING.
		assertEquals(Arrays.asList(PVSCLParserTokenTypes.NAME, PVSCLParserTokenTypes.NOTEQUAL, PVSCLParserTokenTypes.NAME,
				PVSCLParserTokenTypes.NOTEQUAL, PVSCLParserTokenTypes.LESS_EQUAL, PVSCLParserTokenTypes.GREATER_EQUAL,
				PVSCLParserTokenTypes.LESS, PVSCLParserTokenTypes.MINUS, PVSCLParserTokenTypes.MINUS, PVSCLParserTokenTypes.NUMBER,
				PVSCLParserTokenTypes.ARROW, PVSCLParserTokenTypes.DIV, PVSCLParserTokenTypes.ID, PVSCLParserTokenTypes.STRING),
				types("pv:Size <> :Root:a[2].x != <= >= < - -0x1F -> / /* a\n b */ @m/e1 // c\n'it\\'s'")); //$NON-NLS-1$
		// Token text keeps the @ of an ID, the quotes and backslash of a string, and a number with
		// an exponent exactly as written.
		List<Token> tokens = lex("@m/e1 'a\\'b' 2.5E-3"); //$NON-NLS-1$
		assertEquals("@m/e1", tokens.get(0).getText()); //$NON-NLS-1$
		assertEquals("'a\\'b'", tokens.get(1).getText()); //$NON-NLS-1$
		assertEquals("2.5E-3", tokens.get(2).getText()); //$NON-NLS-1$
	}

	@Test
	public void tabIsOneColumn() throws Exception {
		// PVSCLChecker computes offsets as line offset + column - 1
		Token bb = lex("A\tREQUIRES\tBb\n\tC").get(2); //$NON-NLS-1$
		assertEquals(1, bb.getLine());
		assertEquals(12, bb.getColumn());
		Token c = lex("A\tREQUIRES\tBb\n\tC").get(3); //$NON-NLS-1$
		assertEquals(2, c.getLine());
		assertEquals(2, c.getColumn());
	}
}
