package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.URLUtil;
import com.ps.xml.ID;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

/**
 * A cache entry pairing a model with its decoded URL and two use counters. Its methods lock the
 * item itself, not ModelCache's lock.
 */
public class ModelCacheItem
{
	/** Model's urls. */
	private URL m_Url;

	/** Model. */
	private IPVModel m_Model;
	
	/** Model's open count. */
	private int m_OpenCount;

	/** Model's reference count. */
	private int m_RefCount;
	
	/** Other models I am referencing */
	private final HashSet<ID> m_ModelRefs;
	
	/**
	 * Returns the model URL to use for a given URL, as decoded by
	 * {@link URLUtil#decodeURL(URL)}.
	 *  
	 * @param url	Unknown document URL.
	 * @return Clean model URL.
	 */
	public static URL decodeURL(URL url)
	{
		return URLUtil.decodeURL(url);
	}

	/**
	 * Receates a collection of information regarding a found model for a
	 * given URL.
	 * 
	 * @param model Model.
	 * @param url Model URL.
	 * @param open Number of open models.
	 * @param ref Initial reference count.
	 */
	public ModelCacheItem(IPVModel model, URL url, int open, int ref)
	{
		// The URL is stored decoded so that it matches the keys ModelCache builds and looks up.
		m_Url = ModelCacheItem.decodeURL(url);
		m_Model = model;
		m_OpenCount = open;
		m_RefCount = ref;
		m_ModelRefs = new HashSet<ID>();
	}
	
	/**
	 * Increments the open count by 1.
	 */
	public synchronized void opened()
	{
		m_OpenCount++;
	}

	/**
	 * Decreases the open count by 1.
	 * No checks are done.
	 */
	public synchronized void closed()
	{
		// The count can go below zero if closed() is called more often than opened().
		m_OpenCount--;
	}

	/**
	 * Increments the reference count by 1.
	 */
	public synchronized void referenced()
	{
		m_RefCount++;
	}

	/**
	 * Decreases the reference count by 1.
	 * No checks are done.
	 */
	public synchronized void dereferenced()
	{
		m_RefCount--;
	}

	/**
	 * Returns the sum of open and reference count used to check whether a model
	 * currently used by the application.
	 * 
	 * @return Use count.
	 */
	public synchronized int getUseCount()
	{
		// Example: open 1 and ref 2 give 3. A result of 0 means unused only if neither count went
		// negative.
		return m_OpenCount + m_RefCount;
	}

	/**
	 * Returns the open count of this model.
	 * 
	 * @return Open count.
	 */
	public synchronized int getOpenCount()
	{
		return m_OpenCount;
	}

	/**
	 * Returns the reference count of this model.
	 * 
	 * @return Reference count.
	 */
	public synchronized int getRefCount()
	{
		return m_RefCount;
	}

	/**
	 * Returns the model.
	 * 
	 * @return Model.
	 */
	public IPVModel getModel()
	{
		return m_Model;
	}
	
	/**
	 * Returns the model's URL.
	 * 
	 * @return Model's URL.
	 */
	public URL getUrl()
	{
		return m_Url;
	}
	
	/**
	 * Clears reference to model and url for garbage collection.
	 */
	public void clear()
	{
		// After this, getModel() and getUrl() return null, so any map keys derived from them must
		// be removed first.
		m_Model = null;
		m_Url = null;
	}
		
	public synchronized void addModelReference(ID mid)
	{
		m_ModelRefs.add(mid);
	}

	public synchronized void removeModelReference(ID mid)
	{
		m_ModelRefs.remove(mid);
	}

	public synchronized boolean hasModelReference(ID mid)
	{
		return m_ModelRefs.contains(mid);
	}

	public synchronized Collection<ID> getModelReferences()
	{
		// A copy is returned so callers can iterate without holding the item's lock.
		return new HashSet<ID>(m_ModelRefs);
	}
}
