/*
 * Starts a licence server and points the core plugin's default settings at the stubs/core-server
 * folder. That lets LicenseServer reach a local core, which the test expects to report MAC
 * addresses. The first test expects reserving a floating licence to fail with a fixed status code
 * and the text "No free licence". It then expects a FloatingLicenseLoginHandler, whose stored
 * licence names that server, to return 0 and pass the same text to its error hook.
 * needFloatingLicence is expected to be true for a float licence whose subtype has no url
 * attribute. The second test expects LicenceLoginHandler to return 0 when no licence is stored.
 * After all tests, the local core is disconnected before the server closes.
 */
package com.ps.consul.eclipse.ui.floatplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.DefaultSettings;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.ui.dialogs.LicenceLoginHandler;
import com.ps.xml.NodeEx;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

/**
 * Floating licences are reserved at the licence server (the stand-in has none to give);
 * the node-locked licence login needs a stored licence.
 */
public class FloatingLicenceTest {

	/**
	 * Shared by both tests; started before them and closed after them.
	 */
	private static StandIn s_LicenceServer;

	@BeforeClass
	public static void start() throws Exception {
		s_LicenceServer = StandIn.licenceServer();
		// LicenseServer asks the local core (started by LocalCoreServer) for MAC addresses and user
		ConsulCorePlugin.getDefault().setDefaultSettings(new DefaultSettings(new File("stubs/core-server"))); //$NON-NLS-1$
	}

	@AfterClass
	public static void stop() throws Exception {
		// The local core connection is ended first, while the licence server is still up.
		ConsulCorePlugin.getDefault().getLocalCoreManager().disconnect();
		s_LicenceServer.close();
	}

	@Test
	public void floatingReserveIsRefused() throws Exception {
		final String url = s_LicenceServer.getURL().toString();
		// getMacs is expected to return a value, which needs the local core set up in start.
		LicenseServer server = new LicenseServer();
		assertNotNull(server.getMacs());
		// The plugin is given this server instance so that the login handler below can use it.
		FloatPlugin.getDefault().setLicenseServer(server);
		try {
			// If no exception is thrown, the AssertionError on the next line ends the test.
			server.reserveLicense(url, null);
			throw new AssertionError("licence reserved"); //$NON-NLS-1$
		} catch (CoreException e) {
			// The exact status code the server's refusal is expected to carry.
			assertEquals(72084, e.getStatus().getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("No free licence")); //$NON-NLS-1$
		}

		// a client licence that points at the licence server
		final StringBuilder shown = new StringBuilder();
		// getStoredLicense is overridden to supply a client licence whose subtype url names the
		// running server. asyncOpenError only appends the details to shown, so the test can read
		// the error text afterwards.
		FloatingLicenseLoginHandler handler = new FloatingLicenseLoginHandler() {
			@Override
			protected byte[] getStoredLicense() {
				return ("<licence><type>float</type><subtype url=\"" + url + "\">licence server</subtype></licence>").getBytes(); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			protected void asyncOpenError(String title, String message, String details) {
				shown.append(details);
			}
		};
		ICoreManager cman = ConsulCorePlugin.getDefault().getLocalCoreManager();
		// A refused reservation makes doLogin return 0, and the details passed to the error hook
		// carry the server's message.
		assertEquals(0, handler.doLogin(cman, "licence").getResult()); //$NON-NLS-1$
		assertTrue(shown.toString(), shown.toString().contains("No free licence")); //$NON-NLS-1$
		// A licence of type float needs a floating licence even though its subtype has no url
		// attribute.
		assertTrue(FloatingLicenseLoginHandler.needFloatingLicence(NodeEx.fromString(
				"<licence><type>float</type><subtype>licence server</subtype></licence>"))); //$NON-NLS-1$
	}

	@Test
	public void licenceLoginWithoutStoredLicenceFails() {
		ICoreManager cman = ConsulCorePlugin.getDefault().getLocalCoreManager();
		// With no stored licence, the node-locked login also returns 0.
		assertEquals(0, new LicenceLoginHandler().doLogin(cman, "licence").getResult()); //$NON-NLS-1$
	}
}
