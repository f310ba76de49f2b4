package com.ps.consul.eclipse.ui.pvscleditor.edit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;

/**
 * Syntax errors come back as problems that name their line and column.
 */
public class PVSCLCheckerTest {

	@Test
	public void syntaxErrorReportedWithLineAndColumn() {
		List<PVSCLCheckProblem> problems = new PVSCLChecker().checkConstraint("A AND\n\t(B OR C", (IPVModel) null); //$NON-NLS-1$
		assertEquals(1, problems.size());
		assertEquals("line 2:9: expecting RPAREN, found 'null'", problems.get(0).msg); //$NON-NLS-1$
		problems = new PVSCLChecker().checkCalculation("1 +\n+", (IPVModel) null); //$NON-NLS-1$
		assertEquals(1, problems.size());
		assertEquals("line 2:2: unexpected token: null", problems.get(0).msg); //$NON-NLS-1$
	}

	/**
	 * Names that resolve to nothing in the model are reported with their position; DEF parameters
	 * and LET variables are known names.
	 */
	@Test
	public void unknownNamesReportedWithPosition() throws Exception {
		IPVModel car = TestModels.readCar();
		List<PVSCLCheckProblem> problems = new PVSCLChecker().checkConstraint(
				"Radio AND\n  Nav OR Car->volume > 2 OR pv:Nope(1)", car); //$NON-NLS-1$
		assertEquals("[Identifier 'Nav' not found@2:3/12+3, Attribute 'volume' not found@2:13/24+6, " //$NON-NLS-1$
				+ "Function 'pv:Nope' not found@2:29/38+7]", PVSCLAnalyserTest.describe(problems).toString()); //$NON-NLS-1$
		assertEquals(0, new PVSCLChecker().checkCalculation("DEF f(x) = x + 1; LET y = 2 IN f(y) + Radio->watts", car).size()); //$NON-NLS-1$
	}
}
