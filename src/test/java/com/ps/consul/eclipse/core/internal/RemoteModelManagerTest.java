package com.ps.consul.eclipse.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import stubs.StandIn;

/**
 * The model life cycle through the ModelManager on a remote core
 * (stand-in), a ModelOperation change and its undo coming back as updates.
 */
public class RemoteModelManagerTest {

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private static StandIn s_Core;

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.signedIn("bob", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@AfterClass
	public static void stopCore() {
		s_Core.close();
	}

	@Test
	public void modelLifeCycleOnCore() throws Exception {
		IModelManager mm = ConsulCorePlugin.getDefault().getModelManager();
		File file = m_Folder.newFile("car.xfm"); //$NON-NLS-1$
		URL url = s_Core.putModel(file, TestModels.CAR);

		IPVModel model = mm.openModel(url);
		assertEquals("Car", model.getName()); //$NON-NLS-1$
		assertEquals(2, model.getElementList().size());

		// a change goes to the core and comes back as update
		ModelOperation op = new ModelOperation(model);
		Element radio = op.changeElement(model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
		radio.setName("Tuner"); //$NON-NLS-1$
		op.perform();
		assertEquals("Tuner", model.getElementWithID(new ID("e2")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, model.getUndoCount());
		assertTrue(model.isChanged());

		// the core writes its copy (ModelManager.saveModel skips models of a remote core: read-only)
		Node save = Modeling.createNewNode("savemodel"); //$NON-NLS-1$
		NodeEx.setAttribute(save, "mid", model.getID().toString()); //$NON-NLS-1$
		NodeEx.setAttribute(save, "formated", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		model.getCoreManager().requestModeling(save);
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("Tuner")); //$NON-NLS-1$

		// the undo comes back from the core
		model.update(Modeling.createUndoMsg(Modeling.createDocument(), model.getID(), 1));
		assertEquals("Radio", model.getElementWithID(new ID("e2")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, model.getUndoCount());

		// reloading brings back the saved file
		CoreResultListener reloaded = new CoreResultListener();
		mm.reloadModel(model, reloaded);
		reloaded.synchronise();
		assertEquals("Tuner", model.getElementWithID(new ID("e2")).getName()); //$NON-NLS-1$ //$NON-NLS-2$

		mm.closeModel(model);

		// a new model is created on the core; the infos of both are read in request order
		File created = new File(m_Folder.getRoot(), "new.xfm"); //$NON-NLS-1$
		URL newUrl = s_Core.onCore(created);
		mm.createModel(newUrl, "New", "ps:fm"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(created.isFile());
		ModelInfo[] infos = mm.getModelInfos(new URL[] {newUrl, url});
		assertEquals(2, infos.length);
		assertEquals("New", infos[0].getName()); //$NON-NLS-1$
		assertEquals("ps:fm", infos[0].getType()); //$NON-NLS-1$
		assertEquals("Car", infos[1].getName()); //$NON-NLS-1$
		assertEquals(new ID("m1"), infos[1].getID()); //$NON-NLS-1$
		assertEquals("New", mm.exportModel(newUrl).getName()); //$NON-NLS-1$

		mm.deleteModel(newUrl);
		assertFalse(created.exists());
	}

	/**
	 * Opening an open model as another type is refused with MODEL_WRONG_TYPE and leaves its open count as it
	 * was, so one close closes it.
	 */
	@Test
	public void openAsWrongTypeKeepsTheOpenCount() throws Exception {
		ModelManager mm = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		URL url = s_Core.putModel(m_Folder.newFile("typed.xfm"), TestModels.CAR.replace("\"m1\"", "\"m4\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPVModel model = mm.openModel(url);
		try {
			mm.openModel(url, "ps:vdm"); //$NON-NLS-1$
			fail("feature model opened as variant model"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertEquals(ICoreErrorTypes.MODEL_WRONG_TYPE, e.getStatus().getCode());
		}
		mm.closeModel(model);
		assertNull(mm.findModel(model.getID()));
	}

	/**
	 * A model opens by its URL with escaped characters; a plus in the file name stays a plus.
	 */
	@Test
	public void escapedUrlOpensTheFileItNames() throws Exception {
		IModelManager mm = ConsulCorePlugin.getDefault().getModelManager();
		URL url = s_Core.putModel(m_Folder.newFile("my car+.xfm"), TestModels.CAR.replace("\"m1\"", "\"m5\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPVModel model = mm.openModel(new URL(url.toString().replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Car", model.getName()); //$NON-NLS-1$
		mm.closeModel(model);
	}

	/**
	 * saveModelAs stores the open model in a new local file and in a new file on the core, answering
	 * each listener; an existing local file is refused with INVALID_MODEL_URL.
	 */
	@Test
	public void saveModelAsWritesNewFiles() throws Exception {
		IModelManager mm = ConsulCorePlugin.getDefault().getModelManager();
		IPVModel model = mm.openModel(s_Core.putModel(m_Folder.newFile("as.xfm"), TestModels.CAR.replace("\"m1\"", "\"m3\""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			File local = new File(m_Folder.getRoot(), "local.xfm"); //$NON-NLS-1$
			File remote = new File(m_Folder.getRoot(), "remote.xfm"); //$NON-NLS-1$
			URL[] destinations = { local.toURI().toURL(), s_Core.onCore(remote) };
			for (URL destination : destinations) {
				CoreResultListener saved = new CoreResultListener();
				mm.saveModelAs(model, destination, saved);
				saved.synchronise();
			}
			for (File file : new File[] { local, remote }) {
				IPVModel copy = ModelLogic.createLocalModel(new FileInputStream(file));
				assertEquals("Car", copy.getName()); //$NON-NLS-1$
				assertEquals(model.getID(), copy.getID());
				assertEquals(model.getElementList().size(), copy.getElementList().size());
			}
			try {
				mm.saveModelAs(model, destinations[0], new CoreResultListener());
				fail("existing file overwritten"); //$NON-NLS-1$
			} catch (CoreException e) {
				assertEquals(IServerErrorTypes.INVALID_MODEL_URL, e.getStatus().getCode());
			}
		} finally {
			mm.closeModel(model);
		}
	}

	/**
	 * A change list with a change ticket the model no longer has is refused with INVALID_CHANGE_TICKET; the refusal
	 * carries the current ticket, so the next request passes, and the synchronous update retries.
	 */
	@Test
	public void staleChangeTicketIsRefused() throws Exception {
		ModelManager mm = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		URL url = s_Core.putModel(m_Folder.newFile("stale.xfm"), TestModels.CAR.replace("\"m1\"", "\"m2\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPVModel model = mm.openModel(url);
		try {
			assertNotEquals("", mm.getTicket(model.getID())); //$NON-NLS-1$
			mm.internalSyncModel(Collections.singletonList(staleTicket(model)));
			try {
				rename(model, "Auto").perform(); //$NON-NLS-1$
				fail("stale ticket accepted"); //$NON-NLS-1$
			} catch (CoreException e) {
				assertEquals(IServerErrorTypes.INVALID_CHANGE_TICKET, e.getStatus().getCode());
			}
			assertEquals("Car", model.getElementWithID(new ID("e1")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
			rename(model, "Auto").perform(); //$NON-NLS-1$
			assertEquals("Auto", model.getElementWithID(new ID("e1")).getName()); //$NON-NLS-1$ //$NON-NLS-2$

			mm.internalSyncModel(Collections.singletonList(staleTicket(model)));
			Document doc = Modeling.createDocument();
			Node cmdlist = Modeling.createCmdList(doc, model.getID());
			Node change = Modeling.createChangeElementMsg(doc, model.getElementWithID(new ID("e1"))); //$NON-NLS-1$
			change.appendChild(Modeling.createNewNameMsg(doc, "Car")); //$NON-NLS-1$
			cmdlist.appendChild(change);
			model.update(cmdlist);
			assertEquals("Car", model.getElementWithID(new ID("e1")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			mm.closeModel(model);
		}
	}

	private static ModelOperation rename(IPVModel model, String name) throws CoreException {
		ModelOperation op = new ModelOperation(model);
		op.changeElement(model.getElementWithID(new ID("e1"))).setName(name); //$NON-NLS-1$
		return op;
	}

	private static Node staleTicket(IPVModel model) {
		Node update = Modeling.createNewNode("update"); //$NON-NLS-1$
		NodeEx.setAttribute(update, "mid", model.getID().toString()); //$NON-NLS-1$
		NodeEx.setAttribute(update, "changeticket", "stale"); //$NON-NLS-1$ //$NON-NLS-2$
		return update;
	}
}
