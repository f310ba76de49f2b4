package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Retrieves images relying on an extendable set of {@link IImageProvider}s.
 * Each provider serves a set of image ids.
 * <P>
 * Image requests are redirected to all providers and the response of the first provider returning
 * a location is used. The order of the providers is determined by the order in the internal provider list. 
 * If no provider knows the id, a default image is used.
 */
public class ImageManagerBase {

	// list of registered image providers
	private final LinkedList<IImageProvider> m_ProviderList = new LinkedList<IImageProvider>();
	
	/**
	 * Adds another image provider that has a higher priority than the
	 * image providers added before.
	 * @param provider Image provider to be added. Must not be null.
	 */
	public void addFirst(IImageProvider provider) {
        // Providers at the front are asked first. A provider added here takes over any ids that
        // earlier providers also serve.
        m_ProviderList.addFirst(provider);
	}
	/**
	 * Adds another image provider that has a lower priority than the
	 * providers added before.
	 * @param provider Image provider to be added. Must not be null.
	 */
	public void addLast(IImageProvider provider) {
		m_ProviderList.addLast(provider);
	}
    /**
     * Returns the location of an Image  
     *
     */
    public URL findImageUrl(String symbol) {	    
        // Stops at the first provider that returns a non-null URL. Later providers are not asked.
        for (final Iterator iterator = m_ProviderList.iterator(); iterator.hasNext();) {
            final IImageProvider prov = (IImageProvider)iterator.next();
            final URL url = prov.getUrl(symbol);
            if (url != null)
            {
                return url;
            }
        }
     
        // use default image
        return returnDefaultImageUrl();
    }
		
	
	/**
	 * Returns the image for an image id from one of the provider 
	 * @param imgConst id of the image to get 
	 * @return the image or a default image in case the requested image is not available
	 */ 
	public  Image getImage(String imgConst) {
		// Ids that no provider knows load the default icon, because findImageUrl falls back to it.
		return getImage(findImageUrl(imgConst));
	}
	
	/**
	 * Returns true when a image is found and a default was not used instead.
	 */
	public  boolean hasImage(String imgConst) {
        // The result is decided by comparing against the default icon's URL. A provider that
        // returns that same URL also makes this false.
        if (findImageUrl(imgConst).equals(returnDefaultImageUrl()))
            return false;
        else
            return true;
	}
	
	/**
	 * Returns image loaded from a file 
	 */
    public  Image getImage(URL location) {
    	Image img = null;
    	try {
			// A null device makes SWT use the current display, so this must run on a thread that
			// has one.
			img = loadImage(location);
		} catch (IOException e) {
			// If the location cannot be read, the default icon is loaded instead. If that also
			// fails, null is returned.
			try {
				img = loadImage(returnDefaultImageUrl());
			} catch (IOException e1) {
				// if even the default can't be loaded something is very wrong
			}
		}		
        return img;
    }

    private static Image loadImage(URL url) throws IOException {
        final InputStream in = url.openStream();
        try {
            return new Image(null, in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // the image is already loaded
            }
        }
    }
	/**
	 * Returns the image unchanged; subclasses may lighten it.
	 * 
	 * @param img the image
	 * @param pro percentage ratio for filtering
	 */
    protected Image doLigthenImage(Image img, int pro) {
        // Returning the same instance means the lighten cache in ImageManager stores the original
        // image.
        return img;
     }
    
	/**
	 * Returns the image unchanged; subclasses may gray it.
	 */
	protected Image doGrayImage(Image img) {
		return img;
	}
	
	
	/**
	 * This icon is used when no provider knows an id or when an image cannot be read.
	 */
	private URL returnDefaultImageUrl() {
		final Bundle bundle = UiPlugin.getDefault().getBundle();
		return bundle.getEntry("/icons/feature/NA.gif");
	}
}
