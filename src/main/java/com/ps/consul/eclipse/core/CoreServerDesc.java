package com.ps.consul.eclipse.core;

import java.net.URL;

/**
 * Describes a known core server by its URL and a display name.
 */
public class CoreServerDesc {

    private final URL    m_URL;
    private final String m_Name;

    /**
     * @param url the URL of the core server
     * @param name the display name
     */
    public CoreServerDesc(URL url, String name) {
        m_URL = url;
        m_Name = name;
    }

    public URL getURL() {
        return m_URL;
    }

    public String getName() {
        return m_Name;
    }

    @Override
    public String toString() {
        return m_Name + " (" + m_URL + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
