/*
 * Holds back the closing of a model while a thread is working on it. attach stores a semaphore,
 * the calling thread and an optional cancel action under the model ID, then subscribes to the
 * model manager's open and close events. When the last use of an attached model closes, closeModel
 * runs the cancel action and, on any other thread, acquires the semaphore. detach unsubscribes,
 * removes the entries and releases that semaphore.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;
import com.ps.xml.ID;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class ModelGuard.
 */
public class ModelGuard implements IModelOpenCloseListener
{
	/** The m_ semaphores. */
	private Map<ID, Semaphore> m_Semaphores = new HashMap<ID, Semaphore>();
	
	/** The m_ cancel codes. */
	private Map<ID, Runnable> m_CancelCodes = new HashMap<ID, Runnable>();

	/** The m_ threads. */
	private Map<ID, Thread> m_Threads = new HashMap<ID, Thread>();

	/**
	 * Attach.
	 *
	 * @param mid the mid
	 */
	public void attach(ID mid)
	{
		attach(mid, null);
	}
	
	/**
	 * Attach.
	 *
	 * @param mid the mid
	 * @param cancel the cancel
	 */
	public void attach(ID mid, Runnable cancel)
	{
		synchronized (m_Semaphores)
		{
			// An ID can be attached only once until it is detached; a second attach throws.
			if (m_Semaphores.containsKey(mid))
			{
				throw new IllegalArgumentException(MessageFormat.format(Messages.ModelGuard_0, mid));
			}

			m_Semaphores.put(mid, SemaphoreFactory.createSemaphore());
			m_Threads.put(mid, Thread.currentThread());
			
			if (cancel != null)
			{
				m_CancelCodes.put(mid, cancel);
			}
		}

		// The maps are filled before subscribing, so any close event this guard receives can
		// already find the entries.
		ConsulCorePlugin.getDefault().getModelManager().addOpenCloseListener(this);
	}

	/**
	 * Detach.
	 *
	 * @param mid the mid
	 */
	public void detach(ID mid)
	{
		ConsulCorePlugin.getDefault().getModelManager().removeOpenCloseListener(this);

		Semaphore sema = null;

		synchronized (m_Semaphores)
		{
			sema = m_Semaphores.remove(mid);
			m_Threads.remove(mid);
			m_CancelCodes.remove(mid);
		}

		// sema is null when the ID was never attached or was already detached, and nothing is
		// released then.
		if (sema != null)
		{
			sema.release();
		}
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.model.IModelOpenCloseListener#closeModel(com.ps.consul.eclipse.core.model.IPVModel, int)
	 */
	public void closeModel(IPVModel model, int usedCount)
	{
		// Only the close of the last use, usedCount 1, triggers the cancel and the wait.
		if (usedCount == 1)
		{
			Semaphore sema = null;
			Runnable cancel = null;
			Thread owner = null;

			// Entries are read under the lock but used outside it, so detach can take the lock and
			// release the semaphore while this thread waits.
			synchronized (m_Semaphores)
			{
				sema = m_Semaphores.get(model.getID());
				cancel = m_CancelCodes.get(model.getID());
				owner = m_Threads.get(model.getID());
			}

			if (cancel != null)
			{
				try
				{
					// A failing cancel action is only logged, and the semaphore step still
					// follows.
					cancel.run();
				}
				catch (Exception e)
				{
					Logger.log(e);
				}
			}
			
			if (sema != null)
			{
				// The owning thread does not acquire, because it would wait for its own detach; it
				// logs an error instead.
				if (Thread.currentThread() != owner)
				{
					sema.acquire();
				}
				else
				{
					Logger.log(new RuntimeException(Messages.ModelGuard_1));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.model.IModelOpenCloseListener#openModel(com.ps.consul.eclipse.core.model.IPVModel, java.net.URL, int)
	 */
	public void openModel(IPVModel model, URL url, int usedCount)
	{
	}
}
