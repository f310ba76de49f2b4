package com.ps.consul.eclipse.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener list ordered by {@link ICoreConnectionListener#getPriority()}: higher priorities
 * first, listeners of equal priority in the order they were added.
 */
public class PriorityListenerList<T extends ICoreConnectionListener> {

    private final List<T> m_Listeners = new ArrayList<T>();

    /**
     * Adds the listener at the place of its priority. Null and listeners already in the list are
     * refused.
     * @return {@code true} if the listener was added
     */
    public synchronized boolean add(T listener) {
        if (listener == null || m_Listeners.contains(listener)) {
            return false;
        }
        int pri = listener.getPriority();
        int idx = 0;
        while (idx < m_Listeners.size() && m_Listeners.get(idx).getPriority() >= pri) {
            idx++;
        }
        m_Listeners.add(idx, listener);
        return true;
    }

    /**
     * Removes the listener.
     * @return {@code true} if it was in the list
     */
    public synchronized boolean remove(T listener) {
        return m_Listeners.remove(listener);
    }

    /**
     * Returns a snapshot of the listeners in notification order; the list may be changed while
     * the snapshot is iterated.
     */
    public synchronized List<T> getListeners() {
        return new ArrayList<T>(m_Listeners);
    }
}
