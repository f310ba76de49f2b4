/*
 * Keeps one core plugin instance per context ID and lets threads select a context. A thread gets
 * its ID through setCurrentThreadID, or inherits its creator's through newSubThread. getCore takes
 * the calling thread's ID, falling back to the default context for unmapped threads, and lazily
 * creates and starts a plugin for it. release stops that plugin and forgets all threads bound to
 * the ID.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.object.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThreadContext
{
    /**
     * A synchronized wrapper covers single calls; release still locks the map itself while
     * iterating, as a synchronizedMap requires.
     */
    private static Map<Thread, String> m_ThreadIdMap = 
        Collections.synchronizedMap(new HashMap<Thread,String>());
    /**
     * A plain HashMap; every access is inside synchronized (m_CoreMap).
     */
    private static Map<String, ConsulCorePlugin> m_CoreMap = new HashMap<String, ConsulCorePlugin>();

    public static void setCurrentThreadID(String id)
    {
        m_ThreadIdMap.put(Thread.currentThread(), id);
    }
    
    /**
     * The current thread's id; "" (the default context) if it has none.
     */
    public static String getCurrentThreadID()
    {
        String id = m_ThreadIdMap.get(Thread.currentThread());
        return id != null ? id : ""; //$NON-NLS-1$
    }

    /**
     * Call this from the creating thread before the sub-thread needs its core; if the creator has
     * no ID, the sub-thread stays on the default context.
     */
    public static void newSubThread(Thread sub)
    {
        String id = m_ThreadIdMap.get(Thread.currentThread());
        if (id != null)
        {
            m_ThreadIdMap.put(sub, id);
        }
    }
    
    /**
     * The plugin is stopped while the map lock is held. Stop errors are only logged, and the entry
     * is removed regardless.
     */
    public static void release(String id)
    {
        ConsulCorePlugin plugin = null;
        synchronized (m_CoreMap)
        {
            plugin = m_CoreMap.remove(id);
            if (plugin != null)
            {
                try
                {
                    plugin.stop(null);
                }
                catch(Exception e)
                {
                    Logger.log(e);
                }
            }
        }
        synchronized (m_ThreadIdMap)
        {
            Iterator<Map.Entry<Thread, String>> idx = m_ThreadIdMap.entrySet().iterator();
            while (idx.hasNext())
            {
                Map.Entry<Thread, String> e = idx.next();
                if (e.getValue().equals(id))
                {
                    idx.remove();
                }
            }
        }
    }

    public static ConsulCorePlugin getCore()
    {
        String id = m_ThreadIdMap.get(Thread.currentThread());
        if (id == null)
        {
            id = "";
        }
        ConsulCorePlugin plugin = null;
        synchronized (m_CoreMap)
        {
            plugin = m_CoreMap.get(id);
            if (plugin == null)
            {
                plugin = new ConsulCorePlugin();
                try
                {
                    // A failed start is only logged; the plugin is stored anyway and reused by
                    // later calls for this ID.
                    plugin.start(null);
                }
                catch(Exception e)
                {
                    Logger.log(e);
                }
                m_CoreMap.put(id, plugin);
            }
        }
    
        return plugin;
    }
}
