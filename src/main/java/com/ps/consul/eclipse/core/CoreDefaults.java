/*
 * Holds core server settings as plain fields with getters and setters: local and remote server
 * location, log location and clearing, log level, formatted saving and extra plugin directories.
 * The getters for the local server path and the log location fall back to the default methods,
 * which return empty strings, while the field is null. None of the setters check their values, so
 * null can be stored again.
 */
package com.ps.consul.eclipse.core;

import com.ps.object.Environment;
import com.ps.xml.DocumentEx;

public class CoreDefaults extends DocumentEx {

    private static final String BIN_VARIANTSD = "bin/variantsd"; //$NON-NLS-1$

    /**
     * True only on Windows when os.version starts with "6". For example, "6.1" gives true and
     * "10.0" gives false.
     */
    public static boolean isWin6x() {
        if ( Environment.isWindows()
                && System.getProperty( "os.version" ).startsWith( "6" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    public String getLocalCoreServerDefaultPath() {
        return ""; //$NON-NLS-1$
    }
    
    public String getCoreLogDefaultLocation() {
        return ""; //$NON-NLS-1$
    }
    
    public String getCoreLogFileName() {
        return "variantsd.log"; //$NON-NLS-1$
    }
    
    public String getCoreLogFilePath() {
        return ""; //$NON-NLS-1$
    }
    
    public String getRemoteCoreServerLocation() {
        return m_RemoteServerLocation;
    }
    
    public String getLocalCoreServerPath() {
    	// Only null counts as unset; an empty string that was set explicitly is returned as is.
    	if ( m_LocalServerPath != null ) {
            return m_LocalServerPath;
        } else {
    	    return getLocalCoreServerDefaultPath();
    	}
    }
    
    public String getCoreLogLocation() {
    	if ( m_LogLoc != null ) {
    		return m_LogLoc;
    	}
    	else {
    	    return getCoreLogDefaultLocation();
    	}
    }

    public boolean getCoreLogClear() {
        return m_LogClear;
    }
    
    public int getLogLevel() {
        return m_LogLevel;
    }

    public boolean getSaveFormated() {
        return m_SaveFormated;
    }

    /**
     * Additional paths to collect server plugins from
     * @return
     */
    public String[] getAdditionalPluginDirs() {
        return m_AdditionalPluginDirs;
    }
    
    /**
     * Set additional paths to collect server plugins from
     */
    public void setAdditionalPluginDirs( String[] dirs ) {
        m_AdditionalPluginDirs = dirs;
    }
    
    public void setCoreServerLocation( String loc ) {
        m_RemoteServerLocation = loc;
    }
    
    public void setCoreServerLocalPath( String loc ) {
        m_LocalServerPath = loc;
    }
    
    public void setCoreLogLocation( String loc ) {
        m_LogLoc = loc;
    }

    public void setCoreLogClear( boolean num ) {
       m_LogClear = num;
    }
    
    public void setLogLevel( int num ) {
        m_LogLevel = num;
    }
    
    public void setSaveFormated( boolean f ) {
        m_SaveFormated = f;
    }
    
    private String   m_LocalServerPath      = null;
    private String   m_RemoteServerLocation = null;
    private String   m_LogLoc               = null;
    /**
     * Defaults: the log is cleared, the log level is 0, formatted saving is on and the extra
     * plugin directories are an empty array rather than null.
     */
    private boolean m_LogClear              = true;
    private int      m_LogLevel             = 0;
    private boolean 	 m_SaveFormated 		= true;
    private String[] m_AdditionalPluginDirs = new String[] { };
    
}
