package com.ps.consul.eclipse.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.transform.ClientTransformModule;
import com.ps.consul.eclipse.core.transform.ClientTransformRequest;
import com.ps.consul.eclipse.core.transform.ClientTransformRequestHandler;
import com.ps.consul.eclipse.core.transform.ClientTransformStatus;
import com.ps.consul.eclipse.core.transform.IClientTransformModule;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.xml.NodeEx;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIn;

/**
 * A variant model transformed on a remote core; the module configuration runs a client
 * transformation module through the core's upcalls (init, work, done) and the result is reported.
 */
public class TransformManagerTest {

	/**
	 * One folder serves the whole class, so the files written in setUp stay in place for both
	 * tests.
	 */
	@ClassRule
	public static TemporaryFolder s_Folder = new TemporaryFolder();

	/**
	 * Set once in setUp and shared by both tests; closed in tearDown.
	 */
	private static StandIn s_Core;
	private static IPVVariantModel s_Vdm;
	private static ConfigSpace s_Space;

	/** What the modules were called with, in order. */
	private static final List<String> s_Calls = new ArrayList<String>();

	/**
	 * Records its steps; parameter "fail" names the step that answers with that status text.
	 */
	public static class RecordingModule extends ClientTransformModule {
		/**
		 * Null unless the configuration passes a "fail" parameter; its value then becomes the
		 * status text that work returns.
		 */
		private String m_Fail = null;

		@Override
		public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String, String> variables,
				Map<String, String> parameter) {
			super.init(vdm, models, variables, parameter);
			// For the Default configuration this records "init <vdm id> Car hello Default".
			// models[0] is the Car feature model, and the "transformation" variable carries the
			// configuration name. In the Failing configuration greeting is absent, so "null" is
			// recorded.
			s_Calls.add("init " + vdm.getID() + " " + models[0].getName() + " " + parameter.get("greeting") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ " " + variables.get("transformation")); //$NON-NLS-1$ //$NON-NLS-2$
			// Stays null when the parameter is missing, and work then returns STATUS_OK.
			m_Fail = parameter.get("fail"); //$NON-NLS-1$
			return ClientTransformStatus.STATUS_OK;
		}

		@Override
		public ClientTransformStatus work() {
			s_Calls.add("work"); //$NON-NLS-1$
			// In the Failing configuration this returns status text "fatal" with message "work
			// failed"; the second test reads that message back from the result node.
			return (m_Fail != null) ? new ClientTransformStatus(m_Fail, "work failed") : ClientTransformStatus.STATUS_OK; //$NON-NLS-1$
		}

		@Override
		public ClientTransformStatus done() {
			// Recorded in both tests; after the failing work step, done is still the third entry.
			s_Calls.add("done"); //$NON-NLS-1$
			return ClientTransformStatus.STATUS_OK;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		s_Core = StandIn.signedIn("dave", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
		// the host supplies its client modules through the handler's instance creation
		s_Core.getCoreManager().registerServerRequestHandler(ClientTransformRequestHandler.HANDLER_ID, new ClientTransformRequestHandler() {
			@Override
			protected IClientTransformModule createInstance(ClientTransformRequest request) throws CoreException {
				// The module ID is the tname attribute from modules.xml; any other ID fails the
				// assertion inside the handler.
				assertEquals("test.recorder", request.getModuleID()); //$NON-NLS-1$
				return new RecordingModule();
			}
		});

		File dir = s_Folder.getRoot();
		IPVModel fm = ModelCreator.createModel("Car", "ps:fm"); //$NON-NLS-1$ //$NON-NLS-2$
		URL fmUrl = write(fm, new File(dir, "car.xfm")); //$NON-NLS-1$
		URL vdmUrl = write(ModelCreator.createModel("Small", "ps:vdm"), new File(dir, "small.vdm")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// "Default" gives the module greeting=hello. "Failing" gives only fail=fatal, so its init
		// sees no greeting. Both name the same module type, test.recorder.
		Files.write(new File(dir, "modules.xml").toPath(), ("<moduleconfigs><moduleconfig name=\"Default\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<module name=\"rec\" tname=\"test.recorder\"><parameter name=\"greeting\" type=\"ps:string\">hello</parameter></module>" //$NON-NLS-1$
				+ "</moduleconfig><moduleconfig name=\"Failing\">" //$NON-NLS-1$
				+ "<module name=\"rec\" tname=\"test.recorder\"><parameter name=\"fail\" type=\"ps:string\">fatal</parameter></module>" //$NON-NLS-1$
				+ "</moduleconfig></moduleconfigs>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		File csFile = new File(dir, "space.xcs"); //$NON-NLS-1$
		// The space is filled and written through this instance, then read back from the file at
		// the next steps into the instance the tests use.
		ConfigSpace cs = new ConfigSpace(csFile, true);
		// Points the space's transform lookup at modules.xml, which holds the two configurations
		// named by the tests.
		cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM, ConfigSpace.CS_LOOKUP_PROPTYPE_TRANSFORM, new File(dir, "modules.xml").getPath()); //$NON-NLS-1$
		cs.addUsedModel(fm.getID(), "fm", fmUrl); //$NON-NLS-1$
		cs.write();
		s_Space = new ConfigSpace(csFile, false);
		// Global state: every model lookup goes through this space until tearDown resets it.
		ModelFinder.setModelLookup(new TestModels.ConfigSpaceLookup(s_Space));

		s_Vdm = (IPVVariantModel) ConsulCorePlugin.getDefault().getModelManager().openModel(vdmUrl);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Clears the global lookup before the core closes, so later test classes do not resolve
		// models through this space.
		ModelFinder.setModelLookup(null);
		s_Core.close();
	}

	@Test
	public void clientModuleRunsThroughTheCore() throws Exception {
		// s_Calls is static, so entries from the other test must be dropped first.
		s_Calls.clear();
		TransformManager tm = (TransformManager) ConsulCorePlugin.getDefault().getTransformManager();
		tm.transform(s_Vdm, s_Space, new TransformSettings("Default"), null); //$NON-NLS-1$

		// Results are kept per variant model ID, so the lookup uses the same ID that was
		// transformed.
		ITransformResult result = tm.getLastResult(s_Vdm.getID());
		assertTrue(result.succeeded());
		assertEquals(s_Vdm.getID(), result.getVdmID());
		// The order must be exactly init, work, done, each called once.
		assertEquals("[init " + s_Vdm.getID() + " Car hello Default, work, done]", s_Calls.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void fatalStatusFailsTheTransformation() throws Exception {
		s_Calls.clear();
		TransformManager tm = (TransformManager) ConsulCorePlugin.getDefault().getTransformManager();
		tm.transform(s_Vdm, s_Space, new TransformSettings("Failing"), null); //$NON-NLS-1$

		ITransformResult result = tm.getLastResult(s_Vdm.getID());
		assertFalse(result.succeeded());
		// The failure text is the content of the first "message" node in the result.
		assertEquals("work failed", NodeEx.getContent(NodeEx.find(result.getNode(), "message"))); //$NON-NLS-1$ //$NON-NLS-2$
		// the fatal status ends the context on the client: done comes from there, not from the core
		assertEquals("[init " + s_Vdm.getID() + " Car null Failing, work, done]", s_Calls.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static URL write(IPVModel model, File file) throws Exception {
		return s_Core.putModel(file, ModelCreator.serializeModel(model));
	}
}
