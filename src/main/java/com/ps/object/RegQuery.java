/*
 * Runs the Windows "reg query" tool with the caller's arguments and returns the text that follows
 * the first REG_SZ or REG_DWORD token in its output, or null if the token is absent. Output is
 * read on separate threads while the process runs. Both methods throw
 * UnsupportedOperationException off Windows. The string variant turns a non-zero exit into a core
 * exception carrying the stderr text; the binary variant logs any failure and returns null.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.internal.CoreManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class RegQuery {

	private static final String REGQUERY_UTIL = "reg query "; //$NON-NLS-1$
	private static final String REGSTR_TOKEN = "REG_SZ"; //$NON-NLS-1$
	private static final String REGDWORD_TOKEN = "REG_DWORD"; //$NON-NLS-1$

	/**
	 * Runs Windows registry query.
	 * 
	 * @param command
	 *            command to run
	 * @return value from registry
	 */
	public static String getRegistryStringValue(String command) throws Exception {
		if (!Environment.isWindows()) {
			throw new UnsupportedOperationException("This operation is only available for windows"); //$NON-NLS-1$
		}

		String value = null;

		// Runtime.exec(String) splits the command at whitespace, so the arguments are passed as
		// separate tokens.
		Process process = Runtime.getRuntime().exec(new StringBuilder(REGQUERY_UTIL).append(command).toString());
		StreamReader reader;
		StreamReader errorStream;
		try {
			reader = new StreamReader(process.getInputStream());
			errorStream = new StreamReader(process.getErrorStream());
			// Both streams are drained while waitFor() blocks, and join() makes sure all output is
			// read before getResult().
			reader.start();
			errorStream.start();

			process.waitFor();

			reader.join();
			errorStream.join();
		} finally {
			// Runs even when waitFor() or join() is interrupted, so the process and its pipes are
			// always released.
			process.destroy();
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		}

		if (process.exitValue() != 0) {
			throw CoreManager.makeCoreException(0, errorStream.getResult());
		}

		String result = reader.getResult();
		int pos = result.indexOf(REGSTR_TOKEN);
		if (pos != -1) {
			// Everything after the token, up to the end of the output, is kept and trimmed.
			// Example: output ending "REG_SZ    abc\r\n" gives "abc".
			value = result.substring(pos + REGSTR_TOKEN.length()).trim();
		}

		return value;
	}

	public static String getRegistryBinaryValue(String command) {
		if (!Environment.isWindows()) {
			throw new UnsupportedOperationException("This operation is only available for windows"); //$NON-NLS-1$
		}

		String value = null;

		try {
			// Only standard output is read and the exit code is not checked here, so a failed
			// query shows up as null.
			Process process = Runtime.getRuntime().exec(new StringBuilder(REGQUERY_UTIL).append(command).toString());
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			process.waitFor();

			reader.join();

			String result = reader.getResult();
			int pos = result.indexOf(REGDWORD_TOKEN);
			if (pos != -1) {
				// The value is returned as raw text (for example "0x1"), not parsed as a number.
				value = result.substring(pos + REGDWORD_TOKEN.length()).trim();
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		return value;
	}

	/**
	 * Helper class to read stream content from stream.
	 * 
	 */
	static class StreamReader extends Thread {
		private InputStream m_InputStream;

		private StringWriter m_StringWriter;

		/**
		 * Constructs new reader from stream.
		 * 
		 * @param is
		 *            stream to read
		 */
		StreamReader(InputStream is) {
			m_InputStream = is;
			m_StringWriter = new StringWriter();
		}

		@Override
		public void run() {
			try {
				int ch;
				// Each byte read becomes one char, with no charset decoding.
				while ((ch = m_InputStream.read()) != -1) {
					m_StringWriter.write(ch);
				}
			} catch (IOException e) {
				Logger.log(e);
			}
		}

		/**
		 * Returns result as string.
		 * 
		 * @return result as string
		 */
		String getResult() {
			return m_StringWriter.toString();
		}
	}
}
