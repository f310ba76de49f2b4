package stubs;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreOneTimeAuthData;
import com.ps.consul.eclipse.ui.remote.MD5DigestLogonHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;

/**
 * Starts a stand-in (core server or licence server) as a process through its launcher, on a free
 * port of 127.0.0.1, for a test; {@link #close()} stops it. STANDIN_CLASSPATH is passed on (the
 * process inherits the environment). A remote core can be started with its user signed in
 * ({@link #signedIn}); files of the test's folders are reached on it by {@link #onCore}.
 */
public class StandIn implements AutoCloseable
{
	/** The core server launcher, relative to the checkout (the tests' working directory). */
	public static final File VARIANTSD = new File("stubs/core-server/server/bin/variantsd"); //$NON-NLS-1$
	public static final File LICENCE_SERVER = new File("stubs/licence-server/licence-server"); //$NON-NLS-1$

	private final Process m_Process;
	private final URL m_URL;
	private final String m_FirstLine;
	/** The session opened by {@link #signedIn}, signed out by {@link #close()}. */
	private ICoreManager m_Manager = null;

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
	 * A core server stand-in in remote mode, registered as a known core, with the user signed in
	 * by the MD5 digest logon; {@link #close()} signs out and stops it.
	 */
	public static StandIn signedIn(String user, String password, String... options) throws IOException, CoreException
	{
		StandIn core = remoteCore(user, password, options);
		try {
			ConsulCorePlugin.getDefault().addKnownCore(new CoreServerDesc(core.getURL(), "remote")); //$NON-NLS-1$
			ICoreManager cman = ConsulCorePlugin.getDefault().getCoreManager(core.getURL());
			cman.registerLoginHandler("md5digestlogon", new MD5DigestLogonHandler()); //$NON-NLS-1$
			CoreOneTimeAuthData.set(cman, user, password, null);
			cman.getSessionKey();
			core.m_Manager = cman;
		} finally {
			if (core.m_Manager == null) {
				core.close();
			}
		}
		return core;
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
	 * The signed-in core manager of {@link #signedIn}.
	 */
	public ICoreManager getCoreManager()
	{
		return m_Manager;
	}

	/**
	 * The URL of a file on the core (the stand-in shares this machine's files).
	 */
	public URL onCore(File file) throws IOException
	{
		return new URL("http", "127.0.0.1", m_URL.getPort(), file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes a model text (UTF-8) into the file and gives the file's URL on the core.
	 */
	public URL putModel(File file, String text) throws IOException
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return onCore(file);
	}

	/**
	 * The first line the stand-in printed.
	 */
	public String getFirstLine()
	{
		return m_FirstLine;
	}

	/**
	 * Signs out the session of {@link #signedIn} (a failing sign-out is thrown after the stop), then
	 * stops the stand-in.
	 */
	@Override
	public void close()
	{
		try {
			if (m_Manager != null) {
				m_Manager.disconnect();
			}
		} catch (CoreException e) {
			throw new IllegalStateException("sign-out failed", e); //$NON-NLS-1$
		} finally {
			stop();
		}
	}

	private void stop()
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
