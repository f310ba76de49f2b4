package com.ps.consul.eclipse.ui.images;

import java.net.URL;

/**
 * Provides a image for an image id
 */
public interface IImageProvider {
	/**
	 * Returns the location of an image
	 * @param symbolicName id of the image to be retrieved 
	 * @return null if the image can not be found
	 */
	public URL getUrl(String symbolicName);
}
