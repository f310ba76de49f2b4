/*
 * Gathers the configuration elements contributed to an extension point declared by a plugin's own
 * bundle, and returns them sorted on a priority attribute through PriorityComparator. The other
 * helpers work on single elements: creating the executable extension named by an attribute,
 * reading a path attribute, or expanding a bundle directory into the file entries below it.
 */
package com.ps.consul.eclipse.core;

import com.ps.object.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class ExtensionProvider {

  public static final String   DEFAULT_ATTR_PRIORITY     = "priority"; //$NON-NLS-1$
  public static final int      DEFAULT_ATTR_PRIORITY_MAX = 100;

  public static final String   DEFAULT_ATTR_CLASS        = "class"; //$NON-NLS-1$
  public static final String   DEFAULT_ATTR_PATH         = "path"; //$NON-NLS-1$



  public static IConfigurationElement[] getElements(Plugin plugin, String extPointID, String priorityAttribute, int priorityMax) {
    List<IConfigurationElement> r = new Vector<IConfigurationElement>();

    // A null attribute name means "priority" and any negative maximum means 100, so the shorter
    // overloads pass -1 to get the default; a maximum of 0 is kept as given.
    String priAttr = priorityAttribute == null ? DEFAULT_ATTR_PRIORITY : priorityAttribute;
    int priMax = priorityMax < 0 ? DEFAULT_ATTR_PRIORITY_MAX : priorityMax;

    String pid = plugin.getBundle().getSymbolicName();
    IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pid, extPointID);
    // An undeclared extension point leaves the list empty, so an empty array is returned rather
    // than null.
    if (point != null) {
      IExtension[] exts = point.getExtensions();
      for (int i = 0; i < exts.length; i++) {
        r.addAll(Arrays.asList(exts[i].getConfigurationElements()));
      }
    }

    Comparator<IConfigurationElement> c = new PriorityComparator(priAttr, priMax);
    IConfigurationElement[] cs = r.toArray(new IConfigurationElement[r.size()]);
    Arrays.sort(cs, c);

    return cs;
  }



  public static IConfigurationElement[] getElements(Plugin plugin, String extPointID, String priorityAttribute) {
    return getElements(plugin, extPointID, priorityAttribute, -1);
  }



  public static IConfigurationElement[] getElements(Plugin plugin, String extPointID) {
    return getElements(plugin, extPointID, null, -1);
  }



  public static Object createInstance(IConfigurationElement element) {
    return createInstance(element, DEFAULT_ATTR_CLASS);
  }



  /**
   * Returns null when the extension can't be created; the CoreException is only logged, so callers
   * must check for null.
   */
  public static Object createInstance(IConfigurationElement element, String attrName) {
    Object result = null;

    try {
      result = element.createExecutableExtension(attrName);
    } catch (CoreException e) {
      Logger.log(e);
    }

    return result;
  }



  public static String getPath(IConfigurationElement element) {
    return getPath(element, DEFAULT_ATTR_PATH);
  }



  public static String getPath(IConfigurationElement element, String attrName) {
    String path = element.getAttribute(attrName);

    return path;
  }



  public static List<String> getFilePaths(IConfigurationElement element) {
    return getFilePaths(element, DEFAULT_ATTR_PATH);
  }



  /**
   * Without the attribute, the result is an empty list.
   */
  public static List<String> getFilePaths(IConfigurationElement element, String attrName) {
    String path = element.getAttribute(attrName);

    List<String> paths = new ArrayList<String>();

    if (path != null) {
      Bundle bundle = getBundle(element);

      paths = getFilePaths(bundle, path);
    }

    return paths;
  }



  /**
   * Walks the bundle depth-first. Entries ending in "/" are directories and are expanded
   * recursively, so only file entries are returned. For root "icons/" holding "icons/a.png" and
   * "icons/sub/", the list is a.png followed by the files under sub. A root with no entries gives
   * an empty list.
   */
  public static List<String> getFilePaths(Bundle bundle, String root) {
    List<String> paths = new ArrayList<String>();

    Enumeration<?> entries = bundle.getEntryPaths(root);

    if (entries != null) {
      while (entries.hasMoreElements()) {
        Object entry = entries.nextElement();
        if (entry instanceof String) {
          String path = (String) entry;

          if (path.endsWith("/") == false) {
            paths.add(path);
          } else {
            paths.addAll(getFilePaths(bundle, path));
          }
        }
      }
    }

    return paths;
  }



  public static Bundle getBundle(IConfigurationElement element) {
    String pid = null;

    Bundle bundle = Platform.getBundle(pid);

    return bundle;
  }
}
