/*
 * Runs LicenseTest.main with standard output and error redirected into buffers and checks the
 * exact text it prints. For a running licence server the output must name the server's URL and
 * version 2; for a malformed URL, a port with no listener and a missing argument it must print an
 * error line, followed by the usage text in the last case.
 */
package com.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import stubs.StandIn;

/**
 * {@code com.ps.LicenseTest URL} checks a licence server (the licence server stand-in).
 */
public class LicenseToolTest {

	/**
	 * Collects what LicenseTest.main prints; only this buffer is asserted on, and it is reset
	 * between runs within one test.
	 */
	private final ByteArrayOutputStream m_Out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream m_Err = new ByteArrayOutputStream();

	private void run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		// Autoflush pushes each println into the buffer, so the assertions see all output as soon
		// as main returns.
		System.setOut(new PrintStream(m_Out, true));
		System.setErr(new PrintStream(m_Err, true));
		try {
			LicenseTest.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void findsLicenceServerAndItsVersion() throws Exception {
		try (StandIn server = StandIn.licenceServer()) {
			String url = server.getURL().toString();
			run(url);
			assertEquals("License Server found\n      URL: " + url + "\n  Version: 2\n", m_Out.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Test
	public void reportsErrorsAndUsage() throws Exception {
		run("no url"); //$NON-NLS-1$
		assertEquals("Error invalid URL: no url\n", m_Out.toString()); //$NON-NLS-1$
		// Clearing the buffer makes the next check see only the next run's output.
		m_Out.reset();

		// StandIn.freePort supplies the port, so this URL parses but the connection fails, which
		// exercises a different error line than the malformed URL.
		run("http://127.0.0.1:" + StandIn.freePort() + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(m_Out.toString(), m_Out.toString().startsWith("Error connecting to License Server\n")); //$NON-NLS-1$
		m_Out.reset();

		run();
		assertTrue(m_Out.toString(), m_Out.toString().startsWith("Error missing argument URL\nUsage: ")); //$NON-NLS-1$
	}
}
