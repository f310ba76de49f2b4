package com.ps.consul.eclipse.core.remote;

import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.SAXException;

/**
 * Class that represents the remote project information.
 */

public class RemoteProjectInfo 
  extends DocumentEx
  implements IAdaptable
{
  /*
   * Static data...
   */
  public static String REMOTE_PROEJCT_INFO_FILENAME = ".remoteprojectinfo";
  
  /*
   * Instance data...
   */
  private File m_BaseDir = null;
  private NodeEx m_Root = null;
  private Object m_ProjectObject = null;
  /**
   * Shared by all instances and keyed by getCompareString(). A failure recorded through one object
   * is therefore seen by any other object with the same name, core URL, ID and offline flag.
   */
  private static HashSet<String> m_FailedSet = new HashSet<String>();
  
  /**
   * Default constructor.
   * Instantiates a new remote project information object.
   */
  public RemoteProjectInfo()
  {
    try
    {
      create();
      m_Root = new NodeEx(createNode("remoteprojectinfo"));
      setRootNode(m_Root.getNode());
    }
    catch (ParserConfigurationException e)
    {
      // If the parser cannot be configured, the error is logged and m_Root stays null.
      Logger.log(e);
    }
  }
  /**
   * Instantiates a new remote project information object from an existing
   * remote project info file.
   * @param in the remote project info file.
   * @throws FileNotFoundException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public RemoteProjectInfo(File in) 
    throws 
      FileNotFoundException, 
      ParserConfigurationException, 
      SAXException, 
      IOException
  {
    FileInputStream istream = new FileInputStream(in);
    // The stream is closed even if parsing fails. The base directory is set only after a
    // successful load.
    try
    {
      load(istream);
      m_Root = new NodeEx(getRootNode());
      m_BaseDir = in.getParentFile();
    }
    finally 
    {
      istream.close();
    }
  }
  /**
   * Sets the offline flag of this remote project.
   * @param offline true if this is an offline project.
   */
  public void setOffline(boolean offline)
  {
    m_Root.setAttribute("offline", String.valueOf(offline));
  }
  /**
   * Sets the revision that this project is based on.
   * @param rev the revision.
   */
  public void setRevision(String rev) {
    // Null and empty both remove the attribute, so getRevision() then returns null.
    if (rev == null || "".equals(rev)) {
      m_Root.removeAttribute("revision");
    }
    else {
      m_Root.setAttribute("revision", rev);
    }
  }
  /**
   * Sets the consul core URL.
   * @param url the consul core url.
   */
  public void setCoreUrl(URL url)
  {
    m_Root.setAttribute("core", url.toString());
  }
  /**
   * Sets the unique project ID.
   * @param id the project id.
   */
  public void setProjectID(ID id)
  {
    m_Root.setAttribute("id", id.toString());
  }
  /**
   * Sets the name of this project.
   * @param name the project name.
   */
  public void setProjectName(String name)
  {
    m_Root.setAttribute("name", name);
  }
  /**
   * Gets the Core URL
   * @return the core url.
   */
  public URL getCoreUrl()
  {
    try
    {
      return new URL(m_Root.getAttribute("core"));
    }
    catch (MalformedURLException e)
    {
      // A malformed stored URL is logged and reported as null.
      Logger.log(e);
    }
    return null;
  }
  /**
   * Gets the unique project id.
   * @return the project id.
   */
  public ID getProjectID()
  {
    return new ID(m_Root.getAttribute("id"));
  }
  /**
   * Gets the name of this project.
   * @return the project name.
   */
  public String getProjectName()
  {
    return m_Root.getAttribute("name");
  }
  /**
   * gets the revision if present.
   * @return the revision or null if not present.
   */
  public String getRevision() { 
    String rev = null;
    
    // An empty revision becomes null and is also removed from the document. This getter can
    // therefore change what save() writes.
    if (m_Root.hasAttribute("revision")) {
      rev = m_Root.getAttribute("revision");
      if ("".equals(rev)) {
        rev = null;
        setRevision(null);
      }
    }
    
    return rev;
  }
  /**
   * Determines if this is an offline project.
   * @return true if this is an offline project.
   */
  public boolean isOffline()
  {
    String offline = m_Root.getAttribute("offline");
    // Only the exact string "true" counts. Any other value, or no value, means not offline.
    if (offline != null && offline.equals("true"))
    {
      return true;
    }
    return false;
  }
  /**
   * Saves this remote project information to the given file.
   * @param out the file to save to.
   */
  public void save(File out)
  {
    FileOutputStream fout = null;
    try
    {
      fout = new FileOutputStream(out);
      save(fout);
    }
    catch (FileNotFoundException e)
    {
      Logger.log(e);
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
    finally
    {
      if (fout != null)
      {
        try
        {
          fout.close();
        }
        catch (IOException e) 
        {
          // do nothing.
        }
      }
    }
    // The base directory follows the target file even when the write failed, because write errors
    // above are only logged.
    m_BaseDir = out.getParentFile();
  }
  /**
   * Gets the project object.
   * @return the project object.
   */
  public Object getProjectObject()
  {
    return m_ProjectObject;
  }
  /**
   * Gets the base directory of this remote project.
   * @return the directory.
   */
  public File getBaseDir()
  {
    return m_BaseDir;
  }
  /**
   * Sets the project object.
   * @param projectObject the project object.
   */
  public void setProjectObject(Object projectObject)
  {
    m_ProjectObject = projectObject;
  }
  /**
   * gets the remote project.
   * @return the remote project.
   * @throws CoreException
   */
  public RemoteProject getProject() throws CoreException
  {
    RemoteProjectManager man = RemoteProjectManager.getInstance();
    RemoteProject prj = man.getProject(getProjectID());
    try {
      // Only a project the manager has not cached gets this info's project object, base directory
      // and resource mapping. A cached project is returned unchanged.
      if (prj == null)
      {
        prj = man.openProject(getCoreUrl(), getProjectID(), getRevision());
        prj.setProjectObject(getProjectObject());
        prj.setLocalProjectDir(m_BaseDir);
        try
        {
          prj.checkAndCreateResourceMapping();
        }
        catch (IOException e)
        {
          // A mapping failure is only logged and does not mark this info as failed.
          Logger.log(e);
        }
      }
    }
    catch (CoreException e) {
      setFailed(true); /* we failed to load a remote project. */
      throw e; /* and just re-throw */
    }
    
    // Reached only on success, so a later successful open clears an earlier failure.
    setFailed(false);
    return prj;
  }
  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
  {
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }
  /**
   * gets the failed property, which indicates whether or not opening
   * this remote project failed.
   * @return true if this remote project is in a failed state.
   */
  public boolean isFailed()
  {
    return m_FailedSet.contains(getCompareString());
  }
  /**
   * Sets the failed property, which indicates whether or not opening
   * this remote project failed.
   * @param failed true if is failed.
   */
  public void setFailed(boolean failed)
  {
    if (failed)
    {
      m_FailedSet.add(getCompareString());
    }
    else
    {
      m_FailedSet.remove(getCompareString());
    }
  }
  /**
   * Gets a compare string for this remoteproject info.
   * @return the compare string.
   */
  private String getCompareString()
  {
    // Revision is not part of the key, so infos that differ only in revision are equal and share
    // one failed flag. A missing or malformed core URL is concatenated as "null". Changing the
    // name, URL, ID or offline flag changes the key, so do not change them while the object sits
    // in a hash set or in m_FailedSet.
    String res = getProjectName() + getCoreUrl() + getProjectID() 
      + (isOffline() ? "1" : "0");
    return res;
  }
  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    return getCompareString().hashCode();
  }
  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object arg0)
  {
    boolean result = false;
    
    if (arg0 != null && arg0 instanceof RemoteProjectInfo)
    {
      RemoteProjectInfo info = (RemoteProjectInfo)arg0;
      result = getCompareString().equals(info.getCompareString());
    }
    
    return result;
  }
}
