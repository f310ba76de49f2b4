package com.ps.consul.eclipse.ui.pvscleditor.acquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

/**
 * Parsing entry points: syntax errors, lexical errors and the allowerrors flag.
 */
public class PVSCLScriptParserTest {

	@Test
	public void constraintAndCalculation() {
		PVSCLObject c = PVSCLScriptParser.parse2("A requires B", false); //$NON-NLS-1$
		assertEquals(PVSCLObject.OPERATION, c.getType());
		PVSCLObject calc = PVSCLScriptParser.parseCalculation("DEF f(a) = a;\nf(1)", false); //$NON-NLS-1$
		assertEquals(PVSCLObject.DEFINITIONS, calc.getType());
		// a lexical error (unterminated string) is thrown by the parser and gives null
		assertNull(PVSCLScriptParser.parseCalculation("'abc", true)); //$NON-NLS-1$
		// a syntax error gives null, and the parser builds no tree even when errors are allowed
		assertNull(PVSCLScriptParser.parse2("A requires", false)); //$NON-NLS-1$
		assertNull(PVSCLScriptParser.parse2("A requires", true)); //$NON-NLS-1$
		assertNotNull(PVSCLScriptParser.parse2("A // note", false)); //$NON-NLS-1$
	}
}
