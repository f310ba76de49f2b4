package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class provides thread-safe caching, reference-tracking and managing of
 * model instances.
 */
public class ModelCache
{
	/** Cache map from url strings to {@link ModelCacheItem}. */
    private final HashMap<String, ModelCacheItem> m_UrlModelMap = new HashMap<String, ModelCacheItem>();

	/** Cache map from object ids to items. */
    private final HashMap<ID, ModelCacheItem> m_IDModelMap = new HashMap<ID, ModelCacheItem>();

    /** Map from urls to model open listeners. */
    private Map<String, ModelOpenListener> m_ModelOpenListeners = new HashMap<String, ModelOpenListener>();
    
	/**
	 * Creates an empty model cache.
	 */
	protected ModelCache()
	{
    }

	/**
	 * Dispose ModelCache.
	 */
	protected void dispose()
	{
        
	}

	/**
	 * Registers the given ModelOpenListener for the given URL unless a listener
	 * is already registered for it, and returns the registered listener.<br>
     * It should be removed using <code>removeOpenListener()</code> when it is
     * no longer needed.
     * 
	 * @param url	Document URL.
	 * @param ol	Open listener.
	 * @return OpenListener to be used.
	 */
	protected ModelOpenListener addOpenListener(URL url, ModelOpenListener ol)
	{
		// The lock on m_UrlModelMap guards all three maps, and every access in this class takes
		// it.
		synchronized( m_UrlModelMap )
		{
			// The first registration for a URL wins. Later callers get the listener already
			// registered, not the one they passed in. The key is url.toString() without decodeURL.
			if( m_ModelOpenListeners.get(url.toString()) == null )
				m_ModelOpenListeners.put(url.toString(), ol);
			// return the listener currently registered for the url
			ol = m_ModelOpenListeners.get(url.toString());
			return ol;
		}
	}

	/**
	 * Remove OpenListener for the given URL.
	 * @param url	Document's url.
	 */
	protected void removeOpenListener(URL url)
	{
		synchronized( m_UrlModelMap )
		{
			m_ModelOpenListeners.remove(url.toString());
		}
	}

	/**
	 * Remove the given ModelCacheItem from the cache and clear it.
	 * @param item	ModelCacheItem to be removed from cache.
	 */
	protected void removeModel(ModelCacheItem item)
	{
		synchronized( m_UrlModelMap )
		{
	        // The map entries are removed before clear(), because the keys come from the item's
	        // model and URL, which clear() sets to null.
	        m_IDModelMap.remove(item.getModel().getID());
	        m_UrlModelMap.remove(item.getUrl().toString());
	        m_ModelOpenListeners.remove(item.getUrl().toString());
	        item.clear();
		}
	}
	
	/**
	 * Adds a model instance to the manager witn init open and ref counts.
	 * 
	 * @param url Model's url.
	 * @param model Model.
	 * @param open Initial open count.
	 * @param ref Initial reference count.
	 * @return ModelCacheItem added to the modelmanager.
	 * @throws CoreException If a model with the same id was already added the manager.
	 */
	protected ModelCacheItem cacheModel(URL url, IPVModel model, int open, int ref)
										throws CoreException
	{
		synchronized( m_UrlModelMap )
		{
			// Check if we already have a model with the same ID.
			if (m_IDModelMap.containsKey(model.getID()))
			{
				String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
				int code = ICoreErrorTypes.UNKNOWN_ERROR;
				IStatus stat = new Status(
						IStatus.ERROR, pid, code,
						MessageFormat.format(
								Messages.ModelCache_0,
							new Object[] { 
								model.getID().toString(),
								url.toString(),
								m_IDModelMap.get(model.getID()).getUrl().toString()
							}
						)
						, null
				);
				throw new CoreException(stat);
			}
			
			ModelCacheItem item = new ModelCacheItem(model, url, open, ref);
			// The key is the item's decoded URL, which is what findModel looks up.
			m_UrlModelMap.put(item.getUrl().toString(), item);
			m_IDModelMap.put(model.getID(), item);
			return item;
		}
	}
	
	/**
	 * Looks up a model for a given url.
	 * 
	 * @param url Document URL.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findModel(URL url)
	{
		synchronized( m_UrlModelMap )
		{
			// The lookup URL is decoded so that it matches the decoded keys stored by cacheModel.
			ModelCacheItem item = m_UrlModelMap.get(ModelCacheItem.decodeURL(url).toString());
			return item;
		}
	}

	/**
	 * Looks up a model for a given url and increments the opencount by 1.
	 * 
	 * @param url Document URL.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findOpenModel(URL url)
	{
		synchronized( m_UrlModelMap )
		{
			ModelCacheItem item = m_UrlModelMap.get(ModelCacheItem.decodeURL(url).toString());
			if (item != null)
				item.opened();
			return item;
		}
	}
	
	/**
	 * Looks up a model for a given id.
	 * 
	 * @param id Document id.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findModel(ID id)
	{
		synchronized( m_UrlModelMap )
		{
			ModelCacheItem item = m_IDModelMap.get(id);
			return item;
		}
	}

	/**
	 * Looks up a model for a given id and increments the opencount by 1.
	 * 
	 * @param id Document id.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findOpenModel(ID id)
	{
		synchronized( m_UrlModelMap )
		{
			ModelCacheItem item = m_IDModelMap.get(id);
			if (item != null)
				item.opened();
			return item;
		}
	}
	
	/**
	 * Looks up a model for a given id and removes it from the cache if it is
	 * open once and not referenced.
	 *  
	 * @param id Document id.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findCloseModel(ID id)
	{
		synchronized( m_UrlModelMap )
		{
			ModelCacheItem item = m_IDModelMap.get(id);
			if (item != null)
			{
				// The item is removed from the maps only if this is its last use (open 1, ref 0).
				// The counts themselves are not changed here.
				if (item.getOpenCount() == 1 && item.getRefCount() == 0)
				{	// Last open, clear cache
			        m_IDModelMap.remove(item.getModel().getID());
			        m_UrlModelMap.remove(item.getUrl().toString());
			        m_ModelOpenListeners.remove(item.getUrl().toString());
				}
			}
			return item;
		}
	}

	/**
	 * Looks up a model for a given id and removes it from the cache if it is
	 * not open and referenced once.
	 *  
	 * @param id Document id.
	 * @return ModelCacheItem found; otherwise null.
	 */
	protected ModelCacheItem findDerefModel(ID id)
	{
		synchronized( m_UrlModelMap )
		{
			ModelCacheItem item = m_IDModelMap.get(id);
			if (item != null)
			{
				// The item is removed only if this is its last reference (open 0, ref 1). The
				// counts are not changed here.
				if (item.getOpenCount() == 0 && item.getRefCount() == 1)
				{	// Last reference, clear cache
			        m_IDModelMap.remove(item.getModel().getID());
			        m_UrlModelMap.remove(item.getUrl().toString());
			        m_ModelOpenListeners.remove(item.getUrl().toString());
				}
			}
			return item;
		}
	}

	/**
	 * Returns all open and referenced models.
	 * 
	 * @return Collection of opened models as <code>ModelCacheItem</code>s.
	 */
	public Collection<ModelCacheItem> getUsedModels()
	{
		synchronized( m_UrlModelMap )
		{
			// The copy is made under the lock so callers can iterate without holding it. It
			// includes every cached item, whatever its counts.
			Collection<ModelCacheItem> all = new HashSet<ModelCacheItem>(m_IDModelMap.values());
			return all;
		}
	}

}
