/*
 * Returns the bundle URL of a selection-state icon for one of eight fixed keys: ticks, boxes,
 * impossible, non-selectable and the restriction decorator. Any other symbol gives null, so the
 * image manager moves on to its next provider.
 */
package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;

import org.osgi.framework.Bundle;

public class SelectionImageProvider 
	implements IImageProvider 
{
    public static final String SELECTED = "SELECTED";
    public static final String IMPLICIT = "IMPLICIT";    
    public static final String MAPPED = "MAPPED";
    public static final String CHECKBOX = "CHECKBOX";
    public static final String EMPTYBOX = "EMPTYBOX"; 
    public static final String IMPOSSIBLE = "IMPOSSIBLE";
    /**
     * The key text is "REST_DECOR", not the constant's name, so callers must pass this constant or
     * that exact string.
     */
    public static final String RESTRICTION_DECOR = "REST_DECOR";   
    public static final String NONSELECTABLE = "NONSELECTABLE";
    
 
	public URL getUrl(String symbolicName) {
		String imgname = null;
    
		// These are separate ifs rather than else-if, so all eight tests run on every call. Since
		// the keys are distinct strings, at most one sets imgname.
		if(symbolicName.equals(SELECTED)) {
			imgname = "/icons/checks/tick_black.gif";
		}
		if(symbolicName.equals(IMPLICIT)) {
			imgname = "/icons/checks/tick_purple.gif";
		}
		if(symbolicName.equals(MAPPED)) {
			imgname = "/icons/checks/tick_green.gif";
		}
		if(symbolicName.equals(CHECKBOX)) {
			imgname = "/icons/checks/checkbox.gif";
		}
		if(symbolicName.equals(EMPTYBOX)) {
			imgname = "/icons/checks/emptybox.gif";
		}
		if(symbolicName.equals(IMPOSSIBLE)) {
			imgname = "/icons/checks/impossible.gif";
		}     
		if(symbolicName.equals(NONSELECTABLE)) {
			imgname = "/icons/checks/nonselectable.gif";
		}
		if(symbolicName.equals(RESTRICTION_DECOR)) {
			imgname = "/icons/checks/rest_deco.gif";
		}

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
