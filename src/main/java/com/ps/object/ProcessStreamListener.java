/*
 * Thread that reads a stream line by line until a line ending in "//EOF" or "//EOR", end of
 * stream, a timeout, or destroy(). Content lines gather in m_Buffer, each followed by "\n" unless
 * disabled, and are published as UTF-8 bytes in m_Result. run() sleeps 100 ms, then reads, and
 * repeats until a non-empty result, an exception or a destroy request. With no data it keeps
 * polling until destroy() or the timeout.
 */
package com.ps.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.naming.TimeLimitExceededException;

public class ProcessStreamListener extends Thread implements Runnable {
	
	private InputStream m_Stream = null;
	private byte[] m_Result = null;
	private Exception m_Exception = null;
	/**
	 * Once a marker line is seen this stays true, so later readResult() calls skip reading and
	 * return the buffer as it is.
	 */
	private boolean m_EOR = false;
	private int m_Timeout = -1;
	private long m_StartTime = 0;
	/**
	 * Volatile because destroy() is called from another thread, for example by ProcessMonitor,
	 * while run() is looping.
	 */
	private volatile boolean m_DestroyRequested = false;
	private StringBuffer m_Buffer = new StringBuffer();
	private boolean m_AddNewLine = true;
		
	public ProcessStreamListener(InputStream stream) {
		m_Stream = stream;
	}
	
	public void setAddNewLines(boolean newLines) {
		m_AddNewLine = newLines;
	}
	
	public boolean isRunning() {
		// True from the moment run() starts, and it stays true after run() ends.
		if (m_StartTime != 0)
			return true;
		return false;
	}
	
	public void run() {
		m_StartTime = System.currentTimeMillis();
		try {
			do {
				if (!isTimeout()) { 
					sleep(100);
					m_Result = readResult();
				} else
					m_Exception = new TimeLimitExceededException();
			} while (!hasResult() && !hasException() && !m_DestroyRequested);
		} catch (InterruptedException e) {
			m_Exception = e;
		} catch (IOException e) {
			m_Exception = e;
		} catch (TimeLimitExceededException e) {
			m_Exception = e;
		}
	}
	
	public void setTimeout(int ms) {
		m_Timeout = ms;
	}
	
	public int getTimeout() {
		return m_Timeout;
	}
	
	private byte[] readResult() throws IOException, TimeLimitExceededException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(m_Stream, "UTF-8")); //$NON-NLS-1$
		String line = reader.readLine();
		while (!m_EOR && !isTimeout() && !m_DestroyRequested && line != null) {
			// The marker line itself is never added to the buffer.
			m_EOR = line.endsWith("//EOF"); //$NON-NLS-1$
			if (!m_EOR)
				m_EOR = line.endsWith("//EOR"); //$NON-NLS-1$
			if (!m_EOR) {
				processLine(line);
				line = reader.readLine();
			}
		}
		byte[] result = null;
		// A destroy request, without a timeout, yields null.
		if (!isTimeout() && !m_DestroyRequested)
			result = new String(m_Buffer.toString()).getBytes("UTF-8"); //$NON-NLS-1$
		else if (isTimeout())
			throw new TimeLimitExceededException();
		return result;
	}
	
	/**
	 * Called for each content line; a subclass can override it to change what ends up in the
	 * result.
	 */
	protected void processLine(String line) {
		m_Buffer.append(line);
		if (m_AddNewLine)
			m_Buffer.append("\n"); //$NON-NLS-1$
	}

	private boolean isTimeout() {
		boolean res;
		// -1 means no limit. Otherwise, with m_Timeout 500 and a start at time t, this turns true
		// at t+501 ms; setTimeout must come before start() to take effect from the start time.
		if (m_Timeout == -1)
			res = false;
		else
			res = (System.currentTimeMillis() - m_StartTime) > m_Timeout;
		return res;
	}
	
	public boolean hasResult() {
		if (m_Result != null && m_Result.length > 0)
			return true;
		return false;
	}
	
	public byte[] getResult() {
		return m_Result;
	}
	
	public boolean hasException() {
		if (m_Exception != null)
			return true;
		return false;
	}
	
	public Exception getException() {
		return m_Exception;
	}

	public void destroy() {
		m_DestroyRequested = true;
	}

}
