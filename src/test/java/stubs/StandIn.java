package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a stand-in (core server or licence server) as a process through its launcher, on a free
 * port of 127.0.0.1, for a test; {@link #close()} stops it. STANDIN_CLASSPATH is passed on (the
 * process inherits the environment).
 */
public class StandIn implements AutoCloseable
{
	/** The core server launcher, relative to the checkout (the tests' working directory). */
	public static final File VARIANTSD = new File("stubs/core-server/server/bin/variantsd"); //$NON-NLS-1$
	public static final File LICENCE_SERVER = new File("stubs/licence-server/licence-server"); //$NON-NLS-1$

	private final Process m_Process;
	private final URL m_URL;
	private final String m_FirstLine;

	private StandIn(List<String> command, int port) throws IOException
	{
		m_Process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(m_Process.getInputStream()));
		// the stand-ins print one line once they listen
		m_FirstLine = out.readLine();
		if (m_FirstLine == null || !m_FirstLine.contains("127.0.0.1:" + port + "/")) { //$NON-NLS-1$ //$NON-NLS-2$
			m_Process.destroyForcibly();
			throw new IOException("stand-in did not start: " + command + ": " + m_FirstLine); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
					// keep the pipe empty
				}
			} catch (IOException e) {
				// process gone
			}
		});
		drain.setDaemon(true);
		drain.start();
		m_URL = new URL("http://127.0.0.1:" + port + "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A core server stand-in in remote mode signing in the given user.
	 * @param options more options, e.g. "--data", DIR
	 */
	public static StandIn remoteCore(String user, String password, String... options) throws IOException
	{
		int port = freePort();
		List<String> command = new ArrayList<String>(Arrays.asList(VARIANTSD.getAbsolutePath(),
				"--remote", Integer.toString(port), "--user", user, "--password", password)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		command.addAll(Arrays.asList(options));
		return new StandIn(command, port);
	}

	/**
	 * The licence server stand-in.
	 */
	public static StandIn licenceServer() throws IOException
	{
		int port = freePort();
		return new StandIn(Arrays.asList(LICENCE_SERVER.getAbsolutePath(), Integer.toString(port)), port);
	}

	public static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public URL getURL()
	{
		return m_URL;
	}

	/**
	 * The first line the stand-in printed.
	 */
	public String getFirstLine()
	{
		return m_FirstLine;
	}

	@Override
	public void close()
	{
		m_Process.destroy();
		try {
			if (!m_Process.waitFor(10, TimeUnit.SECONDS)) {
				m_Process.destroyForcibly();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
