package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.Messages;
import com.ps.xml.NodeEx;

import java.net.URL;

import org.w3c.dom.Node;

/**
 * Information about a core server as given by its {@code serverinfo} node:
 * {@code <serverinfo state="started" product="P" version="3.2.13"><location url="http://host:port/"/></serverinfo>}.
 * The local core server prints it as its first output line, a session open returns it.
 */
public class ServerInformation {

    private static final String STATE_UNKNOWN = ""; //$NON-NLS-1$

    /**
     * The URL given at construction; used as long as no location is known.
     */
    private final URL m_DefaultUrl;
    private URL       m_Url      = null;
    private String    m_State    = STATE_UNKNOWN;
    private String    m_Product  = null;
    private String    m_Version  = null;
    private String    m_Error    = null;
    private boolean   m_HasInfo  = false;
    private boolean   m_HasLocation = false;
    private boolean   m_BadLocation = false;

    /**
     * @param url the URL of the server, may be {@code null}
     */
    public ServerInformation(URL url) {
        m_DefaultUrl = url;
        m_Url = url;
    }

    /**
     * Reads the serverinfo node. The location URL replaces the current URL; URLs ending in "-1"
     * count as missing.
     * @param serverinfo the serverinfo node, may be {@code null}
     */
    public void setServerInfo(Node serverinfo) {
        resetInfo();
        if (serverinfo == null) {
            m_Error = Messages.ServerInformation_16;
            return;
        }
        if (!"serverinfo".equals(NodeEx.getName(serverinfo))) { //$NON-NLS-1$
            m_Error = Messages.ServerInformation_18;
            return;
        }
        m_HasInfo = true;
        if (NodeEx.hasAttribute(serverinfo, "state")) { //$NON-NLS-1$
            m_State = NodeEx.getAttribute(serverinfo, "state"); //$NON-NLS-1$
        }
        if (NodeEx.hasAttribute(serverinfo, "product")) { //$NON-NLS-1$
            m_Product = NodeEx.getAttribute(serverinfo, "product"); //$NON-NLS-1$
        }
        if (NodeEx.hasAttribute(serverinfo, "version")) { //$NON-NLS-1$
            m_Version = NodeEx.getAttribute(serverinfo, "version"); //$NON-NLS-1$
        }
        URL url = CoreSessionRequest.getServerUrl(serverinfo);
        if (url != null) {
            m_Url = url;
            m_HasLocation = true;
        } else {
            m_BadLocation = NodeEx.find(serverinfo, "location") != null; //$NON-NLS-1$
        }
    }

    /**
     * Returns whether the info holds state, location, product and version. Sets the error text
     * otherwise.
     */
    public boolean isValid() {
        if (!isSmallInfoValid()) {
            return false;
        }
        if (m_Product == null || m_Product.length() == 0) {
            m_Error = Messages.ServerInformation_27;
            return false;
        }
        if (m_Version == null || m_Version.length() == 0) {
            m_Error = Messages.ServerInformation_30;
            return false;
        }
        return true;
    }

    /**
     * Returns whether the info holds a state and a valid location (enough for the updater
     * service). Sets the error text otherwise.
     */
    public boolean isSmallInfoValid() {
        if (!m_HasInfo) {
            if (m_Error == null) {
                m_Error = Messages.ServerInformation_16;
            }
            return false;
        }
        if (m_State.length() == 0) {
            m_Error = Messages.ServerInformation_20;
            return false;
        }
        if (!m_HasLocation) {
            m_Error = m_BadLocation ? Messages.ServerInformation_24 : Messages.ServerInformation_22;
            return false;
        }
        return true;
    }

    /**
     * Forgets the read info; the URL falls back to the one given at construction.
     */
    public void clear() {
        m_Url = m_DefaultUrl;
        resetInfo();
    }

    /**
     * Forgets the read info but keeps the URL.
     */
    private void resetInfo() {
        m_State = STATE_UNKNOWN;
        m_Product = null;
        m_Version = null;
        m_Error = null;
        m_HasInfo = false;
        m_HasLocation = false;
        m_BadLocation = false;
    }

    public URL getUrl() {
        return m_Url;
    }

    public void setUrl(URL url) {
        m_Url = url;
    }

    /**
     * Returns the state ("started", "stoped"), "" if unknown; never {@code null}.
     */
    public String getState() {
        return m_State;
    }

    public String getVersion() {
        return m_Version;
    }

    /**
     * Returns the text of the last validation failure, or {@code null}.
     */
    public String getError() {
        return m_Error;
    }
}
