/*
 * Tests ModelCreator. createModel with the feature model type returns a ready FeatureModel whose
 * model name and root name are both the given name. The XML from serializeModel, read back through
 * PulledReader, keeps the ID, root ID and name. An unknown type string is refused with a
 * CoreException.
 */
package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * Create a new model, write it and read it back.
 */
public class ModelCreatorTest {

	@Test
	public void createdFeatureModelIsReadyAndReadsBack() throws Exception {
		PVModel model = ModelCreator.createModel("Demo", ModelConstants.FM_TYPE); //$NON-NLS-1$

		assertTrue(model instanceof FeatureModel);
		assertEquals(IModelState.STATE_READY, model.getState());
		assertEquals("Demo", model.getName()); //$NON-NLS-1$
		assertEquals("Demo", model.getRoot().getName()); //$NON-NLS-1$

		String xml = ModelCreator.serializeModel(model);
		// The serialized string is encoded as UTF-8 bytes so that the reader gets a byte stream.
		IPVModel copy = new PulledReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readModel(); //$NON-NLS-1$
		assertEquals(model.getID(), copy.getID());
		assertEquals(model.getRootID(), copy.getRootID());
		assertEquals("Demo", copy.getName()); //$NON-NLS-1$
	}

	@Test(expected = CoreException.class)
	public void unknownModelTypeIsRefused() throws Exception {
		ModelCreator.createModel("Demo", "ps:unknown"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
