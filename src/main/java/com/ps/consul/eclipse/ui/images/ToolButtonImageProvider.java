/*
 * Provides tool-button icons. The constructor fills a per-instance table from prefixed keys to
 * base file names, and getUrl looks the key up. createURL then turns the name into a bundle path
 * under "/icons/toolbuttons/" with a ".gif" extension.
 */
package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;

/**
* Provides image locations for the
* tool buttons
*/
public class ToolButtonImageProvider 
	implements IImageProvider 
{
    
    /**
     * Every public key starts with this prefix, so ADD is "ToolButtonImageProvider.ADD" and a
     * plain "ADD" finds nothing here.
     */
    private final static String PRE="ToolButtonImageProvider.";
    private static final String FOLDER = "/icons/toolbuttons/";    
    public static final String ADD = PRE+"ADD";
    public static final String REM = PRE+"REM";
    public static final String UP = PRE+"UP";
    public static final String DOWN = PRE+"DOWN";
    public static final String EDIT = PRE+"EDIT";
    public static final String FILTER = PRE+"FILTER";    
    public static final String COPY = PRE+"COPY";            
	  
    private Map<String,String> m_Map = new HashMap<String,String>();
     
    public ToolButtonImageProvider() {
        m_Map.put(ADD, "newfile_wiz");
        m_Map.put(REM, "delete_edit");
        m_Map.put(UP, "prev_patch_icon");
        m_Map.put(DOWN, "next_patch_icon");
        // EDIT and COPY share one file, so both yield the same URL.
        m_Map.put(EDIT, "copy_edit");
        m_Map.put(FILTER, "filter");
        m_Map.put(COPY, "copy_edit");        
    }
        
    public URL getUrl(String symbolicName) {
        return createURL(m_Map.get(symbolicName));
    }
	
	private URL createURL(String fileName)
	{
	    URL result = null;
	    // A key missing from the table gives a null fileName and so a null URL. ADD, for example,
	    // becomes "/icons/toolbuttons/newfile_wiz.gif".
	    if(fileName != null) {
	        fileName = FOLDER + fileName+".gif";
	        final Bundle bundle = UiPlugin.getDefault().getBundle();
	        result = bundle.getEntry(fileName);
	    }
        return result;
	}
}
