/*
 * Thread that waits for a process to end and records its exit code. exitValue() stays -1 until
 * run() has finished, and isRunning() is true only during the wait.
 */
package com.ps.object;

public class ProcessDestroyListener extends Thread implements Runnable {

	private Process m_Proc;
	private int m_Exit_Code = -1;
	private boolean m_Running = false;

	
	public ProcessDestroyListener(Process p) {
		m_Proc = p;
	}
	
	public void run() {
		m_Running = true;
		try {
			m_Proc.waitFor();
		} catch (InterruptedException e) {
		} finally {
			m_Exit_Code = m_Proc.exitValue();
			m_Running = false;
		}
	}
	
	public int exitValue() {
		return m_Exit_Code;
	}
	
	public boolean isRunning() {
		return m_Running;
	}
	
}
