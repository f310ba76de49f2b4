/*
 * Opens a feature model and a variant model through the plugin's model manager from files that
 * s_Core, the signed-in core, serves. A model lookup then maps the variant model to a
 * configuration space using the feature model, so VariantModelChoiceUpdater can work with both.
 * Each call to handleChoiceChange is expected to come back as an update of the variant model:
 * first a new selection of Radio, then a change of that selection to an exclusion. The core starts
 * once per class, and the lookup is cleared after each test. The last test builds a selection
 * directly on an element that belongs to no model.
 */
package com.ps.consul.eclipse.ui.editors.vdm.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.net.URL;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIn;

/**
 * Selection changes through VariantModelChoiceUpdater come back from the core as
 * updates of the variant model.
 */
public class VariantModelChoiceUpdaterTest {

	/**
	 * The variant model starts with one selection element, s1. It references m1/e1 and has the
	 * selector ps:user, so the element list grows from one to two when Radio is selected.
	 */
	private static final String VDM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
		+ "<cm:consulmodel xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\" cm:id=\"v1\" cm:name=\"MyCar\" cm:version=\"1.5\" cm:type=\"ps:vdm\"><cm:elements>" //$NON-NLS-1$ //$NON-NLS-2$
		+ "<cm:element cm:id=\"s1\" cm:type=\"ps:selected\" cm:class=\"ps:selection\">" //$NON-NLS-1$
		+ "<cm:relations cm:id=\"sr1\" cm:class=\"ps:references\"><cm:relation cm:id=\"srr1\" cm:type=\"ps:references\"><cm:target cm:id=\"st1\">m1/e1</cm:target></cm:relation></cm:relations>" //$NON-NLS-1$
		+ "<cm:properties><cm:property cm:id=\"sp1\" cm:name=\"ps:selector\" cm:type=\"ps:string\"><cm:constant cm:id=\"sc1\" cm:type=\"ps:string\">ps:user</cm:constant></cm:property></cm:properties>" //$NON-NLS-1$
		+ "</cm:element></cm:elements></cm:consulmodel>\n"; //$NON-NLS-1$

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * The same signed-in core serves every test in the class: it is started once before them and
	 * closed once after.
	 */
	private static StandIn s_Core;

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.signedIn("carol", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@AfterClass
	public static void stopCore() {
		s_Core.close();
	}

	@After
	public void resetLookup() {
		// Clears the static lookup so that a later test never resolves models through a space
		// belonging to a closed model.
		ModelFinder.setModelLookup(null);
	}

	private URL write(String name, String text) throws Exception {
		// Writes the model text to a new temporary file and registers it with the core. The
		// returned URL is what the model manager opens.
		return s_Core.putModel(m_Folder.newFile(name), text);
	}

	@Test
	public void selectionChangesComeBackFromCore() throws Exception {
		IModelManager mm = ConsulCorePlugin.getDefault().getModelManager();
		URL fmURL = write("car.xfm", TestModels.CAR); //$NON-NLS-1$
		IPVModel fm = mm.openModel(fmURL);
		final IPVVariantModel vdm = (IPVVariantModel)mm.openModel(write("mycar.vdm", VDM)); //$NON-NLS-1$
		// the host's model lookup: the configuration space of the variant model uses the feature model
		final ConfigSpace cs = new ConfigSpace(m_Folder.newFolder("cs"), true); //$NON-NLS-1$
		// The space lists the feature model under its own ID and type at the URL it was opened
		// from.
		cs.addUsedModel(fm.getID(), fm.getType(), fmURL);
		ModelFinder.setModelLookup(new TestModels.ConfigSpaceLookup().with(vdm, cs));
		// The finally block closes both models even when an assertion fails, so no model stays
		// open for later tests.
		try {
			IPVElement radio = fm.getElementWithID(new ID("e2")); //$NON-NLS-1$
			// Before any change, Radio has no selection element in the variant model.
			assertNull(vdm.getSelectionOfReference(radio));
			// A null first argument is accepted here; only the variant model is needed for the
			// updates tested.
			VariantModelChoiceUpdater updater = new VariantModelChoiceUpdater(null, vdm);

			// a new selection (addelement)
			updater.handleChoiceChange(new IPVElement[] {radio}, null, null);
			// Radio, passed in the first array, now has a selection element in the variant model.
			assertNotNull(vdm.getSelectionOfReference(radio));
			assertEquals(VariantElementState.SELECTION, vdm.getState(radio).getSelection());
			// Two elements: the original s1 plus the new selection of Radio.
			assertEquals(2, vdm.getElementList().size());

			// a changed selection (changeelement with newtype)
			updater.handleChoiceChange(null, null, new IPVElement[] {radio});
			// Passing Radio in the third array turns its existing selection into an exclusion. The
			// element type becomes ps:excluded, and no element is added.
			assertEquals(VariantElementState.EXCLUSION, vdm.getState(radio).getSelection());
			assertEquals("ps:excluded", vdm.getSelectionOfReference(radio).getType()); //$NON-NLS-1$
			// Each of the two changes adds one undo step.
			assertEquals(2, vdm.getUndoCount());
		} finally {
			// The variant model is closed before the feature model it refers to.
			mm.closeModel(vdm);
			mm.closeModel(fm);
		}
	}

	@Test
	public void selectionOfAnElementWithoutModel() {
		Element free = new Element(new ID("x1")); //$NON-NLS-1$
		VariantElement selection = new VariantElement(new ID("s9"), "ps:selected"); //$NON-NLS-1$ //$NON-NLS-2$
		selection.setReference(free);
		// The reference is compared against an element that has no model, and isSelectionOf still
		// recognises it.
		assertTrue(selection.isSelectionOf(free));
	}
}
