package com.ps.consul.eclipse.ui.images;

import com.ps.object.Logger;
import com.ps.object.URLUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class FilenameImageProvider implements IImageProvider {
	public static final String IMAGE_DIR_EXT = "ImageDirectory";
		
	private HashMap<String,URL> m_IdUrlMap = new HashMap<String,URL>();
	/**
	 * The directory is scanned on the first lookup and only once. Files added there later are not
	 * picked up.
	 */
	private boolean	m_DirsScaned = false;
	/**
	 * Memorizes the icons located in the configuration folder:
	 * <configuration>/com.ps.consul.eclipse.ui/images/<imageid>.xxx
	 */
	private void scanDirectories() {
		m_DirsScaned = true;
		File configdir = getConfigurationDir();
		
		if (configdir != null)
		{
			File imgdir = new File(configdir,"com.ps.consul.eclipse.ui"+File.separator+"images");
			if (imgdir.exists() && imgdir.isDirectory())
			{
				addImages(imgdir);
			}
		}
	}
	/**
	 * Returns the configuration folder for the PS configuration
	 * @return folder as File, or null if there is none
	 */
	protected File getConfigurationDir() {
		// This implementation has no configuration folder, so scanDirectories adds nothing unless
		// a subclass overrides this method.
		File configdir = null;

		return configdir;
	}
	/**
	 * Adds images found in directory to image list. The upper-cased name of an
	 * image without extension is used as key. For example,
	 * item_X_classification.gif is found for the symbol item:X:classification
	 * @param dir Directory containing images
	 */
	public void addImages(File dir) {
		File[] files = dir.listFiles();
		for (File f : files) {
			try {
				// The key is the part before the first dot, upper-cased. For example,
				// "item_X_classification.gif" becomes "ITEM_X_CLASSIFICATION". Files with the same
				// base name overwrite each other, and the last one listed wins.
				String name = f.getName().split("\\.")[0].toUpperCase();
				m_IdUrlMap.put(name, URLUtil.toFileURL(f.getCanonicalPath()));
			} catch (Exception e) {
				// A file that fails is logged and skipped. The remaining files are still added.
				Logger.log(e);
			}
		}
	}
	
	/**
	 * Returns image location by lookup the image id 
	 */
	public URL getUrl(String symbolicName) {
		if (m_DirsScaned ==false) 
			scanDirectories();
		// Colons become underscores and the name is upper-cased to match the file keys. For
		// example, "item:X:classification" looks up "ITEM_X_CLASSIFICATION".
		String sym = symbolicName.replaceAll(":","_").toUpperCase();
		return m_IdUrlMap.get(sym);
	}
}
