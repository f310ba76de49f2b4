/*
 * Tests ToolConnector's start and dispose cycle against the stubs/core-server installation. One
 * test checks that a connector started after dispose gets a new ConsulCorePlugin whose transform
 * manager knows no earlier result. Another registers a transform request handler on a remote core,
 * runs a transform and checks that the handler's upcall sees the plugin current in the host
 * thread. A last one builds two versioned plugin folders and checks that DefaultSettings picks the
 * newer one.
 */
package com.ps.consul.eclipse.core;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.internal.CoreOneTimeAuthData;
import com.ps.consul.eclipse.core.internal.ThreadContext;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.transform.ClientTransformModule;
import com.ps.consul.eclipse.core.transform.ClientTransformRequest;
import com.ps.consul.eclipse.core.transform.ClientTransformRequestHandler;
import com.ps.consul.eclipse.core.transform.IClientTransformModule;
import com.ps.consul.eclipse.ui.dialogs.LicenceLoginHandler;
import com.ps.consul.eclipse.ui.remote.MD5DigestLogonHandler;
import com.ps.consul.eclipse.ui.remote.SystemLogonHandler;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIn;

/**
 * The host's start hands its core plugin on. A core upcall runs in the host's thread
 * context, and a connector started after dispose gets a fresh plugin, not the stopped one.
 */
public class ToolConnectorTest {

	/**
	 * A fresh folder per test for models, module configuration and plugin trees; JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void restartGetsAFreshPlugin() throws Exception {
		ToolConnector first = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		ConsulCorePlugin stopped = ConsulCorePlugin.getDefault();
		// The first plugin is asked for its transform manager before dispose, so the manager
		// examined later must belong to the new plugin.
		stopped.getTransformManager();
		first.dispose();

		ToolConnector second = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		try {
			assertNotSame(stopped, ConsulCorePlugin.getDefault());
			// the stopped plugin's transform manager has no handles any more
			assertNull(ConsulCorePlugin.getDefault().getTransformManager().getLastResult(new ID("vdm1"))); //$NON-NLS-1$
		} finally {
			second.dispose();
		}
	}

	@Test
	public void upcallRunsInTheHostsContext() throws Exception {
		// Names the thread context before the connector starts, so the start happens within host;
		// finally releases it.
		ThreadContext.setCurrentThreadID("host"); //$NON-NLS-1$
		ToolConnector connector = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		final ConsulCorePlugin host = ConsulCorePlugin.getDefault();
		final ConsulCorePlugin[] upcall = new ConsulCorePlugin[1];
		try (StandIn core = StandIn.remoteCore("host", "pw")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The licence and server login handlers are set before the core manager is fetched and
			// used.
			connector.init(new LicenceLoginHandler(), null);
			connector.registerServerLoginHandler(new MD5DigestLogonHandler(), new SystemLogonHandler());
			ICoreManager cman = host.getCoreManager(core.getURL());
			// Preloads the user and password the remote core was opened with, so the logon has
			// them without asking.
			CoreOneTimeAuthData.set(cman, "host", "pw", null); //$NON-NLS-1$ //$NON-NLS-2$
			cman.registerServerRequestHandler(ClientTransformRequestHandler.HANDLER_ID, new ClientTransformRequestHandler() {
				@Override
				protected IClientTransformModule createInstance(ClientTransformRequest request) throws CoreException {
					// Records the plugin current on the thread running the upcall; the test later
					// requires it to be the host's plugin.
					upcall[0] = ConsulCorePlugin.getDefault();
					return new ClientTransformModule();
				}
			});

			File dir = m_Folder.getRoot();
			IPVModel fm = ModelCreator.createModel("Car", "ps:fm"); //$NON-NLS-1$ //$NON-NLS-2$
			// Models are stored through the core, and the returned URL is the one the
			// configuration space and openModel use.
			URL fmUrl = write(core, fm, new File(dir, "car.xfm")); //$NON-NLS-1$
			URL vdmUrl = write(core, ModelCreator.createModel("Small", "ps:vdm"), new File(dir, "small.vdm")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File modules = new File(dir, "modules.xml"); //$NON-NLS-1$
			// Module configuration Default holds one module of type host.module;
			// TransformSettings("Default") below selects it.
			Files.write(modules.toPath(), ("<moduleconfigs><moduleconfig name=\"Default\">" //$NON-NLS-1$
					+ "<module name=\"m\" tname=\"host.module\"/></moduleconfig></moduleconfigs>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ConfigSpace cs = new ConfigSpace(new File(dir, "space.xcs"), true); //$NON-NLS-1$
			cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM, ConfigSpace.CS_LOOKUP_PROPTYPE_TRANSFORM, modules.getPath());
			cs.addUsedModel(fm.getID(), "fm", fmUrl); //$NON-NLS-1$
			// The lookup lets model resolution find this configuration space and its feature
			// model; finally clears it so other tests see none.
			ModelFinder.setModelLookup(new TestModels.ConfigSpaceLookup(cs));

			IPVVariantModel vdm = (IPVVariantModel)host.getModelManager().openModel(vdmUrl);
			// The transform makes the core call back into the handler registered above, which
			// fills upcall[0].
			host.getTransformManager().transform(vdm, cs, new TransformSettings("Default"), null); //$NON-NLS-1$
			assertSame(host, upcall[0]);
			cman.disconnect();
		} finally {
			ModelFinder.setModelLookup(null);
			connector.dispose();
			ThreadContext.release("host"); //$NON-NLS-1$
		}
	}

	/**
	 * Serializes the model and stores it through the core, returning the URL of the stored file.
	 */
	private static URL write(StandIn core, IPVModel model, File file) throws Exception {
		return core.putModel(file, ModelCreator.serializeModel(model));
	}

	@Test
	public void newestCorePluginIsChosen() throws Exception {
		// The versions 1.9 and 1.10 check that versions compare as numbers: as text "1.10" sorts
		// before "1.9", so a text comparison would choose the wrong folder.
		for (String version : new String[] {"1.9", "1.10"}) { //$NON-NLS-1$ //$NON-NLS-2$
			File bin = new File(m_Folder.getRoot(), "plugins/com.ps.consul.eclipse.core.linux_" + version + "/server/bin"); //$NON-NLS-1$ //$NON-NLS-2$
			bin.mkdirs();
			// An empty variantsd file in server/bin marks each folder as a candidate core plugin
			// for this test.
			new File(bin, "variantsd").createNewFile(); //$NON-NLS-1$
		}
		assertTrue(new DefaultSettings(m_Folder.getRoot()).getLocalCoreServerPath().contains("_1.10")); //$NON-NLS-1$
	}
}
