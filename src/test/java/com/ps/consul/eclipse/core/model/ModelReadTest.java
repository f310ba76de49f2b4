package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.xml.ID;

import java.util.List;

import org.junit.Test;

/**
 * Job: read a feature model file into a ready model and query it.
 */
public class ModelReadTest {

	@Test
	public void readsFeatureModelReadyForUse() throws Exception {
		IPVModel model = TestModels.readCar();

		assertTrue(model instanceof FeatureModel);
		assertEquals(IModelState.STATE_READY, model.getState());
		assertFalse(model.isChanged());
		assertEquals("Car", model.getName()); //$NON-NLS-1$
		assertEquals("Demo", model.getText()); //$NON-NLS-1$

		IPVElement root = model.getRoot();
		assertEquals("e1", root.getID().toString()); //$NON-NLS-1$
		assertEquals("My Car", root.getVName()); //$NON-NLS-1$
		List<IPVElement> children = root.getChildren();
		assertEquals(1, children.size());

		IPVElement radio = model.getElementWithName("Radio"); //$NON-NLS-1$
		assertEquals(children.get(0), radio);
		assertEquals(root, radio.getParent());
		assertEquals("ps:optional", radio.getVariationType()); //$NON-NLS-1$
		assertEquals("40", radio.getPropertyWithName("watts").getFirstConstant().getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Engine", radio.getRestrictionSet().getFirstRestriction().getFirstScript().getContent()); //$NON-NLS-1$
		assertEquals(model, radio.getModelContainer());
		assertEquals(radio, model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
	}

	/**
	 * The description chooser prefers plain text without language and never returns null.
	 */
	@Test
	public void descriptionsFallBackToEmptyText() throws Exception {
		IPVModel model = TestModels.readCar();
		IPVElement radio = model.getElementWithName("Radio"); //$NON-NLS-1$
		assertEquals("", radio.getText()); //$NON-NLS-1$
		assertEquals("", radio.getVName()); //$NON-NLS-1$
		assertEquals("", model.getDesc("text/html")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Demo", model.getText("de")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
