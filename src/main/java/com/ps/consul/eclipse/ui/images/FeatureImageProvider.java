/*
 * Maps feature-model symbols to icons in the plugin bundle through a static table, with a suffix
 * fallback for feature types that are not in the table. Unknown symbols give null, so the image
 * manager tries its next provider.
 */
package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;
import java.util.HashMap;

import org.osgi.framework.Bundle;

public class FeatureImageProvider 
	implements IImageProvider 
{
  
    public static final String ALTERNATIVE = "ALTERNATIVE";
    public static final String MANDATORY = "MANDATORY";
    public static final String OPTIONAL = "OPTIONAL";
    public static final String OR = "OR";
    public static final String PS_LOGO = "PS_LOGO";
	
	/**
	 * This table is shared by all instances and is filled once when the class loads.
	 */
	private static HashMap<String,String> m_Map = new HashMap<String,String>();
	static
	{
	    m_Map.put(MANDATORY, "/icons/feature/Icon_Ausruf.gif");
	    m_Map.put(OPTIONAL, "/icons/feature/Icon_Frage.gif");
	    m_Map.put(ALTERNATIVE, "/icons/feature/Icon_Pfeile.gif");
	    m_Map.put(OR, "/icons/feature/Icon_Kreuz.gif");
	    m_Map.put(PS_LOGO, "/icons/ps.gif");
	    m_Map.put("ps:feature-ps:feature-XFMICON", "/icons/feature/feature.gif");
	}

	public URL getUrl(String symbolicName) {
		String imgname = null;
		// A table hit wins over the suffix fallback. For example, "ps:feature-ps:feature-XFMICON"
		// gets feature.gif, while "ps:other-ps:feature-XFMICON" misses the table and gets
		// std_feature.gif.
		imgname = m_Map.get(symbolicName);
		
		// fall back to the standard feature icon for other feature types
		if (imgname == null)
		    if (symbolicName.endsWith("ps:feature-XFMICON"))
		        imgname = "/icons/feature/std_feature.gif";
	
		if (imgname != null && !"".equals(imgname))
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
