/*
 * Watches a process: the constructor starts a stdout listener, a stderr listener and an exit
 * listener at once, so reading begins before this thread runs. run() polls every 100 ms until any
 * one of them stops, then copies the stdout bytes, the stderr bytes and the exit code, and asks
 * both stream listeners to stop. The getters only reflect the process after run() has finished.
 * Until then, results are null and the exit value is -1.
 */
package com.ps.object;

public class ProcessMonitor extends Thread {

	private ProcessStreamListener m_In = null;
	private ProcessStreamListener m_Err = null;
	private ProcessDestroyListener m_Dest = null;
	private byte[] m_Error = null;
	private byte[] m_Result = null;
	private int m_ExitValue = -1;

	
	public ProcessMonitor(Process p) {
		this(p, new ProcessStreamListener(p.getInputStream()), new ProcessStreamListener(p.getErrorStream()));
	}
	
	public ProcessMonitor(Process p, ProcessStreamListener in, ProcessStreamListener err) {
		m_In = in;
		m_In.start();
		m_Err = err;
		m_Err.start();
		m_Dest = new ProcessDestroyListener(p);
		m_Dest.start();
	}
	
	public boolean isRunning() {
		// This needs all three listeners started; after dispose() nulls the stream listeners, it
		// is false.
		if (m_In != null && m_Err != null && m_In.isRunning() && m_Err.isRunning() && m_Dest.isRunning())
			return true;
		return false;
	}
	
	public void run() {
		// The loop ends when the first of the three threads ends, not when all of them do.
		while(m_In.isAlive() && m_Err.isAlive() && m_Dest.isAlive()) {
			try {
				sleep(100);
			} catch (InterruptedException ex) {}
		}
		if (m_In.hasResult())
			m_Result = m_In.getResult();
		if (m_Err.hasResult())
			m_Error = m_Err.getResult();
		// The exit listener may still be waiting if a stream thread ended first, in which case
		// this stays -1.
		m_ExitValue = m_Dest.exitValue();
		dispose();
	}
	
	public boolean hasResult() {
		if (m_Result != null && m_Result.length > 0)
			return true;
		return false;
	}
	
	public byte[] getResult() {
		return m_Result;
	}
	
	public boolean hasError() {
		if (m_Error != null && m_Error.length > 0)
			return true;
		return false;
	}

	public byte[] getError() {
		return m_Error;
	}

	public boolean isProcessAlive() {
		if (m_Dest != null && m_Dest.isAlive())
			return true;
		return false;
	}

	public int getExitValue() {
		return m_ExitValue;
	}

	private void dispose() {
		m_In.destroy();
		m_Err.destroy();
		m_In = null;
		m_Err = null;
	}
	
}
