/*
 * One shared instance holds the set of threads; add and remove are package-private, so only this
 * package's classes, such as the semaphore wait code, can change it.
 */
package com.ps.object;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the threads currently waiting in a semaphore made by SemaphoreFactory.
 */
public class SemaphoreBlockedList {

	private static final SemaphoreBlockedList m_Instance = new SemaphoreBlockedList();

	private final Set<Thread> m_Threads = new HashSet<Thread>();

	private SemaphoreBlockedList() {
	}

	public static SemaphoreBlockedList getInstance() {
		return m_Instance;
	}

	/**
	 * Synchronized like add and remove, so a check never sees a half-done update.
	 */
	public synchronized boolean isThreadBlocked(Thread thread) {
		return m_Threads.contains(thread);
	}

	synchronized void add(Thread thread) {
		m_Threads.add(thread);
	}

	synchronized void remove(Thread thread) {
		m_Threads.remove(thread);
	}
}
