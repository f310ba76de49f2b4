package com.ps.consul.eclipse.ui.pvscleditor;

import com.ps.consul.eclipse.ui.images.IImageProvider;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Image provider to register the images of the PVSCL editor.
 */
public class PvsclImageProvider implements IImageProvider {

  /**
   * Constant to reference Function image.
   */
  public static final String FUNCTION_IMG = "com.ps.consul.eclipse.ui.pvscleditor.icon.function";
  /**
   * Constant to reference Keyword image.
   */
  public static final String KEYWORD_IMG = "com.ps.consul.eclipse.ui.pvscleditor.icon.keyword";

  /**
   * Map of all images to be registered to the UI.
   */
  private static final Map<String, String> m_IconMap = new HashMap<String, String>();

  /**
   * Creates a new image provider with provided icons.
   */
  public PvsclImageProvider() {
    // The map is static and refilled on every construction with the same entries, so repeated
    // construction changes nothing.
    m_IconMap.put(FUNCTION_IMG, "/icons/function.png");
    m_IconMap.put(KEYWORD_IMG, "/icons/keyword.gif");
  }

  /**
   * Method to return a URL to the image.
   * @param symbolicName Symbolic name of the image used internally.
   * @return URL to the image.
   *  Returns <code>null</code> if no image matches the given symbolic name.
   */
  public URL getUrl(final String symbolicName) {
    String imgname = m_IconMap.get(symbolicName);
    if (imgname != null) {
      // Paths are relative to the plugin bundle root; Bundle.getEntry returns null when no such
      // entry exists.
      return PvscleditorPlugin.getDefault().getBundle().getEntry(imgname);
    }

    return null;
  }

}
