/*
 * Starts one remote core for the class and signs in to it with MD5DigestLogonHandler or
 * SystemLogonHandler. The handler is chosen by registering it under its type on the core manager.
 * login prepares the manager and its one-time credentials, and a test then calls getSessionKey.
 * That call yields a key after a good sign-in and throws CoreException after a refused one.
 * Successful sign-ins are disconnected before each test ends.
 */
package com.ps.consul.eclipse.ui.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.CoreOneTimeAuthData;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.ID;

import org.eclipse.core.runtime.CoreException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

/**
 * Signing in to a remote core with MD5DigestLogonHandler and SystemLogonHandler; the
 * session properties and the core type model of the signed-in session.
 */
public class RemoteLogonTest {

	/**
	 * The core server shared by every test, opened once before them and closed after them.
	 */
	private static StandIn s_Core;

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.remoteCore("alice", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		// Every test then looks up its core manager by this same URL.
		ConsulCorePlugin.getDefault().addKnownCore(new CoreServerDesc(s_Core.getURL(), "remote")); //$NON-NLS-1$
	}

	@AfterClass
	public static void stopCore() throws Exception {
		// leave both server logins registered, as ToolConnector.registerServerLoginHandler does
		ICoreManager cman = ConsulCorePlugin.getDefault().getCoreManager(s_Core.getURL());
		cman.registerLoginHandler("md5digestlogon", new MD5DigestLogonHandler()); //$NON-NLS-1$
		cman.registerLoginHandler("systemlogon", new SystemLogonHandler()); //$NON-NLS-1$
		// Closed only after the handlers have been registered again on its manager.
		s_Core.close();
	}

	private static ICoreManager login(String type, String password) throws CoreException {
		ICoreManager cman = ConsulCorePlugin.getDefault().getCoreManager(s_Core.getURL());
		// Registers the requested handler under its type and null under the other type.
		cman.registerLoginHandler("md5digestlogon", "md5digestlogon".equals(type) ? new MD5DigestLogonHandler() : null); //$NON-NLS-1$ //$NON-NLS-2$
		cman.registerLoginHandler("systemlogon", "systemlogon".equals(type) ? new SystemLogonHandler() : null); //$NON-NLS-1$ //$NON-NLS-2$
		// Sets one-time credentials for the server's user with the given password; login itself
		// does not call getSessionKey.
		CoreOneTimeAuthData.set(cman, "alice", password, null); //$NON-NLS-1$
		return cman;
	}

	@Test
	public void signInGivesSessionKey() throws Exception {
		for (String type : new String[] {"md5digestlogon", "systemlogon"}) { //$NON-NLS-1$ //$NON-NLS-2$
			ICoreManager cman = login(type, "secret"); //$NON-NLS-1$
			ID key = cman.getSessionKey();
			// The handler type is the assertion message, so a failure names the sign-in method.
			assertNotNull(type, key);
			assertTrue(type, cman.isConnected());
			cman.disconnect();
			assertFalse(type, cman.isConnected());
		}
	}

	/**
	 * The signed-in session keeps its properties; the core's type model carries the core types.
	 */
	@Test
	public void sessionPropertiesAndCoreTypeModel() throws Exception {
		ICoreManager cman = login("md5digestlogon", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Signs in before the session requests below.
			cman.getSessionKey();
			CoreSessionRequest.setProperties(cman, new String[] {"auto resolve"}, new String[] {"on"}); //$NON-NLS-1$ //$NON-NLS-2$
			// Values come back in the order of the requested names: the value just set, then the
			// session's user name.
			assertArrayEquals(new String[] {"on", "alice"}, //$NON-NLS-1$ //$NON-NLS-2$
					CoreSessionRequest.getProperties(cman, new String[] {"auto resolve", "user name"})); //$NON-NLS-1$ //$NON-NLS-2$
			TypeModel types = cman.getTypeModel();
			assertTrue(types.getErrorMsg(), types.isValid());
			Type integer = types.findType("ps:integer", "ps:attribute"); //$NON-NLS-1$ //$NON-NLS-2$
			// The identifier is the base type and the type name joined by a dot.
			assertEquals("ps:attribute.ps:integer", integer.getIdentifier()); //$NON-NLS-1$
			// ps:datetime counts as an instance of ps:attribute in the core type model.
			assertTrue(ModelLogic.isInstanceOf(types, "ps:datetime", "ps:attribute", "ps:attribute")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// Disconnects even when an assertion fails, so the next test signs in afresh.
			cman.disconnect();
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		for (String type : new String[] {"md5digestlogon", "systemlogon"}) { //$NON-NLS-1$ //$NON-NLS-2$
			ICoreManager cman = login(type, "wrong"); //$NON-NLS-1$
			try {
				cman.getSessionKey();
				// An AssertionError is not a CoreException, so it escapes the catch and fails the
				// test.
				throw new AssertionError(type + ": signed in with a wrong password"); //$NON-NLS-1$
			} catch (CoreException e) {
				// The refusal must carry this status code and leave the manager disconnected.
				assertEquals(type, 4178, e.getStatus().getCode());
				assertFalse(type, cman.isConnected());
			}
		}
	}
}
