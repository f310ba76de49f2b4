package com.ps.object;

/**
 * Makes semaphores whose waiting threads are listed in SemaphoreBlockedList while they wait.
 */
public class SemaphoreFactory {

	/**
	 * Semaphore whose wait objects register the blocked thread.
	 */
	private static class TrackedSemaphore extends Semaphore {

		private class TrackedSyncObj extends SyncObj {
			@Override
			public void block() throws InterruptedException {
				Thread current = Thread.currentThread();
				SemaphoreBlockedList.getInstance().add(current);
				try {
					super.block();
				} finally {
					SemaphoreBlockedList.getInstance().remove(current);
				}
			}
		}

		@Override
		protected SyncObj createSyncObject() {
			return new TrackedSyncObj();
		}
	}

	/**
	 * A semaphore with count 0: acquire() waits until release() is called.
	 */
	public static Semaphore createSemaphore() {
		return new TrackedSemaphore();
	}
}
