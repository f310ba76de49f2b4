package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds logon data for the next login to a core manager. The data is handed out once.
 */
public class CoreOneTimeAuthData {

    private static final Map<ICoreManager, String[]> m_Data = new HashMap<ICoreManager, String[]>();

    /**
     * Stores the logon data for the next login to the core manager.
     */
    public static synchronized void set(ICoreManager cman, String user, String password, String profile) {
        m_Data.put(cman, new String[] { user, password, profile });
    }

    /**
     * Returns and removes the stored logon data.
     * @return {user, password, profile} or {@code null}
     */
    public static synchronized String[] get(ICoreManager cman) {
        return m_Data.remove(cman);
    }
}
