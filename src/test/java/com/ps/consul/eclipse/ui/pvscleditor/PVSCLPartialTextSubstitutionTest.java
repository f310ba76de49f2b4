/*
 * Builds a substitution over a PVSCLEvaluator whose selection holds the Radio element and its
 * watts property. It then checks that each brace-delimited calculation in a text is replaced by
 * its result and that escaped braces stay literal. It also checks that malformed or failing
 * calculations surface as CoreException with an invalid-argument status.
 */
package com.ps.consul.eclipse.ui.pvscleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluator;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.ReferenceStore;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * Replace the {calc} parts of a text with their PVSCL results.
 */
public class PVSCLPartialTextSubstitutionTest {

	/**
	 * Reads the car model again on each call, so the two tests share no evaluator state.
	 */
	private static PVSCLPartialTextSubstitution substitution() throws Exception {
		IPVElement radio = TestModels.readCar().getElementWithName("Radio"); //$NON-NLS-1$
		ReferenceStore selected = new ReferenceStore();
		selected.addElement(radio);
		selected.addProperty(radio, radio.getPropertyWithName("watts")); //$NON-NLS-1$
		return new PVSCLPartialTextSubstitution(new PVSCLEvaluator(selected));
	}

	@Test
	public void substitutesCalculations() throws Exception {
		PVSCLPartialTextSubstitution sub = substitution();
		// Traced: {Radio->watts} gives 40, and the backslash-escaped {x} keeps its braces as plain
		// text. The brace inside 'a}b' belongs to the string, so that marker ends only at the
		// brace after the closing quote. Spaces around 1 + 1 are allowed and the result is 2.
		assertEquals("Radio: 40 W, {x}, a}b, 2", sub.substitute("Radio: {Radio->watts} W, \\{x\\}, {'a}b'}, { 1 + 1 }")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("\\{'a'\\}", sub.escape("{'a'}")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("{'a'}", sub.unescape(sub.escape("{'a'}"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An open marker, an open string and a failing calculation are errors with code 259.
	 */
	@Test
	public void errorsAreCoreExceptions() throws Exception {
		PVSCLPartialTextSubstitution sub = substitution();
		String[] bad = { "x {1 + ", "x {'a}", "x {1 + TRUE}" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] expected = { "Substitution marker not closed: 1 + ", "String inside calculation not closed: 'a}", "Error parsing calculation: 1 + TRUE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < bad.length; i++) {
			try {
				sub.substitute(bad[i]);
				// Reached only when substitute does not throw; the AssertionError from fail is not
				// a CoreException, so the catch below cannot hide it.
				fail(bad[i]);
			}
			catch (CoreException e) {
				assertEquals(ICoreErrorTypes.INVALID_ARGUMENT, e.getStatus().getCode());
				assertTrue(e.getMessage(), e.getMessage().startsWith(expected[i]));
			}
		}
	}
}
