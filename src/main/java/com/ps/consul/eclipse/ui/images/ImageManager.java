package com.ps.consul.eclipse.ui.images;

import java.net.URL;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;

/**
 * Image manager which caches loaded, lightened and grayed images.
 */
public class ImageManager extends ImageManagerBase {
	
	// image key (an ID) --> image 
	private final Hashtable<String, Image> m_ImageCache = new Hashtable<String,Image>(); 
	private final Hashtable<String, Image> m_LightCache = new Hashtable<String,Image>();
	private final Hashtable<Integer,Image> m_GrayCache = new Hashtable<Integer,Image>();
	
	/**
	 * Loaded images are kept for the life of this manager. Repeated ids return the same Image
	 * instance.
	 */
	public  Image getImage(String imgConst) {
		if (m_ImageCache.containsKey(imgConst)==false) {
			Image img = super.getImage(imgConst);
			m_ImageCache.put(imgConst, img);
			return img;
		}
		else {
			return m_ImageCache.get(imgConst);
		}
	}
	
	/**
	 * The base check decides for every id, cached or not, and it reports false when only the
	 * default image would be used.
	 */
	public  boolean hasImage(String imgConst) {
		if (m_ImageCache.containsKey(imgConst)==false) {
			if (super.hasImage(imgConst)) 
				return true;
			else 				
				return false;
		}
		else {		
			return super.hasImage(imgConst);
		}
	}
	
	/**
	 * URL entries share the cache with id entries and are keyed by the URL's string form.
	 */
	public  Image getImage(URL location) {
		String ls = location.toString();
		if (m_ImageCache.containsKey(ls)==false) {
			Image img = super.getImage(location);
			m_ImageCache.put(ls, img);
			return img;
		}
		else {
			return m_ImageCache.get(ls);
		}
	}
    /**
     * Creates a image which is lightened
     * @param img the image 
     * @param procent percentage ratio for filtering
     * @return a new filtered image
     */	
    public Image lightenImage(Image img, int procent) {
    	// The key combines the percentage and the image's hash code. For example, 60 and hash 1234
    	// give "60.1234".
    	String key = Integer.toString(procent)+"."+img.hashCode();
    	Image res = m_LightCache.get(key);
    	if (res == null) {
    		res = doLigthenImage(img, procent);
    		m_LightCache.put(key, res);
    	}
        return res; 
    }
    /**
     * Turn image into grayscale
     * @param img the image
     * @return a new grayed image
     */
    public Image grayImage(Image img) {    	
    	// Grayed images are keyed by the hash code of the source image only.
    	Integer key = new Integer(img.hashCode());
    	Image res = m_GrayCache.get(key);
    	if (res == null) {
    		res = doGrayImage(img);
    		m_GrayCache.put(key,res);
    	}
        return res; 
    }
}
