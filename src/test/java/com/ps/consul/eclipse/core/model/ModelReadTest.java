/*
 * Tests reading the example Car feature model and querying its content. The first test checks
 * state, names, the root, Radio's position, properties and restriction, and lookup by ID. The
 * second checks that description queries give empty text instead of null. The third rewrites the
 * version stamp of the same file, checks that versions 1.1 and 1.4.1 read to the same ID, name and
 * element count as 1.5, and checks that 0.9 is refused.
 */
package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * Read a feature model file into a ready model and query it.
 */
public class ModelReadTest {

	@Test
	public void readsFeatureModelReadyForUse() throws Exception {
		IPVModel model = TestModels.readCar();

		assertTrue(model instanceof FeatureModel);
		assertEquals(IModelState.STATE_READY, model.getState());
		// A freshly read model reports no changes.
		assertFalse(model.isChanged());
		assertEquals("Car", model.getName()); //$NON-NLS-1$
		assertEquals("Demo", model.getText()); //$NON-NLS-1$

		IPVElement root = model.getRoot();
		assertEquals("e1", root.getID().toString()); //$NON-NLS-1$
		assertEquals("My Car", root.getVName()); //$NON-NLS-1$
		// Car has exactly one child, which the next step shows to be Radio.
		List<IPVElement> children = root.getChildren();
		assertEquals(1, children.size());

		IPVElement radio = model.getElementWithName("Radio"); //$NON-NLS-1$
		assertEquals(children.get(0), radio);
		assertEquals(root, radio.getParent());
		assertEquals("ps:optional", radio.getVariationType()); //$NON-NLS-1$
		assertEquals("40", radio.getPropertyWithName("watts").getFirstConstant().getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// Radio's restriction set holds one restriction whose first script is "Engine".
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
		// Radio has neither a description nor a visible name; both queries return "" rather than
		// null.
		assertEquals("", radio.getText()); //$NON-NLS-1$
		assertEquals("", radio.getVName()); //$NON-NLS-1$
		// The model has no HTML description, so the query gives "".
		assertEquals("", model.getDesc("text/html")); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the text "Demo" is present; asking for language "de" still returns it.
		assertEquals("Demo", model.getText("de")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IPVModel readStamped(String xml, String version) throws Exception {
		// Works only because the file contains the exact text cm:version="1.5"; the stamp is
		// replaced by plain string substitution.
		String stamped = xml.replace("cm:version=\"1.5\"", "cm:version=\"" + version + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return ModelLogic.createLocalModel(new ByteArrayInputStream(stamped.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Older format versions go through the update scripts up to 1.5; unknown ones are refused.
	 */
	@Test
	public void olderModelVersionsAreUpdated() throws Exception {
		// The path is relative to the test's working directory.
		String xml = new String(Files.readAllBytes(Paths.get("example/models/car.xfm")), StandardCharsets.UTF_8); //$NON-NLS-1$
		IPVModel current = readStamped(xml, "1.5"); //$NON-NLS-1$
		// Each older stamp must read to a model with the same ID, name and element count as the
		// 1.5 read.
		for (String version : new String[] { "1.1", "1.4.1" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IPVModel model = readStamped(xml, version);
			assertEquals(current.getID(), model.getID());
			assertEquals(current.getName(), model.getName());
			assertEquals(current.getElementList().size(), model.getElementList().size());
		}
		try {
			// No update path exists from 0.9. The CoreException carries the INVALID_MODEL code,
			// and its message names both the source version and the target version.
			readStamped(xml, "0.9"); //$NON-NLS-1$
			fail();
		} catch (CoreException e) {
			assertEquals(IServerErrorTypes.INVALID_MODEL, e.getStatus().getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("from version 0.9 to version 1.5")); //$NON-NLS-1$
		}
	}
}
