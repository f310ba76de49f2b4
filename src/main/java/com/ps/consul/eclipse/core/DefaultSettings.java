package com.ps.consul.eclipse.core;

import com.ps.object.Environment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

public class DefaultSettings extends CoreDefaults {

  private String m_Server;

  /**
   * Looks in dir/plugins, falling back to dir/eclipse/plugins. Among entries starting with the
   * system-specific core id, it takes the greatest name by compareNames, so "…_1.10" beats
   * "…_1.9". The .exe server is preferred. If neither server file exists, construction fails with
   * an IOException.
   */
  public DefaultSettings(File dir) throws IOException {
    this.m_Server = null;

    // special handling for running cores as eclipse plugin:
    File pluginsdir = new File(dir, "plugins");
    if (!pluginsdir.isDirectory()) {
      pluginsdir = new File(dir, "eclipse/plugins");
    }
    if (pluginsdir.isDirectory()) {
      String core = "";
      String pid = "com.ps.consul.eclipse.core." + getSystem();
      for (File plugin : pluginsdir.listFiles()) {
        String pname = plugin.getName();
        if (pname.startsWith(pid)) {
          if (compareNames(core, pname) < 0) {
            core = pname;
          }
        }
      }
      if (core.length() > 0) {
        File tmp = new File(pluginsdir, core);
        if (tmp.isDirectory()) {
          dir = tmp;
        }
      }
    }

    File server_win = new File(dir, "server/bin/variantsd.exe"); //$NON-NLS-1$
    File server_other = new File(dir, "server/bin/variantsd"); //$NON-NLS-1$

    if ( server_win.isFile() ) {
      this.m_Server = server_win.getCanonicalPath();
    } else if ( server_other.isFile() ) {
      this.m_Server = server_other.getCanonicalPath();
    }

    if( this.m_Server == null ) throw new IOException("pure::variants installation not found"); //$NON-NLS-1$
  }



  /**
   * Compares two plugin names part by part, the parts split at "." and "_"; parts made of digits
   * compare as numbers.
   */
  private static int compareNames(String name1, String name2) {
    String[] parts1 = name1.split("[._]"); //$NON-NLS-1$
    String[] parts2 = name2.split("[._]"); //$NON-NLS-1$
    for (int i = 0; i < parts1.length && i < parts2.length; i++) {
      int res = parts1[i].matches("\\d+") && parts2[i].matches("\\d+") //$NON-NLS-1$ //$NON-NLS-2$
          ? new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i])) : parts1[i].compareTo(parts2[i]);
      if (res != 0) {
        return res;
      }
    }
    return parts1.length - parts2.length;
  }



  /**
   * On an unrecognised OS this returns "", so the plugin prefix ends in "." and matches any core
   * plugin.
   */
  private String getSystem() {
    if (Environment.isWindows())
      return "win32";
    if (Environment.isLinux())
      return "linux";
    if (Environment.isMacOSX())
      return "macos";
    return "";
  }



  public String getLocalCoreServerPath() {
    return this.m_Server;
  }



  public String[] getAdditionalPluginDirs() {
    return new String[0];
  }



  public String getCoreLogFilePath() {
    File tmp = new File(System.getProperty("java.io.tmpdir"), "core.log");
    return tmp.getAbsolutePath();
  }

}
