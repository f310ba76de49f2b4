/*
 * Parses PVSCL source with PVSCLSemParser and walks the resulting semantic tree by casting each
 * node to the class its position must have. A tree of another shape therefore fails with a
 * ClassCastException or an assertion. Operators are compared by token type, and upper- and
 * lower-case keyword spellings are distinct types, such as AND_U and OR_L. getErrors is read after
 * parse to see syntax errors, and parseCalculation is used for sources that start with
 * definitions.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParserTokenTypes;

/**
 * Source text to semantic tree: precedence, the shapes the builders read by position, and errors.
 */
public class PVSCLSemParserTest {

	/**
	 * Casts to PVSCLElementRef, so a node of another kind fails the test instead of being compared
	 * as a string.
	 */
	private static String ref(PVSCLObject obj) {
		return ((PVSCLElementRef) obj).getFullRef();
	}

	@Test
	public void constraintTree() throws Exception {
		// relations bind loosest, AND/OR/XOR share one left-associative level, NOT binds tightest
		PVSCLSemParser parser = new PVSCLSemParser("A AND B or C\nREQUIRES not D"); //$NON-NLS-1$
		// Traced: the root is REQUIRES, with (A AND B) or C as its left operand and not D as its
		// right.
		PVSCLOperation req = (PVSCLOperation) parser.parse();
		assertTrue(parser.getErrors().isEmpty());
		assertEquals(PVSCLParserTokenTypes.REQUIRES_U, req.getOperator());
		PVSCLOperation or = (PVSCLOperation) req.getFirstOperand();
		assertEquals(PVSCLParserTokenTypes.OR_L, or.getOperator());
		PVSCLOperation and = (PVSCLOperation) or.getFirstOperand();
		assertEquals(PVSCLParserTokenTypes.AND_U, and.getOperator());
		assertEquals("A", ref(and.getFirstOperand())); //$NON-NLS-1$
		assertEquals("C", ref(or.getSecondOperand())); //$NON-NLS-1$
		PVSCLOperation not = (PVSCLOperation) req.getSecondOperand();
		assertEquals(PVSCLParserTokenTypes.NOT_L, not.getOperator());
		assertEquals(1, not.getOperands().size());
		assertEquals("D", ref(not.getFirstOperand())); //$NON-NLS-1$
		assertEquals(2, not.getLine());
		assertEquals(10, not.getColumn());
		// toString keeps the source's case for keywords, joins the two lines with a space and
		// writes NOT in call form.
		assertEquals("A AND B or C REQUIRES not(D)", req.toString()); //$NON-NLS-1$
	}

	@Test
	public void calculationTree() throws Exception {
		// parseCalculation gives a PVSCLDefinitions that holds the DEF list and the final
		// expression.
		PVSCLDefinitions defs = (PVSCLDefinitions) new PVSCLSemParser(
				"DEF twice(x) = x * 2;\nLET n = @m/e->pv:Size() IN twice(n) + 1 - -0x10").parseCalculation(); //$NON-NLS-1$
		PVSCLDefinition def = (PVSCLDefinition) defs.getDefinitions().get(0);
		assertEquals(1, defs.getDefinitions().size());
		assertEquals("twice", def.getName()); //$NON-NLS-1$
		assertEquals(Arrays.asList("x"), def.getParameters()); //$NON-NLS-1$
		assertEquals(PVSCLParserTokenTypes.MUL, ((PVSCLOperation) def.getBody()).getOperator());

		PVSCLLocalDecls let = (PVSCLLocalDecls) defs.getExpression();
		assertEquals(2, let.getLine());
		PVSCLVariableDecl n = (PVSCLVariableDecl) let.getDeclarators().get(0);
		assertEquals("n", n.getName()); //$NON-NLS-1$
		PVSCLPropertyRef size = (PVSCLPropertyRef) n.getInitializer();
		assertEquals("pv:Size", size.getName()); //$NON-NLS-1$
		// Empty parentheses give an empty argument list, unlike the null list of a property
		// written without them.
		assertTrue(size.getArguments().isEmpty());
		PVSCLElementRef e = (PVSCLElementRef) size.getContext();
		// @m/e is an ID reference, split at the slash into model part m and element part e.
		assertTrue(e.isIDRef());
		assertEquals("m", e.getModelPart()); //$NON-NLS-1$
		assertEquals("e", e.getElementPart()); //$NON-NLS-1$

		// left-associative: (twice(n) + 1) - (-0x10)
		PVSCLOperation minus = (PVSCLOperation) let.getExpression();
		assertEquals(PVSCLParserTokenTypes.MINUS, minus.getOperator());
		PVSCLOperation neg = (PVSCLOperation) minus.getSecondOperand();
		assertEquals(PVSCLParserTokenTypes.NEG, neg.getOperator());
		// 0x10 is read as 16 and held as a double.
		assertEquals(16.0, ((PVSCLLiteral) neg.getFirstOperand()).getDoubleValue(), 0.0);
		// A call without an arrow becomes a PVSCLFunctionCall, while pv:Size after -> became a
		// PVSCLPropertyRef.
		PVSCLFunctionCall twice = (PVSCLFunctionCall) ((PVSCLOperation) minus.getFirstOperand()).getFirstOperand();
		assertEquals("twice", twice.getName()); //$NON-NLS-1$
		assertEquals("n", ref(twice.getArguments().get(0))); //$NON-NLS-1$
	}

	@Test
	public void iteratorConditionalAndListShapes() throws Exception {
		PVSCLConditional cond = (PVSCLConditional) new PVSCLSemParser(
				"if E->pv:Iterate(x; acc = 0 | acc + x) > 1 then {'a', 'b'} else {} endif").parse(); //$NON-NLS-1$
		// Lower-case if, then, else and endif parse too. The condition is the > operation, whose
		// left operand is the pv:Iterate property.
		PVSCLPropertyRef iterate = (PVSCLPropertyRef) ((PVSCLOperation) cond.getCondition()).getFirstOperand();
		// The clause x; acc = 0 | acc + x becomes one PVSCLIterator argument.
		PVSCLIterator it = (PVSCLIterator) iterate.getArguments().get(0);
		assertEquals("x", it.getIteratorName()); //$NON-NLS-1$
		assertEquals("acc", it.getAccumulatorName()); //$NON-NLS-1$
		assertTrue(((PVSCLLiteral) it.getAccumulatorInit()).isInteger());
		assertEquals(PVSCLParserTokenTypes.PLUS, ((PVSCLOperation) it.getExpression()).getOperator());
		// List items are literals whose string value has the quotes removed.
		assertEquals("b", ((PVSCLLiteral) ((PVSCLListLiteral) cond.getConsequence()).getItems().get(1)).getStringValue()); //$NON-NLS-1$
		assertTrue(((PVSCLListLiteral) cond.getAlternative()).getItems().isEmpty());
		// a property without parentheses has no argument list
		assertNull(((PVSCLPropertyRef) new PVSCLSemParser("self:x->attr").parse()).getArguments()); //$NON-NLS-1$
	}

	@Test
	public void syntaxErrorGivesNullAndPosition() throws Exception {
		PVSCLSemParser parser = new PVSCLSemParser("A AND\n(B OR C"); //$NON-NLS-1$
		assertNull(parser.parse());
		assertEquals(1, parser.getErrors().size());
		// The missing RPAREN is reported one column past the last character: (B OR C has seven
		// characters, hence column 8. PVSCLCheckerTest sees column 9 because of its leading tab.
		assertEquals("line 2:8: expecting RPAREN, found 'null'", parser.getErrors().get(0).toString()); //$NON-NLS-1$
		// Empty source also parses to null.
		assertNull(new PVSCLSemParser("").parse()); //$NON-NLS-1$
	}
}
