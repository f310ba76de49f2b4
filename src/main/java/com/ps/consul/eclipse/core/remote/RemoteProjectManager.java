package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XPathWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides management of remote projects that are opened
 * from, created on and deleted from core servers.
 */
public class RemoteProjectManager
{
  /*
   * Revision types.
   */
  public static final String BRANCH = "branch";
  public static final String VERSION = "version";
  /*
   * Instance data.
   */
  private final HashMap<ID, RemoteProject> m_IDProjectMap = 
    new HashMap<ID, RemoteProject>();
  private final ListenerList<IModelOpenCloseListener> m_OpenCloseListeners = 
    new ListenerList<IModelOpenCloseListener>();
  
  /**
   * Handles Core connection state change notifications: closes the remote
   * projects of a core before it disconnects, and drops them when the
   * connection is interrupted.
   */
  private class RemoteCoreConnectionListener
    implements ICoreConnectionListener
  {

    public void preRequest(ICoreManager cman, Element msg, String method)
    {
      // do nothing 
    }
    public void postRequest(ICoreManager cman, Element msg, String method)
    {
      // do nothing
    }
    public void preConnect(ICoreManager cman)
    {
      // do nothing
    }
    public void postConnect(ICoreManager cman)
    {
      // do nothing
    }
    public void preDisconnect(ICoreManager cman)
    {
      // This runs before the connection goes down, so each project is closed on the core while
      // requests still work. A failure on one project is ignored so the rest are still closed.
      Iterator<RemoteProject> idx = getProjectsForCore(cman).iterator();
      while (idx.hasNext())
      {
        RemoteProject rp = idx.next();
        try
        {
          closeProject(rp);
        }
        catch (CoreException e)
        {
          // do nothing.
        }
      }
    }
    public void postDisconnect(ICoreManager cman)
    {
      // do nothing
    }
    public void interrupted(ICoreManager cman, CoreException e)
    {
      // The connection is already lost, so no close request is sent. Listeners are told and the
      // cache entries are dropped locally.
      Iterator<RemoteProject> idx = getProjectsForCore(cman).iterator();
      while (idx.hasNext())
      {
        RemoteProject rp = idx.next();
        fireCloseProject(rp);
        uncacheProject(rp.getID());
      }
    }
    /*
     * (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ICoreConnectionListener#getPriority()
     */
    public int getPriority()
    {
      return 150;
    }
  }
  private final ICoreConnectionListener m_CoreListener = 
    new RemoteCoreConnectionListener();

  /**
   * gets Project for the given core.
   * @param cman the core.
   * @return the collection of projects.
   */
  private Collection<RemoteProject> getProjectsForCore(ICoreManager cman)
  {
    // Returns a copy, because callers close or uncache projects while iterating, which removes
    // entries from m_IDProjectMap. Cores are matched by identity, not by equals.
    HashSet<RemoteProject> set = new HashSet<RemoteProject>();
    Iterator<RemoteProject> idx = m_IDProjectMap.values().iterator();
    while (idx.hasNext())
    {
      RemoteProject rp = idx.next();
      if (rp.getCoreManager() == cman)
      {
        set.add(rp);
      }
    }
    return set;
  }

  /**
   * Gets a singleton instance of this remote project manager.
   * @return the instance of this remote project manager.
   */
  public static synchronized RemoteProjectManager getInstance()
  {
    // The instance is owned by the plugin; this method does not create one.
    return ConsulCorePlugin.getDefault().getRemoteProjectManager();
  }
  /**
   * Constructor.
   */
  public RemoteProjectManager()
  {
    // Listen to core connections so that remote projects are closed
    // when their core disconnects.
    CoreManager.addConnectionListener(m_CoreListener);
  }
  /**
   * Cleans up this instance
   */
  public void dispose()
  {
    // The listener is removed before closing, so this manager gets no further connection
    // callbacks. The map is cleared in finally, so it ends empty even if closing fails.
    CoreManager.removeConnectionListener(m_CoreListener);
    try
    {
      closeAllProjects();
    }
    catch (CoreException e)
    {
      Logger.log(e);
    }
    finally
    {
      m_IDProjectMap.clear();
    }
  }
  /**
   * Closes all remote projects.
   * @throws CoreException
   */
  public void closeAllProjects() throws CoreException
  {
    // Iterates over a copy because closeProject removes each entry from the map. Each failure is
    // logged and the loop goes on with the next project.
    Vector<RemoteProject> vec = new Vector<RemoteProject>(m_IDProjectMap.values());
    Iterator<RemoteProject> idx = vec.iterator();
    while (idx.hasNext())
    {
      RemoteProject prj = idx.next();
      try
      {
        closeProject(prj);
      }
      catch (Exception e)
      {
        Logger.log(e);
      }
    }
  }
  /**
   * Gets the list of projects on the given model service URL.
   * @param  url the URL.
   * @return the list of projects.
   * @throws CoreException
   */
  public RemoteProjectListItem[] getProjectList(URL url) throws CoreException
  {
    ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
    return getProjectList(core);
  }
  /**
   * Gets the list of projects from the core.
   * @param core the core.
   * @return the list of remote projects.
   * @throws CoreException
   */
  private RemoteProjectListItem[] getProjectList(ICoreManager core) throws CoreException
  {
    RemoteProjectListItem[] res = new RemoteProjectListItem [0];
    core.getSessionKey();
    Document doc = Modeling.createDocument();
    Node msg = doc.createElement("getprojectlist");
    Node result = core.requestSession(msg);
    try
    {
      // Any failure while reading the reply is swallowed and res is returned as it stands. When
      // the lookup itself fails, that is the empty array set above.
      NodeList nl = XPathWrapper.selectNodeList(result, "./projectlist/project");
      res = new RemoteProjectListItem[nl.getLength()];
      for (int i=0; i<nl.getLength(); i++)
      {
        res [i] = new RemoteProjectListItem(nl.item(i));
      }
      return res;
    }
    catch (Exception e)
    { /* do nothing */ }
    return res;
  }
  /**
   * gets the project info for the given remote project.
   * @param info the remote project.
   * @return the project info.
   * @throws CoreException
   */
  public RemoteProjectListItem getProjectListItem(RemoteProjectInfo info) throws CoreException {
    return getProjectListItem(info.getCoreUrl(), info.getProjectID());
  }
  /**
   * returns the project info item for the given pid.
   * @param url the core url.
   * @param pid the project id.
   * @return the info.
   * @throws CoreException
   */
  public RemoteProjectListItem getProjectListItem(URL url, ID pid) throws CoreException
  {
    RemoteProjectListItem[] items = getProjectList(url);
    return findProjectItem(items, pid);
  }
  /**
   * gets the revision type of the given remote project.
   * @param prj the remote project.
   * @return the revision type.
   * @throws CoreException
   */
  public String getRevisionType(RemoteProject prj) throws CoreException {
    // A project missing from the core's list is reported as BRANCH.
    String res = BRANCH;
    RemoteProjectListItem[] items = getProjectList(prj.getCoreManager());
    RemoteProjectListItem item = findProjectItem(items, prj);
    if (item != null) {
      res = item.getRevisionType(prj.getRevision());
    }
    return res;
  }
  /**
   * find the item in the given collection.
   * @param items the collection of items.
   * @param pid project ID.
   * @return the item.
   */
  private RemoteProjectListItem findProjectItem(RemoteProjectListItem[] items, ID pid)
  {
    for (int i=0; i<items.length; i++)
    {
      if (items [i].getID().equals(pid))
      {
        return items [i];
      }
    }
    // Returns null when no item has the given ID.
    return null;
  }
  /**
   * Finds the given remote projects list item in the given collection.
   * @param items the collection of items.
   * @param rp the remote project.
   * @return the item.
   */
  private RemoteProjectListItem findProjectItem(RemoteProjectListItem[] items, RemoteProject rp)
  {
    return findProjectItem(items, rp.getID());
  }
  /**
   * Opens the project into the workspace.
   * @param url the core url.
   * @param pid this project id.
   * @return the remote project.
   * @throws CoreException
   */
  public RemoteProject openProject(URL url, ID pid) throws CoreException
  {
    return openProject(url, pid, null); 
  }
  /**
   * Opens the project with the given id into the workspace.
   * @param url the core url.
   * @param pid this project id.
   * @param rev revision number.
   * @return the open remote project.
   * @throws CoreException
   */
  public RemoteProject openProject(URL url, ID pid, String rev) throws CoreException
  {
    // An empty revision is treated as none, so no revision attribute is sent.
    String orev = rev != null && rev.length() == 0 ? null : rev;
    
    // If the ID is already cached, no request is sent and the cached project is returned, whatever
    // revision was asked for.
    if (!hasProject(pid))
    {
      ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
      openProject(core, url, pid, orev); 
    }
    return getProject(pid);
  }
  /**
   * Gets a cached project by its ID.
   * @param pid the project id.
   * @return the remote project.
   */
  public synchronized RemoteProject getProject(ID pid)
  {
    return m_IDProjectMap.get(pid);
  }
  /**
   * Determines if this manager has a cached project with the given id.
   * @param pid the project id.
   * @return true if has project.
   */
  public synchronized boolean hasProject(ID pid)
  {
    return m_IDProjectMap.containsKey(pid);
  }
  /**
   * caches the given remote project.
   * @param pid the project id.
   * @param prj the remote project object.
   */
  private synchronized void cacheProject(ID pid, RemoteProject prj)
  {
    m_IDProjectMap.put(pid, prj);
  }
  /**
   * removes the given remote project from the local cache.
   * @param pid the project id.
   */
  private synchronized void uncacheProject(ID pid)
  {
    if (hasProject(pid))
    {
      RemoteProject project = getProject(pid);
      try
      {
        // Teardown order is finalizse, dispose, finish. A ModelException skips the remaining
        // steps, but the map entry is still removed below.
        project.finalizse();
        project.dispose();
        project.finish();
      }
      catch (ModelException e)
      {
        // do nothing.
      }
    }
    m_IDProjectMap.remove(pid);
  }
  /**
   * Creates a version of the remote project with the given new revision
   * and the given current revision.
   * @param newrev the project version.
   * @param prj    the project.
   * @param currev the current revision.
   * @throws CoreException
   */
  public void createProjectVersion(String newrev, RemoteProject prj, String currev) 
    throws CoreException 
  {
    Document doc = Modeling.createDocument();
    Node n = doc.createElement("createprojectrevision");
    NodeEx.setAttribute(n, "pid", prj.getID().toString());
    NodeEx.setAttribute(n, "newrev", newrev);
    NodeEx.setAttribute(n, "type", VERSION);
    // currev is sent only when given.
    if (currev != null) {
      NodeEx.setAttribute(n, "currev", currev);
    }
    prj.getCoreManager().requestSession(n);
  }
  /**
   * Creates a branch for the given remote project.
   * @param newBranch The branch name.
   * @param newVers an optionaly newly branched version, or null if not creating a version.
   * @param prj the project.
   * @param currev the current revision.
   * @throws CoreException
   */
  public void createProjectBranch(String newBranch, String newVers, RemoteProject prj, String currev) 
    throws CoreException 
  {
    Document doc = Modeling.createDocument();

    // Both revisions go into one command list and are sent as one request, branch first. The
    // version is added only when newVers is given, and both use the same currev.
    Node cmdList = Modeling.createCmdList(doc, prj.getID());
    
    Node n = doc.createElement("createprojectrevision");
    NodeEx.setAttribute(n, "pid", prj.getID().toString());
    NodeEx.setAttribute(n, "newrev", newBranch);
    NodeEx.setAttribute(n, "type", BRANCH);
    if (currev != null) {
      NodeEx.setAttribute(n, "currev", currev);
    }
    cmdList.appendChild(n);
    
    if (newVers != null) {
      n = doc.createElement("createprojectrevision");
      NodeEx.setAttribute(n, "pid", prj.getID().toString());
      NodeEx.setAttribute(n, "newrev", newVers);
      NodeEx.setAttribute(n, "type", VERSION);
      if (currev != null) {
        NodeEx.setAttribute(n, "currev", currev);
      }
      cmdList.appendChild(n);
    }
    
    prj.getCoreManager().requestSession(cmdList);
  }
  /**
   * Performs openproject request.
   * @param core the core manager.
   * @param pid  the project id.
   * @param rev  the revision.
   * @return the result.
   * @throws CoreException
   */
  private Node requestOpenProject(ICoreManager core, ID pid, String rev) throws CoreException
  {
    Document msg = Modeling.createDocument();
    Node n = msg.createElement("openproject");
    NodeEx.setAttribute(n, "id", pid.toString());
    if (rev != null) {
      NodeEx.setAttribute(n, "revision", rev);
    }
    core.getSessionKey();
    Node result = core.requestSession(n);
    return result;
  }
  /**
   * opens the given project in the workspace.
   * @param core the remote mgr.
   * @param url the core url.
   * @param pid the project id.
   * @param rev the revision.
   * @return the project.
   * @throws CoreException
   */
  private RemoteProject openProject(ICoreManager core, URL url, ID pid, String rev) 
    throws CoreException
  {
    Node result = requestOpenProject(core, pid, rev);
    RemoteProject prj = 
      new RemoteProject(this, core, NodeEx.find(result, "consulmodel"));
    prj.setCoreUrl(url);
    prj.setRevision(rev);
    // Cached before listeners fire, so a listener calling getProject already finds it.
    cacheProject(pid, prj);
    try
    {
      fireOpenProject(prj, new URL(url, pid.toString()));
    }
    catch (MalformedURLException e)
    {
      Logger.log(e);
    }
    return prj;
  }
  /**
   * requests that the given project be closed.
   * @param core the remote mgr.
   * @param pid the project id.
   * @throws CoreException
   */
  private void requestCloseProject(ICoreManager core, ID pid) throws CoreException 
  {
    Document msg = Modeling.createDocument();
    Node n = msg.createElement("closeproject");
    NodeEx.setAttribute(n, "id", pid.toString());
    core.requestSession(n);
  }
  /**
   * closes the project in the repository
   * @param prj
   * @throws CoreException
   */
  public void closeProject(RemoteProject prj) throws CoreException 
  {
    // Listeners hear of the close before the request is sent. The cache entry is dropped in
    // finally, so the project leaves the manager even if the core rejects the close.
    fireCloseProject(prj);
    ICoreManager core = prj.getCoreManager();
    ID pid = prj.getID();
    try
    {
      requestCloseProject(core, pid);
    }
    finally
    {
      uncacheProject(pid);
    }
  }
  /**
   * Performs remote deleteproject request.
   * @param core the core manager.
   * @param pid  the project id.
   * @param rev  the revision.
   * @throws CoreException
   */
  private void requestDeleteProject(ICoreManager core, ID pid, String rev) throws CoreException
  {
    Document msg = Modeling.createDocument();
    Node n = msg.createElement("deleteproject");
    NodeEx.setAttribute(n, "id", pid.toString());
    if (rev != null) {
      NodeEx.setAttribute(n, "revision", rev);
    }
    core.getSessionKey();
    core.requestSession(n);
  }
  /**
   * deletes the project with the given id from the model interchange
   * @param coreurl URL of the interchange.
   * @param pid the project ID.
   * @throws CoreException
   */
  public void deleteProject(URL coreurl, ID pid) throws CoreException
  {
    deleteProject(coreurl, pid, null);
  }
  
  /**
   * deletes the project with the given id from the model interchange
   * @param coreurl URL of the interchange.
   * @param pid the project ID.
   * @param rev the revision to delete.
   * @throws CoreException
   */
  public void deleteProject(URL coreurl, ID pid, String rev) throws CoreException 
  {
    ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(coreurl);
    RemoteProject project = null;
    // A locally open copy is closed first, so listeners and the cache are cleared before the
    // delete. If that close throws, no delete request is sent.
    if (hasProject(pid))
    {
      project = getProject(pid);
    }
    if (project != null)
    {
      closeProject(project);
    }
    requestDeleteProject(core, pid, rev);
  }
  /**
   * Routes update nodes to the appropriate remote project.  Updates
   * for projects that have not been loaded are returned by
   * this method.
   * @param updates the collection of all updates.
   * @return the unsynced updates.
   */
  public synchronized Vector<Node> syncProject(Collection<Node> updates)
  {
    Vector<Node> pending = new Vector<Node>();

    Iterator<Node> idx = updates.iterator();
    while (idx.hasNext())
    {
      Node update = idx.next();
      // Nodes not named "update" are dropped: they are neither applied nor returned. The "mid"
      // attribute gives the project ID.
      if (update.getNodeName().equals("update"))
      {
        ID projectID = new ID(NodeEx.getAttribute(update, "mid"));
        if (hasProject(projectID))
        {
          update(projectID, update);
        }
        else
        {
          // Updates for projects not open here are handed back to the caller.
          pending.add(update);
        }
      }
    }
    return pending;
  }
  /**
   * Passes the child nodes of an update node to its remote project.
   * @param modelID modelID.
   * @param update the update node.
   */
  private void update(ID modelID, Node update)
  {
    // Not null when called from syncProject, which checks hasProject under the same lock.
    RemoteProject rp = getProject(modelID);
    NodeList nl = update.getChildNodes();
    // The children are copied into a Vector before being passed to sync.
    Vector<Node> vec = new Vector<Node>();
    for (int i=0; i<nl.getLength(); i++)
    {
      vec.add(nl.item(i));
    }
    rp.sync(vec);
  }
  /**
   * Creates a remote project in the remote coredatabase.
   * @param coreurl URL of the remoteproject db.
   * @param name the name.
   * @param desc the description.
   * @return the new remote project.
   * @throws CoreException
   */
  public RemoteProject createProject(URL coreurl, String name, String desc) 
    throws CoreException
  {
    ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(coreurl);
    
    Document doc = Modeling.createDocument();
    Node n = doc.createElement("createproject");
    NodeEx.setAttribute(n, "name", name);
    if (desc != null && !desc.equals(""))
    {
      Node d = doc.createElement("desc");
      NodeEx.setContent(d, desc);
      n.appendChild(d);
    }
    core.getSessionKey();
    Node result = core.requestSession(n);
    // Unlike openProject, the new project is neither cached nor announced to listeners, and no
    // core URL or revision is set on it.
    RemoteProject prj = 
      new RemoteProject(this, core, NodeEx.find(result, "consulmodel"));
    
    return prj;
  }
  /**
   * adds an open/close listener.
   * @param listener the listener.
   */
  public void addOpenCloseListener(IModelOpenCloseListener listener)
  {
    m_OpenCloseListeners.add(listener);
  }
  /**
   * removes an open/close listener.
   * @param listener the listener.
   */
  public void removeOpenCloseListener(IModelOpenCloseListener listener)
  {
    m_OpenCloseListeners.remove(listener);
  }
  /**
   * notifies all listeners that the given model has been opened.
   * @param model the model.
   * @param url the url.
   */
  private void fireOpenProject(RemoteProject model, URL url)
  {
    List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
    // A listener that throws is logged and removed so it is not called again. The other listeners
    // still get the event.
    for (IModelOpenCloseListener item : list)
    {
      try
      {
        item.openModel(model, url, 1);
      }
      catch (Exception e)
      {
        // remove the bad listener.
        m_OpenCloseListeners.remove(item);
        Logger.log(e);
      }
    }
  }
  /**
   * notifies all listeners that the given model has been closed.
   * @param model the model.
   */
  private void fireCloseProject(RemoteProject model)
  {
    List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
    // Close events are handled the same way: a failing listener is removed and the rest are still
    // told.
    for (IModelOpenCloseListener item : list)
    {
      try
      {
        item.closeModel(model, 1);
      }
      catch (Exception e)
      {
        // remove the bad listener.
        m_OpenCloseListeners.remove(item);
        Logger.log(e);
      }
    }
  }
}
