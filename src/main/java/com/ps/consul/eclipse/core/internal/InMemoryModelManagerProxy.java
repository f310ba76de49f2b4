/*
 * Presents an IModelManager that layers in-memory models over a parent manager. Models registered
 * through addContextMemoryModel are found by ID or URL in local maps first, and other requests
 * fall through to the parent. Close, save, saveModelAs, delete, update and reload are not passed
 * on for in-memory models; update and reload answer with an empty core result instead. When an
 * in-memory model asks for a referenced model not held in memory, realOpenModel opens it through
 * the parent and caches it in m_OpenedModels. dispose hands in-memory ConsulModel instances back
 * to the parent, closes the cached models and drops the parent, so it has to be the last call.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.xml.ID;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class InMemoryModelManagerProxy implements IModelManager
{
  private IModelManager m_ParentModelManager = null;
  
  /**
   * In-memory models by ID. Membership here decides whether close, save, update, reload and
   * openReferencedModel treat a model as in-memory.
   */
  private final Map<ID,IPVModel> m_IDModelMap = new HashMap<ID,IPVModel>();
  
  /**
   * In-memory models keyed by the URL's string form, so a lookup matches only on identical URL
   * text. Models added without a URL have no entry here.
   */
  private final Map<String,IPVModel> m_URLModelMap = new HashMap<String,IPVModel>();
  
  /**
   * Link from ID to the registered URL, used to find the URL key to drop when a model is
   * re-registered or removed.
   */
  private final Map<ID,URL> m_IDURLMap = new HashMap<ID,URL>();
  
  /**
   * Models opened through the parent on behalf of an in-memory referencing model, keyed by the ID
   * the opened model reports. dispose closes each of them.
   */
  private final Map<ID,IPVModel> m_OpenedModels = new HashMap<ID,IPVModel>();
  
  public InMemoryModelManagerProxy(IModelManager coreModelManager)
  {
    m_ParentModelManager = coreModelManager;
  }
  
  public InMemoryModelManagerProxy(IModelManager coreModelManager,List<URL> urls, List<InternalConsulModel> models)
  {
    this(coreModelManager);
    addContextMemoryModels(urls,models);
  }
  
  public void addContextMemoryModels(List<URL> urls,List<InternalConsulModel> models)
  {
    // Pairs URLs and models by position and stops at the shorter list. For example, three URLs and
    // two models register only the first two pairs.
    Iterator<URL> idx = urls.iterator();
    Iterator<InternalConsulModel> idy = models.iterator();
    
    while(idx.hasNext() && idy.hasNext())
    {
      addContextMemoryModel(idx.next(),idy.next());
    }
  }
  
  public void addContextMemoryModel(URL url,InternalConsulModel model)
  {
    // Dropping the old URL first keeps the maps consistent on re-registration. Registering model X
    // at url1 and then at url2 leaves only url2 in m_URLModelMap.
    URL oldUrl = m_IDURLMap.remove(model.getID());
    if(oldUrl != null)
    {
      m_URLModelMap.remove(oldUrl.toString());
    }
    m_IDModelMap.put(model.getID(),model);
    // A null URL registers the model by ID only, so URL-based lookups for it still go to the
    // parent.
    if(url != null)
    {
      m_URLModelMap.put(url.toString(),model);
      m_IDURLMap.put(model.getID(),url);
    }
    // Setting this proxy as the model's manager makes manager calls issued by the model come back
    // through this proxy.
    model.setManager(this);
  }
  
  public void removeContextMemoryModel(IPVModel model)
  {
    URL url = m_IDURLMap.remove(model.getID());
    
    m_IDModelMap.remove(model.getID());
    // models may have been added without a URL
    if(url != null)
    {
      m_URLModelMap.remove(url.toString());
    }

  }
  /**
   * @param listener
   * @see com.ps.consul.eclipse.core.IModelManager#addOpenCloseListener(com.ps.consul.eclipse.core.model.IModelOpenCloseListener)
   */
  public void addOpenCloseListener(IModelOpenCloseListener listener)
  {
    // Listener registration is not tracked here; it goes straight to the parent.
    m_ParentModelManager.addOpenCloseListener(listener);
  }

  /**
   * @param listener
   * @see com.ps.consul.eclipse.core.IModelManager#addUpdateListener(com.ps.consul.eclipse.core.model.IModelUpdateListener)
   */
  public void addUpdateListener(IModelUpdateListener listener)
  {
    m_ParentModelManager.addUpdateListener(listener);
  }

  /**
   * @param model
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#closeModel(com.ps.consul.eclipse.core.model.IPVModel)
   */
  public void closeModel(IPVModel model) throws CoreException
  {
    // Closing an in-memory model is skipped without any notice; only models unknown to this proxy
    // reach the parent.
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.closeModel(model);
    }
  }

  /**
   * @param model
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#closeModel(com.ps.consul.eclipse.core.model.IPVModel, com.ps.consul.eclipse.core.IResultListener)
   */
  public void closeModel(IPVModel model, IResultListener listener)
      throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.closeModel(model, listener);
    }
  }

  /**
   * @param model
   * @param undo
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#closeModel(com.ps.consul.eclipse.core.model.IPVModel, boolean)
   */
  public void closeModel(IPVModel model, boolean undo) throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.closeModel(model, undo);
    }
  }

  /**
   * @param model
   * @param undo
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#closeModel(com.ps.consul.eclipse.core.model.IPVModel, boolean, com.ps.consul.eclipse.core.IResultListener)
   */
  public void closeModel(IPVModel model, boolean undo, IResultListener listener)
      throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.closeModel(model, undo, listener);
    }
  }

  /**
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#closeModels()
   */
  public void closeModels() throws CoreException
  {
    // Delegates entirely, so neither in-memory models nor those cached in m_OpenedModels are
    // affected here; dispose closes the latter.
    m_ParentModelManager.closeModels();
  }

  /**
   * @param url
   * @param name
   * @param type
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#createModel(java.net.URL, java.lang.String, java.lang.String)
   */
  public void createModel(URL url, String name, String type)
      throws CoreException
  {
    m_ParentModelManager.createModel(url, name, type);
  }

  /**
   * @param url
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#deleteModel(java.net.URL)
   */
  public void deleteModel(URL url) throws CoreException
  {
    // A URL registered for an in-memory model is never deleted through the parent.
    if(!m_URLModelMap.containsKey(url.toString()))
    {
      m_ParentModelManager.deleteModel(url);
    }
  }

  /**
   * @param url
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#exportModel(java.net.URL)
   */
  public IPVModel exportModel(URL url) throws CoreException
  {
    // An in-memory model registered at this URL takes precedence over whatever the parent would
    // export.
    IPVModel result = m_URLModelMap.get(url.toString());
    if(result == null)
    {
      result = m_ParentModelManager.exportModel(url);
    }
    return result;
  }

  /**
   * @param urls
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#getModelInfos(java.net.URL[])
   */
  public ModelInfo[] getModelInfos(URL[] urls) throws CoreException
  {
    return getModelInfos(urls,true);
  }

  /**
   * @param urls
   * @param continueOnError
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#getModelInfos(java.net.URL[], boolean)
   */
  public ModelInfo[] getModelInfos(URL[] urls, boolean continueOnError)
      throws CoreException
  {
    // Splits the request. URLs of in-memory models are answered locally at their own index, and
    // the rest go to the parent in one batch whose answers fill the empty slots in order.
    ModelInfo[] result = new ModelInfo[urls.length];
    
    List<URL> coreURLs = new ArrayList<URL>();
    for(int i=0;i<urls.length;i++)
    {
      IPVModel model = m_URLModelMap.get(urls[i].toString());
      if(model != null)
      {
        result[i] = new ModelInfo(model,urls[i]);
      }
      else
      {
        coreURLs.add(urls[i]);
      }
    }
    URL[] curls = coreURLs.toArray(new URL[coreURLs.size()]);
    // The parent is called even when every URL was in memory, in which case it receives an empty
    // array.
    ModelInfo[] coreInfos = m_ParentModelManager.getModelInfos(curls, continueOnError);
    
    Iterator<ModelInfo> iter = Arrays.asList(coreInfos).iterator();
    
    // For [a, b, c] with b in memory, result starts as [null, info(b), null]. The parent is asked
    // for [a, c] and returns [ia, ic], and the loop fills slots 0 and 2. The loop stops once the
    // parent's answers run out, so trailing empty slots stay null if it returns fewer entries than
    // asked.
    for(int i=0;i<urls.length && iter.hasNext();i++)
    {
      if(result[i] == null)
      {
        result[i] = iter.next();
      }
    }

    return result;
  }

  /**
   * @param id
   * @return
   * @see com.ps.consul.eclipse.core.IModelManager#getModelUrl(com.ps.xml.ID)
   */
  public URL getModelUrl(ID id)
  {
    // An in-memory model registered without a URL has no entry in m_IDURLMap, so its ID is looked
    // up in the parent.
    URL result = m_IDURLMap.get(id);
    if(result == null)
    {
      result = m_ParentModelManager.getModelUrl(id);
    }
    return result;
  }

  /**
   * @param model
   * @param url
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#importModel(com.ps.consul.eclipse.core.model.IPVModel, java.net.URL, com.ps.consul.eclipse.core.IResultListener)
   */
  public void importModel(IPVModel model, URL url,
      IResultListener listener) throws CoreException
  {
    m_ParentModelManager.importModel(model, url, listener);

  }

  /**
   * @param src
   * @param url
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#importModel(java.net.URL, java.net.URL, com.ps.consul.eclipse.core.IResultListener)
   */
  public void importModel(URL src, URL url, IResultListener listener)
      throws CoreException
  {
    m_ParentModelManager.importModel(src, url, listener);
  }

  /**
   * @param url
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#openModel(java.net.URL)
   */
  public IPVModel openModel(URL url) throws CoreException
  {
    return openModel(url,null);
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IModelManager#openModel(java.net.URL, java.lang.String)
   */
  @Override
  public IPVModel openModel(URL url, String type) throws CoreException
  {
    // Only the URL map is checked, so an in-memory model registered without a URL is reached only
    // through openModel(ID).
    IPVModel result = m_URLModelMap.get(url.toString());
    if(result == null)
    {
      result = m_ParentModelManager.openModel(url,type);
    }
    return result;
  }

  /**
   * @param id
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#openModel(com.ps.xml.ID)
   */
  public IPVModel openModel(ID id) throws CoreException
  {
    return openModel(id,null);
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IModelManager#openModel(com.ps.xml.ID, java.lang.String)
   */
  @Override
  public IPVModel openModel(ID id, String type) throws CoreException
  {
    IPVModel result = m_IDModelMap.get(id);
    if(result == null)
    {
      result = m_ParentModelManager.openModel(id,type);
    }
    return result;
  }

  /**
   * @param model
   * @param rid
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#openReferencedModel(com.ps.consul.eclipse.core.model.IPVModel, com.ps.xml.ID)
   */
  public IPVModel openReferencedModel(IPVModel model, ID rid)
      throws CoreException
  {
    return openReferencedModel(model, rid, null);
  }
    
  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IModelManager#openReferencedModel(com.ps.consul.eclipse.core.model.IPVModel, com.ps.xml.ID, java.lang.String)
   */
  @Override
  public IPVModel openReferencedModel(IPVModel model, ID rid, String type) throws CoreException
  {
    // There are three cases. A referenced ID that is itself in memory is returned directly. If the
    // referencing model is in memory, realOpenModel opens and caches the target instead of calling
    // the parent's openReferencedModel. Otherwise the parent handles the whole request.
    IPVModel result = m_IDModelMap.get(rid);
    if(result == null)
    {
      if(m_IDModelMap.containsKey(model.getID()))
      {
        result = realOpenModel(model,rid,type);
      }
      else
      {
        result = m_ParentModelManager.openReferencedModel(model,rid,type);
      }
    }
    return result;
  }

  /**
   * @param model
   * @param url
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#openReferencedModel(com.ps.consul.eclipse.core.model.IPVModel, java.net.URL)
   */
  public IPVModel openReferencedModel(IPVModel model, URL url)
      throws CoreException
  {
    return openReferencedModel(model, url, null);
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IModelManager#openReferencedModel(com.ps.consul.eclipse.core.model.IPVModel, java.net.URL, java.lang.String)
   */
  @Override
  public IPVModel openReferencedModel(IPVModel model, URL url, String type) throws CoreException
  {
    // The URL variant follows the same three cases as the ID variant, with the URL map checked
    // first.
    IPVModel result = m_URLModelMap.get(url.toString());
    if(result == null)
    {
      if(m_IDModelMap.containsKey(model.getID()))
      {
        result = realOpenModel(model,url,type);
      }
      else
      {
        result = m_ParentModelManager.openReferencedModel(model,url,type);
      }
    }
    return result;

  }
  
  private IPVModel realOpenModel(IPVModel refModel,ID id,String type) throws CoreException
  {
    // Returns the instance cached by an earlier call for the same ID before opening anything
    // through the parent.
    IPVModel result = m_OpenedModels.get(id);
    if(result == null)
    {
      try
      {
        result = m_ParentModelManager.openModel(id,type);
      }
      catch(CoreException ce)
      {
        // If opening by ID fails, the referencing model's related models are searched for a URL
        // with that ID. When none matches, the original CoreException is rethrown.
        URL url = findURLForID(refModel,id);
        if(url == null)
        {
          throw ce;
        }
        result = m_ParentModelManager.openModel(url,type);
      }
      
      // Cached under the ID the opened model reports, which realOpenModel(URL) also uses as its
      // lookup key.
      m_OpenedModels.put(result.getID(),result);
    }
    return result;
  }
  
  private IPVModel realOpenModel(IPVModel refModel,URL url, String type) throws CoreException
  {
    // Resolving the ID asks the parent for model information even when the model is already
    // cached. A CoreException from that lookup propagates.
    ID id = findIDForURL(url);
    IPVModel result = m_OpenedModels.get(id);
    if(result == null)
    {
      result = m_ParentModelManager.openModel(url,type);
      m_OpenedModels.put(result.getID(),result);
    }
    return result;
  }
  
  private ID findIDForURL(URL url) throws CoreException
  {
    // Sends a one-element request and reads the ID from the first entry of the answer.
    return m_ParentModelManager.getModelInfos(new URL[] {url})[0].getID();
  }
  
  private URL findURLForID(IPVModel ref,ID id)
  {
    // Scans the models related to ref under IModelLookup.CONSULMODELS and returns the URL of the
    // first whose ID equals id, or null if none matches.
    ModelInfo[] infos = ModelFinder.getRelatedModels(ref, IModelLookup.CONSULMODELS);
    URL result = null;
    for(int i=0;result == null && i<infos.length;i++)
    {
      if(infos[i].getID().equals(id))
      {
        result = infos[i].getModelURL();
      }
    }
    return result;
  }

  /**
   * @param listener
   * @see com.ps.consul.eclipse.core.IModelManager#removeOpenCloseListener(com.ps.consul.eclipse.core.model.IModelOpenCloseListener)
   */
  public void removeOpenCloseListener(IModelOpenCloseListener listener)
  {
    m_ParentModelManager.removeOpenCloseListener(listener);
  }

  /**
   * @param listener
   * @see com.ps.consul.eclipse.core.IModelManager#removeUpdateListener(com.ps.consul.eclipse.core.model.IModelUpdateListener)
   */
  public void removeUpdateListener(IModelUpdateListener listener)
  {
    m_ParentModelManager.removeUpdateListener(listener);
  }

  /**
   * @param model
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#saveModel(com.ps.consul.eclipse.core.model.IPVModel, com.ps.consul.eclipse.core.IResultListener)
   */
  public void saveModel(IPVModel model, IResultListener listener)
      throws CoreException
  {
    // Saving skips in-memory models without notifying the listener, unlike update and reload,
    // which report success.
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.saveModel(model, listener);
    }

  }

  /**
   * @param model
   * @param url
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#saveModelAs(com.ps.consul.eclipse.core.model.IPVModel, java.net.URL, com.ps.consul.eclipse.core.IResultListener)
   */
  public void saveModelAs(IPVModel model, URL url, IResultListener listener)
      throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.saveModelAs(model, url, listener);
    }
  }

  /**
   * @param updates
   * @see com.ps.consul.eclipse.core.IModelManager#syncModel(java.util.Collection)
   */
  public void syncModel(Collection<Node> updates)
  {
    m_ParentModelManager.syncModel(updates);
  }

  /**
   * @param model
   * @param msg
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#updateModel(com.ps.consul.eclipse.core.model.IPVModel, org.w3c.dom.Node)
   */
  public Node updateModel(IPVModel model, Node msg) throws CoreException
  {
    Node result = null;
    // An in-memory model is not sent to the parent. The empty core result from
    // Modeling.createCoreResult(null) is returned instead, and the model is not changed by this
    // call.
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      result = m_ParentModelManager.updateModel(model, msg);
    }
    else
    {
      result = Modeling.createCoreResult(null);
    }
    return result;
  }

  /**
   * @param model
   * @param msg
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#updateModel(com.ps.consul.eclipse.core.model.IPVModel, org.w3c.dom.Node, com.ps.consul.eclipse.core.IResultListener)
   */
  public void updateModel(IPVModel model, Node msg, IResultListener listener)
      throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.updateModel(model, msg, listener);
    }
    else
    {
      // For an in-memory model the listener receives success at once, inside this call, instead of
      // any callback from the parent.
      listener.setSuccess(Modeling.createCoreResult(null));
    }
  }

  /**
   * @param manager
   * @param msg
   * @return
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#updateModelHead(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Node)
   */
  @Override
  public Node updateModelHead(ICoreManager manager, Node msg)
      throws CoreException
  {
    return m_ParentModelManager.updateModelHead(manager, msg);
  }

  /**
   * @param manager
   * @param msg
   * @param listener
   * @throws CoreException
   * @see com.ps.consul.eclipse.core.IModelManager#updateModelHead(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Node, com.ps.consul.eclipse.core.IResultListener)
   */
  @Override
  public void updateModelHead(ICoreManager manager, Node msg,
      IResultListener listener) throws CoreException
  {
    m_ParentModelManager.updateModelHead(manager, msg, listener);
  }
  /**
   * 
   * @see com.ps.consul.eclipse.core.IModelManager#dispose()
   */
  public void dispose()
  {
    // Before the maps are cleared, each in-memory ConsulModel gets the parent as its manager
    // again. Models that are not ConsulModel instances keep whatever manager they have.
    for(IPVModel m:m_IDModelMap.values())
    {
      if(m instanceof ConsulModel)
      {
        ((ConsulModel)m).setManager(m_ParentModelManager);
      }
    }
    m_IDModelMap.clear();
    m_IDURLMap.clear();
    m_URLModelMap.clear();
    for(IPVModel m:m_OpenedModels.values())
    {
      // Cached models are closed through IModelManager.safe, before the parent reference is
      // cleared.
      IModelManager.safe.closeModel(m);
    }
    m_OpenedModels.clear();
    // From here on every method that delegates to the parent has no manager to call, so the proxy
    // must not be used after dispose.
    m_ParentModelManager = null;
  }
  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.IModelManager#reloadModel(com.ps.consul.eclipse.core.model.IPVModel, com.ps.consul.eclipse.core.IResultListener)
   */
  @Override
  public void reloadModel(IPVModel model, IResultListener listener) throws CoreException
  {
    if(!m_IDModelMap.containsKey(model.getID()))
    {
      m_ParentModelManager.reloadModel(model, listener);
    }
    else
    {
      // Reload treats in-memory models like updateModel: nothing is reloaded, and the listener
      // gets an empty core result as success.
      listener.setSuccess(Modeling.createCoreResult(null));
    }
  }
}
