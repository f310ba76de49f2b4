/*
 * Presents the class path as a running OSGi bundle, so code written against Bundle can run
 * headless. Entry lookups, directory listings and class loading all go through the class loader
 * that loaded PVBundle, whatever the symbolic name. The version is read from a class path manifest
 * that names the bundle. The lifecycle methods and most metadata methods are empty or return fixed
 * values.
 */
package org.eclipse.core.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * Headless bundle: a symbolic name over the class path. Entries are resolved through the class
 * loader, so every bundle sees the same entries whatever its name.
 */
public class PVBundle implements Bundle
{

   /**
    * Doubles as the bundle's location and as its sort key in compareTo.
    */
   private String m_SymbolicName = null;

   public PVBundle(String symbolicName)
   {
      m_SymbolicName = symbolicName;
   }

   public String getSymbolicName()
   {
      return m_SymbolicName;
   }

   private static ClassLoader getLoader()
   {
      return PVBundle.class.getClassLoader();
   }

   /**
    * Paths are relative to the class path root; a leading "/" is ignored. Returns null when no
    * such resource exists.
    */
   public URL getEntry(String path)
   {
      if (path == null)
         return null;
      // ClassLoader names carry no leading slash, so every one is stripped; "//icons/a.png"
      // becomes "icons/a.png".
      while (path.startsWith("/")) //$NON-NLS-1$
         path = path.substring(1);
      return getLoader().getResource(path);
   }

   /**
    * Lists the entries directly below the directory path over all class path roots (directories
    * and jars), as paths without a leading "/"; sub directories end with "/". Returns null when
    * there is no entry.
    */
   public Enumeration<String> getEntryPaths(String path)
   {
      String dir = path == null ? "" : path; //$NON-NLS-1$
      while (dir.startsWith("/")) //$NON-NLS-1$
         dir = dir.substring(1);
      // A trailing slash keeps the jar prefix test from matching siblings: "/icons" becomes
      // "icons/", so "iconsX/b" is skipped. An empty path stays "" and lists the roots.
      if (dir.length() > 0 && !dir.endsWith("/")) //$NON-NLS-1$
         dir += "/"; //$NON-NLS-1$

      // Several roots can hold the same directory; the set merges their duplicates and sorts the
      // result.
      TreeSet<String> result = new TreeSet<String>();
      try
      {
         Enumeration<URL> urls = getLoader().getResources(dir);
         while (urls.hasMoreElements())
         {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) //$NON-NLS-1$
            {
               // listFiles gives null when the URL is not a directory, which the next check skips.
               File[] files = new File(url.toURI()).listFiles();
               if (files != null)
               {
                  for (File f : files)
                     result.add(dir + f.getName() + (f.isDirectory() ? "/" : "")); //$NON-NLS-1$ //$NON-NLS-2$
               }
            }
            else if ("jar".equals(url.getProtocol())) //$NON-NLS-1$
            {
               JarURLConnection con = (JarURLConnection) url.openConnection();
               // Without caches, getJarFile returns an unshared JarFile, so closing it below
               // leaves other connections' jars open.
               con.setUseCaches(false);
               try (JarFile jar = con.getJarFile())
               {
                  Enumeration<JarEntry> entries = jar.entries();
                  while (entries.hasMoreElements())
                  {
                     String name = entries.nextElement().getName();
                     // The length test drops the directory's own entry. Deeper names are cut after
                     // their first slash, e.g. dir "icons/" and entry "icons/sub/a.png" give
                     // "icons/sub/".
                     if (name.length() > dir.length() && name.startsWith(dir))
                     {
                        int slash = name.indexOf('/', dir.length());
                        result.add(slash < 0 ? name : name.substring(0, slash + 1));
                     }
                  }
               }
            }
         }
      }
      catch (IOException | URISyntaxException e)
      {
         // A read or URI failure in any root yields null, the same result as no entries at all.
         return null;
      }
      return result.isEmpty() ? null : Collections.enumeration(result);
   }

   /**
    * The Bundle-Version of the class path manifest whose Bundle-SymbolicName is this bundle's
    * name; the empty version 0.0.0 when no manifest declares it.
    */
   public Version getVersion()
   {
      try
      {
         Enumeration<URL> urls = getLoader().getResources("META-INF/MANIFEST.MF"); //$NON-NLS-1$
         while (urls.hasMoreElements())
         {
            try (InputStream in = urls.nextElement().openStream())
            {
               Manifest mf = new Manifest(in);
               String name = mf.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
               String version = mf.getMainAttributes().getValue("Bundle-Version"); //$NON-NLS-1$
               // The header may carry directives such as "x.y; singleton:=true"; only the part
               // before ";" is compared. The first matching manifest wins.
               if (name != null && version != null
                  && name.split(";")[0].trim().equals(m_SymbolicName)) //$NON-NLS-1$
                  return Version.parseVersion(version.trim());
            }
         }
      }
      catch (IOException | IllegalArgumentException e)
      {
         // fall through to the empty version
      }
      // Also reached when a read fails or a version text does not parse, since either ends the
      // scan.
      return Version.emptyVersion;
   }

   public int getState()
   {
      // Always ACTIVE, because start, stop, update and uninstall below change nothing.
      return ACTIVE;
   }

   public void start(int options)
   {

   }

   public void start()
   {

   }

   public void stop(int options)
   {

   }

   public void stop()
   {

   }

   public void update(InputStream input)
   {

   }

   public void update()
   {

   }

   public void uninstall()
   {

   }

   public Dictionary<String, String> getHeaders()
   {
      // A new empty table on each call, so the bundle has no manifest headers.
      return new Hashtable<String, String>();
   }

   public Dictionary<String, String> getHeaders(String locale)
   {
      return new Hashtable<String, String>();
   }

   public long getBundleId()
   {
      // Every PVBundle shares id 0, so ids cannot tell bundles apart.
      return 0;
   }

   public String getLocation()
   {
      return m_SymbolicName;
   }

   public ServiceReference<?>[] getRegisteredServices()
   {
      return null;
   }

   public ServiceReference<?>[] getServicesInUse()
   {
      return null;
   }

   public boolean hasPermission(Object permission)
   {
      return true;
   }

   public URL getResource(String name)
   {
      // Same lookup as getEntry, so a leading "/" is ignored here too.
      return getEntry(name);
   }

   public Class<?> loadClass(String name) throws ClassNotFoundException
   {
      return getLoader().loadClass(name);
   }

   public Enumeration<URL> getResources(String name) throws IOException
   {
      return getLoader().getResources(name);
   }

   public long getLastModified()
   {
      return 0;
   }

   public Enumeration<URL> findEntries(String path, String filePattern, boolean recurse)
   {
      // No pattern search is done; callers get null.
      return null;
   }

   public BundleContext getBundleContext()
   {
      return null;
   }

   public Map<X509Certificate, List<X509Certificate>> getSignerCertificates(int signersType)
   {
      return Collections.emptyMap();
   }

   public <A> A adapt(Class<A> type)
   {
      return null;
   }

   public File getDataFile(String filename)
   {
      return null;
   }

   public int compareTo(Bundle other)
   {
      // Orders bundles by symbolic name alone and needs both names to be non-null.
      return m_SymbolicName.compareTo(other.getSymbolicName());
   }
}
