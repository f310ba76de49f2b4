/*
 * Counting semaphore: acquire() decrements the counter and, if it goes negative, blocks the caller
 * on its own SyncObj. release() increments it and frees the oldest waiter first. Blocking happens
 * outside m_Lock so release() can always get in. A waiter cannot miss its release, because free()
 * sets a flag that block() checks.
 */
package com.ps.object;

import java.util.LinkedList;
import java.util.List;

public class Semaphore {
	
	/**
	 * Synchronization support object
	 * 
	 *
	 */
	public class SyncObj {
		
		/**
		 * Set before notify(), so a free() that comes before block() still lets block() return at
		 * once.
		 */
		protected volatile boolean freed = false;
		
		public void block() throws InterruptedException {
			synchronized(this) {
				while (!freed) {
					super.wait();
				}
			}
		}
		
		public void free() {
			synchronized(this) {
				freed = true;
				super.notify();
			}
		}
	}

	private int m_Counter;
	private List<SyncObj> m_SyncObjs = new LinkedList<SyncObj>();
	private Object m_Lock = new Object();

	public Semaphore() {
		m_Counter = 0;
	}
	
	public Semaphore(int counter) {
		m_Counter = counter;
	}

	
	protected SyncObj createSyncObject() {
		return new SyncObj();
	}
	
	public void acquire() {
		SyncObj so = null;
		synchronized(m_Lock) {
			m_Counter--;
			if (m_Counter < 0) {
				so = createSyncObject();
				m_SyncObjs.add(so);
			}
		}
		if (so != null) {
			boolean interrupted = false;
			// Interrupts do not end the wait; the thread keeps blocking until released, then
			// restores its interrupt status.
			while (true) {
				try {
					so.block();
					break;
				} catch (InterruptedException ex) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}
	
	public void release() {
		SyncObj so = null;
		synchronized(m_Lock) {
			m_Counter++;
			if (m_SyncObjs.size() > 0)
				so = m_SyncObjs.remove(0);
		}
		if (so != null)
			so.free();
	}

}
