package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.evaluate.evaluator.InputStore;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;

import org.junit.Test;

/**
 * Evaluate PVSCL constraints and calculations against a loaded model, Radio selected and Car not.
 */
public class PVSCLEvaluatorTest {

	private static PVSCLEvaluator evaluator() throws Exception {
		IPVModel car = TestModels.readCar();
		ReferenceStore selected = new ReferenceStore();
		IPVElement radio = car.getElementWithName("Radio"); //$NON-NLS-1$
		selected.addElement(radio);
		selected.addProperty(radio, radio.getPropertyWithName("watts")); //$NON-NLS-1$
		PVSCLEvaluator eval = new PVSCLEvaluator(selected);
		InputStore input = new InputStore();
		input.addModel(car);
		eval.setInput(input);
		return eval;
	}

	@Test
	public void evaluatesConstraintsAndCalculations() throws Exception {
		PVSCLEvaluator eval = evaluator();
		assertTrue(eval.evaluateConstraint("Radio AND NOT Car")); //$NON-NLS-1$
		assertFalse(eval.evaluateConstraint("Radio REQUIRES Car")); //$NON-NLS-1$
		assertEquals("41.5", eval.evaluateCalculation("Radio->watts + 3 / 2").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Car:40", eval.evaluateCalculation("Car->pv:Name() + ':' + Radio->watts").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("6", eval.evaluateCalculation("{1, 2, 3}->pv:Iterate(x; acc = 0 | acc + x)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(eval.evaluateConstraint("{1, 2, 3}->pv:ForAll(x | x > 0) AND {1, 2}->pv:Size() = 2")); //$NON-NLS-1$
		// a set of collections is converted item by item into a set again
		PVSCLValue set = eval.evaluateCalculation("{{1, 2}, {1, 2}, {3}}->pv:AsSet()"); //$NON-NLS-1$
		assertEquals("{{1,2},{3}} ps:integer[]{}", set + " " + set.getType()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(eval.evaluateConstraint("DEF twice(n) = n * 2; LET a = 4 IN twice(a) = 8")); //$NON-NLS-1$
		assertEquals("Radio", eval.evaluateCalculation("IF Car THEN 'x' ELSE Radio->pv:Name() ENDIF").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// a hexadecimal number is an integer, and context without a context model names no element
		assertEquals("ps:integer", eval.evaluateCalculation("0x1E").getType()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(eval.evaluateConstraint("context.Radio")); //$NON-NLS-1$
	}

	/**
	 * Unparsable code, unknown functions and type clashes are reported as PVSCLException.
	 */
	@Test
	public void errorsAreReported() throws Exception {
		PVSCLEvaluator eval = evaluator();
		String[] bad = { "Radio AND (", "pv:NoSuch(1)", "Radio->watts + TRUE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] expected = { "Radio AND (", "Unknown function 'pv:NoSuch'", "'ps:integer' and 'ps:boolean'" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < bad.length; i++) {
			try {
				eval.evaluateCalculation(bad[i]);
				fail(bad[i]);
			}
			catch (PVSCLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(expected[i]));
			}
		}
	}
}
