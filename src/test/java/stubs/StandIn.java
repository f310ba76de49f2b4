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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

/**
 * Starts a stand-in (core server or licence server) as a process through its launcher, on a free
 * port of 127.0.0.1 that the stand-in picks and prints, for a test; {@link #close()} stops it.
 * A remote core left behind by a killed test run ends after {@link #IDLE_SECONDS} without requests.
 * STANDIN_CLASSPATH is passed on (the process inherits the environment). A remote core can be started with its user signed in
 * ({@link #signedIn}); files of the test's folders are reached on it by {@link #onCore}.
 */
public class StandIn implements AutoCloseable
{
	/** The core server launcher, relative to the checkout (the tests' working directory). */
	public static final File VARIANTSD = new File("stubs/core-server/server/bin/variantsd"); //$NON-NLS-1$
	public static final File LICENCE_SERVER = new File("stubs/licence-server/licence-server"); //$NON-NLS-1$
	/** The idle timeout of remote cores. */
	public static final String IDLE_SECONDS = "600"; //$NON-NLS-1$
	/** How long a stand-in may take to print its first line. */
	private static final long START_SECONDS = 60;
	/** The URL in the first line the stand-ins print once they listen. */
	private static final Pattern LISTENING = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/"); //$NON-NLS-1$

	private final Process m_Process;
	private final URL m_URL;
	/** The session opened by {@link #signedIn}, signed out by {@link #close()}. */
	private ICoreManager m_Manager = null;

	/**
	 * @param command the launcher command line, with port 0 (a free one)
	 */
	private StandIn(List<String> command) throws IOException
	{
		m_Process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(m_Process.getInputStream()));
		CompletableFuture<String> first = new CompletableFuture<String>();
		Thread drain = new Thread(() -> {
			try {
				first.complete(out.readLine());
				while (out.readLine() != null) {
					// keep the pipe empty
				}
			} catch (IOException e) {
				// process gone
			}
			first.complete(null);
		});
		drain.setDaemon(true);
		drain.start();
		String line = null;
		try {
			line = first.get(START_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException | TimeoutException e) {
			// not started in time
		}
		Matcher url = LISTENING.matcher((line != null) ? line : ""); //$NON-NLS-1$
		if (!url.find()) {
			m_Process.destroyForcibly();
			throw new IOException("stand-in did not start: " + command + ": " + line); //$NON-NLS-1$ //$NON-NLS-2$
		}
		m_URL = new URL(url.group());
	}

	/**
	 * A core server stand-in in remote mode signing in the given user.
	 * @param options more options, e.g. "--data", DIR
	 */
	public static StandIn remoteCore(String user, String password, String... options) throws IOException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(VARIANTSD.getAbsolutePath(),
				"--remote", "0", "--user", user, "--password", password, "-t", IDLE_SECONDS)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		command.addAll(Arrays.asList(options));
		return new StandIn(command);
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
		return new StandIn(Arrays.asList(LICENCE_SERVER.getAbsolutePath(), "0")); //$NON-NLS-1$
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
