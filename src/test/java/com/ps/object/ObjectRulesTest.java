/*
 * Tests that hashed IDs are deterministic and usable as identifiers, that a thread waiting in a
 * factory-made semaphore is listed as blocked only while it waits, and that SingletonList behaves
 * as an ordinary List.
 */
package com.ps.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ps.xml.ID;

/**
 * Hashed IDs, the blocked-thread registry behind CoreManager.getUpdater and the lean child lists.
 */
public class ObjectRulesTest {

	@Test
	public void hashedIdsAreStableAndSeparatorFree() throws Exception {
		ID a = SHA1_IDGen.getInstance().getHashedID2("m1#e1#prop"); //$NON-NLS-1$
		assertEquals(a, SHA1_IDGen.getInstance().getHashedID2("m1#e1#prop")); //$NON-NLS-1$
		assertFalse(a.equals(SHA1_IDGen.getInstance().getHashedID2("m1#e1#prop2"))); //$NON-NLS-1$
		assertTrue(a.toString(), a.toString().matches("[A-Za-z_][A-Za-z0-9_]*")); //$NON-NLS-1$
		String s = new SHA1_Buffer().add("x").finish("i"); //$NON-NLS-1$ //$NON-NLS-2$
		// finish("i") puts the prefix in front of 32 lowercase letters or digits.
		assertTrue(s, s.matches("i[a-z0-9]{32}")); //$NON-NLS-1$
	}

	@Test(timeout = 10000)
	public void threadWaitingInFactorySemaphoreIsReportedBlocked() throws Exception {
		final Semaphore sem = SemaphoreFactory.createSemaphore();
		Thread waiter = new Thread() {
			@Override
			public void run() {
				sem.acquire();
			}
		};
		waiter.start();
		// Spins until the registry lists the waiter; the 10-second test timeout ends the run if it
		// never does.
		while (!SemaphoreBlockedList.getInstance().isThreadBlocked(waiter))
			Thread.sleep(10);
		sem.release();
		waiter.join();
		// After release and join, the waiter must no longer be listed.
		assertFalse(SemaphoreBlockedList.getInstance().isThreadBlocked(waiter));
	}

	@Test
	public void singletonListGrowsShrinksAndSorts() {
		List<String> list = new SingletonList<String>();
		list.add("b"); //$NON-NLS-1$
		list.add("c"); //$NON-NLS-1$
		list.add(0, "a"); //$NON-NLS-1$
		Collections.sort(list, Collections.reverseOrder());
		assertEquals("[c, b, a]", list.toString()); //$NON-NLS-1$
		list.remove("b"); //$NON-NLS-1$
		assertEquals("[c, a]", list.toString()); //$NON-NLS-1$
		try {
			// After the removal only indexes 0 and 1 exist; assertTrue(false) fails the test if
			// get(2) does not throw.
			list.get(2);
			assertTrue(false);
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
	}
}
