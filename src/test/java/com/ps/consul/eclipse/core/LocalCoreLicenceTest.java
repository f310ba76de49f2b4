package com.ps.consul.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.ui.dialogs.LicenceLoginHandler;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * The host start finds the local core under the installation folder,
 * LocalCoreServer starts it, and its licence login refuses the licence.
 */
public class LocalCoreLicenceTest {

	@Test
	public void localCoreRefusesLicence() throws Exception {
		ToolConnector connector = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		final StringBuilder asked = new StringBuilder();
		connector.registerLoginHandler("licence", new LicenceLoginHandler() { //$NON-NLS-1$
			@Override
			protected byte[] getStoredLicense() {
				// The stored licence bytes offered to the local core, which it is expected to
				// reject.
				return "<licence><type>node</type></licence>".getBytes(); //$NON-NLS-1$
			}

			@Override
			protected boolean askForLicence(ICoreManager core, String msg) {
				asked.append(msg);
				// Declining to enter a new licence leaves the login no way to recover, so
				// triggerLicense must throw.
				return false;
			}
		});
		CoreManager cman = (CoreManager)ConsulCorePlugin.getDefault().getLocalCoreManager();
		try {
			connector.triggerLicense();
			// Reached only when triggerLicense returns normally, which counts as failure here.
			throw new AssertionError("licence accepted"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertEquals(4178, e.getStatus().getCode());
			assertTrue(asked.toString(), asked.toString().contains("invalid licence")); //$NON-NLS-1$
			assertEquals("127.0.0.1", cman.getCoreServerUrl().getHost()); //$NON-NLS-1$
			assertFalse(cman.isConnected());
		} finally {
			// Disconnect and dispose run in both outcomes, so no core keeps running into the next
			// test.
			cman.disconnect();
			connector.dispose();
		}
	}
}
