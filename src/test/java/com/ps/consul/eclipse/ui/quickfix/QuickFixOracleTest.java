package com.ps.consul.eclipse.ui.quickfix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.evaluator.EvaluatorTest;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Which quick fixes a variant model allows for feature model elements (the car model of EvaluatorTest).
 */
public class QuickFixOracleTest {

	static IPVModel read(String text) throws Exception {
		return ModelLogic.createLocalModel(new ByteArrayInputStream(text.getBytes("UTF-8"))); //$NON-NLS-1$
	}

	@Test
	public void answersSelectDeselectExclude() throws Exception {
		IPVModel fm = read(EvaluatorTest.FM);
		IPVElement engine = fm.getElementWithName("Engine"); //$NON-NLS-1$
		IPVElement automatic = fm.getElementWithName("Automatic"); //$NON-NLS-1$
		IPVElement radio = fm.getElementWithName("Radio"); //$NON-NLS-1$
		IPVVariantModel vdm = (IPVVariantModel) read(EvaluatorTest.vdm("", "ps:nonselectable:automatic", "ps:nonselectable:radio")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// a non-selectable element may still be chosen in its alternative group only
		assertTrue(QuickFixOracle.canBeSelected(vdm, new IPVElement[] { automatic }));
		assertFalse(QuickFixOracle.canBeSelected(vdm, new IPVElement[] { radio }));
		// mandatory elements cannot be deselected or excluded
		assertTrue(QuickFixOracle.canBeDeselected(vdm, new IPVElement[] { radio }));
		assertFalse(QuickFixOracle.canBeExcluded(vdm, new IPVElement[] { radio, engine }));
		assertFalse(QuickFixOracle.canBeUnexcluded(vdm, new IPVElement[] { radio }));
	}

	/**
	 * Inherited and bound selections block every change except unexcluding an inherited one.
	 */
	@Test
	public void inheritedAndBoundSelections() throws Exception {
		IPVModel fm = read(EvaluatorTest.FM);
		IPVElement[] radio = { fm.getElementWithName("Radio") }; //$NON-NLS-1$
		IPVVariantModel inherited = (IPVVariantModel) read(EvaluatorTest.vdm("", "ps:excluded:radio").replace(">ps:user<", ">ps:inherited<")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(QuickFixOracle.canBeUnexcluded(inherited, radio));
		assertFalse(QuickFixOracle.canBeSelected(inherited, radio));

		String bound = "<cm:property cm:id=\"b1\" cm:name=\"ps:bound\" cm:type=\"ps:string\"><cm:constant cm:id=\"b2\" cm:type=\"ps:string\">yes</cm:constant></cm:property>"; //$NON-NLS-1$
		IPVVariantModel boundVdm = (IPVVariantModel) read(EvaluatorTest.vdm(bound, "ps:selected:engine")); //$NON-NLS-1$
		assertFalse(QuickFixOracle.canBeDeselected(boundVdm, new IPVElement[] { fm.getElementWithName("Engine") })); //$NON-NLS-1$
		assertFalse(QuickFixOracle.canBeSelected(boundVdm, new IPVElement[] { fm.getElementWithName("Engine") })); //$NON-NLS-1$
	}
}
