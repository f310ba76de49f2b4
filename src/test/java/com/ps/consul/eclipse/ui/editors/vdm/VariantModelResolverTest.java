/*
 * Parses a feature model from EvaluatorTest.FM and a variant model from EvaluatorTest.vdm, then
 * checks the static queries of VariantModelResolver against both. The assertions expect Manual and
 * Automatic to form one group of alternatives, Radio to have none, and the variant model to select
 * Manual.
 */
package com.ps.consul.eclipse.ui.editors.vdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.evaluator.EvaluatorTest;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Query alternatives and selected children of feature model elements in a variant model.
 */
public class VariantModelResolverTest {

	@Test
	public void findsAlternativesAndSelectedChildren() throws Exception {
		IPVModel fm = ModelLogic.createLocalModel(new ByteArrayInputStream(EvaluatorTest.FM.getBytes("UTF-8"))); //$NON-NLS-1$
		// EvaluatorTest.vdm builds the variant model text from the strings given here. The
		// assertions rely on Manual and Radio being selected and Engine excluded.
		String vdmText = EvaluatorTest.vdm("", "ps:selected:manual", "ps:selected:radio", "ps:excluded:engine"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		IPVVariantModel vdm = (IPVVariantModel) ModelLogic.createLocalModel(new ByteArrayInputStream(vdmText.getBytes("UTF-8"))); //$NON-NLS-1$
		IPVElement manual = fm.getElementWithName("Manual"); //$NON-NLS-1$
		IPVElement automatic = fm.getElementWithName("Automatic"); //$NON-NLS-1$
		IPVElement radio = fm.getElementWithName("Radio"); //$NON-NLS-1$

		// The alternatives of Automatic include Automatic itself, listed after Manual. Radio
		// belongs to no such group, so it gets an empty array rather than null.
		assertArrayEquals(new IPVElement[] { manual, automatic }, VariantModelResolver.getAlternatives(automatic));
		assertEquals(0, VariantModelResolver.getAlternatives(radio).length);
		// Only selected alternatives other than the queried element are returned. Asking from
		// Automatic gives Manual; asking from Manual gives nothing, because Manual is the only
		// selected member of its group.
		assertArrayEquals(new IPVElement[] { manual }, VariantModelResolver.getSelectedAlternatives(vdm, automatic));
		assertEquals(0, VariantModelResolver.getSelectedAlternatives(vdm, manual).length);
		assertEquals(0, VariantModelResolver.getSelectedAlternatives(vdm, radio).length);
		// The last argument is a mask of state flags. With SELECTION alone, two of the root's
		// children count.
		assertEquals(2, VariantModelResolver.getSelectedChilds(vdm, fm.getRoot(), VariantElementState.SELECTION).length);
		// Combining the flags with OR widens the mask, so an excluded child adds one to the two
		// selected ones.
		assertEquals(3, VariantModelResolver.getSelectedChilds(vdm, fm.getRoot(), VariantElementState.SELECTION | VariantElementState.EXCLUSION).length);
	}
}
