package com.ps.consul.eclipse.ui.pvscleditor.edit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.ps.consul.eclipse.core.model.IPVModel;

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
}
