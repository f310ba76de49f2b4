package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.TimedMap;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * The Class ModelFinder.
 */
public class ModelFinder
{

	/**
	 * The Class NullLookup.
	 */
	private static class NullLookup implements IModelLookup
	{

		/* (non-Javadoc)
		 * @see com.ps.consul.eclipse.core.IModelLookup#getRelatedModels(com.ps.consul.eclipse.core.model.IPVModel, int)
		 */
		public ModelInfo[] getRelatedModels(IPVModel model, int flags)
		{
			// Returns empty arrays rather than null, so callers and the caches get a usable value
			// while no real lookup is set.
			return new ModelInfo[0];
		}

		/* (non-Javadoc)
		 * @see com.ps.consul.eclipse.core.IModelLookup#getRelatedModels(java.net.URL, int)
		 */
		public URL[] getRelatedModels(URL url, int flags)
		{
			return new URL[0];
		}

		/* (non-Javadoc)
		 * @see com.ps.consul.eclipse.core.IModelLookup#getModelPath(java.net.URL)
		 */
		public String getModelPath(URL url)
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.ps.consul.eclipse.core.IModelLookup#getConfigSpace(com.ps.consul.eclipse.core.model.IPVModel, java.lang.String)
		 */
		public ConfigSpace getConfigSpace(IPVModel reference, String url){
			return null;
		}

		/* (non-Javadoc)
		 * @see com.ps.consul.eclipse.core.IModelLookup#getConfigspaceVariantModels(com.ps.consul.eclipse.core.project.ConfigSpace)
		 */
		public List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configspace) throws CoreException
		{
			// A new list on every call, so one caller adding to it does not affect another.
			return new Vector<ModelInfo>();
		}
	}

	/** The m_ model info cache. */
	private static TimedMap<String, ModelInfo[]> m_InfoCache = new TimedMap<String, ModelInfo[]>(500L);

	/** The m_ model uRL cache. */
	private static TimedMap<String, URL[]> m_URLCache = new TimedMap<String, URL[]>(500L);

	/** The m_ model lookup. */
	private static IModelLookup m_ModelLookup = new NullLookup();

	/**
	 * Sets the model lookup.
	 *
	 * @param lookup the new model lookup
	 */
	public static void setModelLookup(IModelLookup lookup)
	{
		// Passing null restores the empty lookup, so m_ModelLookup is never null. Results cached
		// from the previous lookup stay in both caches.
		m_ModelLookup = (lookup != null) ? lookup : new NullLookup();
	}

	/**
	 * Gets the related models.
	 *
	 * @param model the model
	 * @param flags the flags
	 *
	 * @return the related models
	 */
	public static ModelInfo[] getRelatedModels(IPVModel model, int flags)
	{
		// Keys join ID and flags, e.g. ID "A" with flags 3 gives "A_3", so each flag combination
		// is cached separately.
		String key = model.getID().toString() + "_" + flags; //$NON-NLS-1$
		ModelInfo[] result = null;

		// The lock covers only the map access. The lookup itself runs unlocked, so two threads
		// missing at once may both query it and the later put wins.
		synchronized (m_InfoCache)
		{
			result = m_InfoCache.get(key);
		}

		// A null result cannot be told apart from a miss, so it is looked up again on every call.
		if (result == null)
		{
			result = m_ModelLookup.getRelatedModels(model, flags);
			// flag bit 0x10000 suppresses caching of the result
			boolean refresh = ((flags & IModelLookup.ALREADY_OPEN) != 0);

			// For example, flags 0x10001 masks to 0x10000: the result is returned but not stored.
			// Since the bit is part of the key, keys carrying it never get an entry.
			if (!refresh)
			{
				synchronized (m_InfoCache)
				{
					m_InfoCache.put(key, result);
				}
			}
		}

		return result;
	}

	/**
	 * Gets the related models.
	 *
	 * @param url the url
	 * @param flags the flags
	 *
	 * @return the related models
	 */
	public static URL[] getRelatedModels(URL url, int flags)
	{
		// Same scheme keyed on the URL text, e.g. "file:/m.xml_0", with the same 0x10000 bit
		// suppressing the store.
		String key = url.toString() + "_" + flags; //$NON-NLS-1$
		URL[] result = null;

		synchronized (m_URLCache)
		{
			result = m_URLCache.get(key);
		}

		if (result == null)
		{
			result = m_ModelLookup.getRelatedModels(url, flags);
			synchronized (m_URLCache)
			{
				if ((flags & IModelLookup.ALREADY_OPEN) == 0)
				{
					m_URLCache.put(key, result);
				}
			}
		}

		return result;
	}

	/**
	 * Gets the model path.
	 *
	 * @param url the url
	 *
	 * @return the model path
	 */
	public static String getModelPath(URL url)
	{
		return m_ModelLookup.getModelPath(url);
	}

	/**
	 * Gets the config space.
	 *
	 * @param reference the reference
	 * @param url the url
	 *
	 * @return the config space
	 *
	 * @throws CoreException for exception with the lookup by the configspace implementation.
	 */
	public static ConfigSpace getConfigSpace(IPVModel reference, String url) throws CoreException
	{
		return m_ModelLookup.getConfigSpace(reference, url);
	}

	/**
	 * Get all variant models that are known in the given Configspace.
	 * @param configspace The configspace to check.
	 * @return List of models or an empty List.
	 * @throws CoreException for exception with the lookup by the configspace implementation.
	 */
	public static List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configspace) throws CoreException{
		return m_ModelLookup.getConfigspaceVariantModels(configspace);
	}
}
