package com.ps.consul.eclipse.core;

import com.ps.object.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A listener list which caches snapshots of its listeners.
 * 
 */
public class ListenerList<T> {
    /**
     * The live set of listeners; readers get copies through the two snapshot fields below.
     */
    private final List<T>  m_Listeners  = Collections.synchronizedList(new Vector<T>());

    private static final Object[] m_EmptyArray = new Object[0];

    /**
     * Cached result of getListeners; null means rebuild on next read, and every add, remove or
     * clear resets it.
     */
    private Object[]       m_LastArray  = null;

    /**
     * Cached result of getListenerList, shared by all callers until the next change; callers must
     * not modify it.
     */
    private volatile List<T> m_LastList = null;

    /**
     * Adds a listener to the list. Has no effect if an identical listener is already in the list.
     *
     * @param listener the listener to add
     */
    public boolean add(T listener) {
        boolean res = false;

        // Null and duplicates are refused with false, so each listener is called at most once per
        // fire.
        synchronized (m_Listeners) {
            if ((listener != null) && !m_Listeners.contains(listener)) {
                m_LastArray  = null;
                m_LastList   = null;
                m_Listeners.add(listener);
                res = true;
            }
        }
        return res;
    }

    /**
     * Removes a listener from the list. Has no effect if the listener is not in the list.
     *
     * @param listener the listener to remove
     */
    public boolean remove(T listener) {
        boolean result = false;
        synchronized (m_Listeners) {
            if (m_Listeners.contains(listener)) {
                m_LastArray = null;
                m_LastList  = null;
                m_Listeners.remove(listener);
                result = true;
            }
        }
        return result;
    }
    

    /**
     * Returns whether there are no listeners.
     *
     * @return true if empty, false if not empty
     */
    public boolean isEmpty() {
        return m_Listeners.isEmpty();
    }

    /**
     * Removes all listeners from the list.
     */
    public void clear() {
        synchronized (m_Listeners) {
            m_LastArray = null;
            m_LastList  = null;
            m_Listeners.clear();
        }
    }

    /**
     * @return an array containing all the listeners in this list.
     * @deprecated don't use array versions - they are not type safe
     * @see getListenerList
     */
    @Deprecated
    public Object[] getListeners() {
        Object[] res = null;
        if (isEmpty())
            res = m_EmptyArray;
        else if (m_LastArray != null)
            res = m_LastArray;
        else {
            res         = m_Listeners.toArray();
            m_LastArray = res;
        }
        return res;
    }

    /**
     * @return a list containing all the listeners in this list.
     */
    public List<T> getListenerList() {
        List<T> list = null;
        if (isEmpty()) {
            list = Collections.emptyList();
        }
        else if (m_LastList != null)
            list = m_LastList;
        else {
            // A copy, so a remove() during fireListeners only drops this reference and leaves the
            // running loop intact.
            synchronized (m_Listeners) {
                list = new ArrayList<T>(m_Listeners);
                m_LastList = list;
            }
        }
        return list;
    }

    /**
     * Calls the <code>notify</code> method on each listener registered with this list. Has no
     * effect if the list is empty. A listener that throws is removed from the list.
     */
    public void fireListeners(Call<T> call) {
        // Loops over a snapshot: listeners added while firing are not called this round, and
        // removing a failing one cannot break the iteration.
        for (T listener : getListenerList()) {
            try{
                call.notify(listener);
            }
            catch (Exception e){
                Logger.log(e);
                remove(listener);
            }
        }
    }
    
    public static interface Call<T> {
        public void notify(T listener);
    }

}
