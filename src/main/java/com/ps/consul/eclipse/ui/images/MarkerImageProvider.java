package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;

import org.osgi.framework.Bundle;

/**
* Class for providing the icons of the different 
* marker types
*/
public class MarkerImageProvider 
	implements IImageProvider 
{
	/**
	 * key for bookmark icon
	 */
    public static final String BOOKMARK = "marker.bookmark";
    /**
	 * key for error icon
	 */
    public static final String ERROR = "marker.error";
    /**
	 * key for warning icon
	 */
    public static final String WARNING = "marker.warning";
    /**
	 * key for error icon (with quickfix possibility)
	 */
    public static final String ERROR_QUICKFIX = "marker.error.quickfix";
    /**
	 * key for warning icon (with quickfix possibility)
	 */    
    public static final String WARNING_QUICKFIX = "marker.warning.quickfix";
    /**
	 * key for search marker icon
	 */    
    public static final String SEARCH = "marker.search";
    /**
	 * key for task icon
	 */    
    public static final String TASK = "marker.task";
    /**
	 * key for info icon
	 */    
    public static final String INFO = "marker.info";
    
 
	/**
	 * Marker keys are matched exactly and case-sensitively. Any other name gives null, so later
	 * providers are asked.
	 */
	public URL getUrl(String symbolicName) {
		String imgname = null;
    
		if (symbolicName.equals(BOOKMARK)) {
			imgname = "/icons/marker/bkmrk_tsk.gif";
		} else if (symbolicName.equals(ERROR)) {
			imgname = "/icons/marker/error_tsk.gif";
		} else if (symbolicName.equals(WARNING)) {
			imgname = "/icons/marker/warning.gif";
		} else if (symbolicName.equals(ERROR_QUICKFIX)) {
			imgname = "/icons/marker/quickfix_error_obj.gif";
		} else if (symbolicName.equals(WARNING_QUICKFIX)) {
			imgname = "/icons/marker/quickfix_warning_obj.gif";
		} else if (symbolicName.equals(SEARCH)) {
			imgname = "/icons/marker/searchm_obj.gif";
		} else if (symbolicName.equals(TASK)) {
			imgname = "/icons/marker/task.gif";
		} else if (symbolicName.equals(INFO)) {
			imgname = "/icons/marker/info_tsk.gif";
		} 
    
        
		// The path is resolved inside the UI plugin bundle. The URL is null when the file is not
		// in the bundle.
		if (imgname != null)
		{
		    final Bundle bundle = UiPlugin.getDefault().getBundle();
		    return bundle.getEntry(imgname);
		}
		else
		{
		    return null;
		}
	}
}
