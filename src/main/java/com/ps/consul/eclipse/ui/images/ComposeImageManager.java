package com.ps.consul.eclipse.ui.images;

import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;

/**
 * Caches composed images under a key built from the image and decorator ids. Each combination is
 * composed once, and later requests return the same Image instance.
 */
public class ComposeImageManager extends ComposeImageManagerBase {

	public final int LIGHT_FILTERED = 60;
    private final String KEY_SEPARATOR="."; 

    // cache for composed images 
	// image key (composed from image id and decorator id) 
    // --> composed image
    private final Hashtable<String, Image> m_ComposedImageCache = new Hashtable<String, Image>();
    
    /**
     * Generates an key which addresses an image in the cache
     *  
     */
    private String calcImageKey(String old, String ids[], String sep) {
		// Null ids are skipped, and the separator goes only between parts. For example, old "base"
		// with ids {"a", null, "b"} gives "base.a.b". With old "" there is no leading dot.
		StringBuffer sb = new StringBuffer(old);
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
			    if (ids[i] != null) {
				    if (sb.length() > 0)
				        sb.append(sep);
				    sb.append(ids[i]);			    
			    }
			}
		}
		return sb.toString();
    }

	/**
	 * Create a composed image. Images are taken from the cache.
	 * @param imageId the id for the base image
	 * @param decorIds the ids for the decorator icons
	 * @return the image as defined by the parameters
	 */
	public Image composeImage(final String imageId, final String[] decorIds) {
		Image img = null;
		String ikey = calcImageKey(imageId, decorIds, KEY_SEPARATOR);
		if (m_ComposedImageCache.containsKey(ikey)==false) {
			img = doComposeImage(imageId, decorIds);
			m_ComposedImageCache.put(ikey, img);
		}
		else {
			img = m_ComposedImageCache.get(ikey);
		}
		return img;
	}
	
	public Image composeImage(final String[] imageIds, final String[][] decorIds) {
		Image img = null;

		// The image ids and every non-null decorator row, tagged with its row index, are joined
		// into one key. For example, {"a","b"} with {{"x"}, null} gives "a.b#0.x".
		String ikey= calcImageKey("", imageIds, KEY_SEPARATOR);
		for (int i=0; i<decorIds.length; i++) {
		    if (decorIds[i] != null)
		        ikey = calcImageKey(ikey + "#" + i, decorIds[i], KEY_SEPARATOR);
		}
		if (m_ComposedImageCache.containsKey(ikey)==false) {
			img = doComposeImage(imageIds, decorIds);
			m_ComposedImageCache.put(ikey, img);
		}
		else {
			img = m_ComposedImageCache.get(ikey);
		}
		return img;
	}
	
	public Image composeImage(String[] imageIdList, String[] decIdList) {
		Image img = null;

		// The key is the image ids followed by the decorator ids. For example, {"a","b"} and {"x"}
		// give "a.b.x".
		String ikey= calcImageKey(calcImageKey("", imageIdList, KEY_SEPARATOR), decIdList, KEY_SEPARATOR );
			
		if (m_ComposedImageCache.containsKey(ikey)==false) {
			img =  doComposeImage(imageIdList, decIdList);
			m_ComposedImageCache.put(ikey, img);
		}
		else {
			img = m_ComposedImageCache.get(ikey);
		}
		return img;
	}
	
	public Image composeImage(String[] imageIdList) {
		Image img = null;

		// The key is built from the image ids alone. For example, {"a","b"} gives "a.b".
		String ikey= calcImageKey("", imageIdList, KEY_SEPARATOR);
			
		if (m_ComposedImageCache.containsKey(ikey)==false) {
			img =  doComposeImage(imageIdList);
			m_ComposedImageCache.put(ikey, img);
		}
		else {
			img = m_ComposedImageCache.get(ikey);
		}
		return img;
	}	
	
}
