package com.ps.consul.eclipse.ui.images;

import org.eclipse.swt.graphics.Image;

/**
 * Provides methods for decorating one image with images.
 * The base implementations compose nothing and return null.
 */
public class ComposeImageManagerBase  extends ImageManager {

    /**
     * Create a composed image from a base image and decorator images.
     * @param imageId the id for the base image
     * @param decorIds the ids for the decorator icons
     * @return the composed image, null in this implementation
     */
    protected Image doComposeImage(String imageId, final String[] decorIds){        
        // Every overload here composes nothing. Subclasses override the overloads they support to
        // build the actual image.
        return null;
    }
        
    /**
     * Decorator rows line up with the image ids by index in the caller's overload.
     */
    protected Image doComposeImage(String[] imageIdList, String[][] decorList) {
        return null;
    }

    protected Image doComposeImage(String[] imageIdList, String[] decId) {	
        return null;
    }
    
    protected Image doComposeImage(String[] imageIdList) {
        return null;
    }
}
