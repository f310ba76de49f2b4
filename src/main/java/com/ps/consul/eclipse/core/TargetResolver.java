package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.ModelCacheItem;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.internal.model.RelationTarget;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * Resolves targets (by ID or by name) to model elements.
 */
public class TargetResolver {
	public static final String LOCAL_PART = ".";
	public static final String NAME_DELIMITER = ".";
	public static final String ID_DELIMITER = "/";

	static Map<String, Vector<IPVElement>> m_NameResultCache = new HashMap<String, Vector<IPVElement>>();
	/**
	 * Model types whose last close clears the whole name cache.
	 */
	static Set<String> m_CloseTriggerSet = new HashSet<String>();

	static IModelStateListener m_CacheResetter = new IModelStateListener() {
		public void stateChanged(IPVModel model, int old, int newstate) {
			// Any change into or out of STATE_CHANGING on a watched model drops every cached result, not
			// only those that came from this model.
			if (newstate == IModelState.STATE_CHANGING || old == IModelState.STATE_CHANGING) {
				synchronized (m_NameResultCache) {
					m_NameResultCache.clear();
				}
			}
		}
	};

	static {
		m_CloseTriggerSet.add("ps:fm");
		m_CloseTriggerSet.add("ps:ccfm");

		// This runs at class load, so the first use of TargetResolver needs the core plugin and
		// its model manager to be available.
		ConsulCorePlugin.getDefault().getModelManager().addOpenCloseListener(new IModelOpenCloseListener() {

			public void closeModel(IPVModel model, int usedCount) {
				// Only the last close (usedCount 1) of a trigger-type model detaches the resetter
				// and clears the cache. Earlier closes leave both in place.
				if (usedCount == 1) {
					if (m_CloseTriggerSet.contains(model.getType())) {
						model.removeStateListener(m_CacheResetter);
						synchronized (m_NameResultCache) {
							m_NameResultCache.clear();
						}
					}
				}
			}

			public void openModel(IPVModel model, URL location, int usedCount) {
				// The resetter is attached only on the first open, so it is added once per model.
				if (usedCount == 1) {
					if (m_CloseTriggerSet.contains(model.getType())) {
						model.addStateListener(m_CacheResetter);
					}
				}
			}
		});

		// 
		// setup cache reset on already loaded models
		//
		ModelManager mman = (ModelManager) ConsulCorePlugin.getDefault().getModelManager();
		// Models opened before this class loaded never reach openModel, so the resetter is
		// attached to them here. Unlike openModel, this attaches to every used model regardless of
		// its type.
		ModelCacheItem[] items = mman.getUsedModels().toArray(new ModelCacheItem[0]);
		for (ModelCacheItem item : items) {
			item.getModel().addStateListener(m_CacheResetter);
		}
	}

	/**
	 * 
	 * @param modelID
	 * @param elementID
	 * @return
	 */
	public static String createTarget(ID modelID, ID elementID) {
		// elementID must not be null. A null modelID yields the bare element ID.
		return createTarget(modelID != null ? modelID.toString() : null, elementID.toString());
	}

	/**
	 * 
	 * @param modelID
	 * @param elementID
	 * @return
	 */
	public static String createTarget(String modelID, String elementID) {
		// Example: ("fm1", "root") gives "fm1/root", and (null, "root") gives "root".
		String res = elementID;

		if (modelID != null) {
			res = modelID + ID_DELIMITER + elementID;
		}

		return res;
	}

	/**
	 * returns true if the target to resolve is a local target. The target is local if the target starts with LOCAL_PART followed by
	 * ID_DELIMITER or there is no occurrence of the ID_DELIMITER or NAME_DELIMITER at all.
	 *  
	 * @param target
	 * @return
	 */
	public static boolean isLocalTarget(String target) {
		// Example: "./a" and "a" are local, "m/a" and "m.a" are not. "./a" contains both
		// delimiters, so the first branch is what keeps it local.
		boolean res = true;

		// target starts with local part and id_delimiter (eg. "./partition")
		if (target.startsWith(LOCAL_PART + ID_DELIMITER)) {
			res = true;
		}

		// found a delimiter in target (eg. "model/partition")
		else if (target.indexOf(ID_DELIMITER) != -1 || target.indexOf(NAME_DELIMITER) != -1) {
			res = false;
		}

		return res;
	}

	/**
	 * Returns true if target contains an ID with a model part. 
	 * @param target
	 * @return
	 */
	public static boolean isFullIdTarget(String target) {
		boolean res = false;

		// The position must be above 0, so the model part must be non-empty. "m/a" is a full ID
		// target, while "/a" and "a" are not.
		if (target.indexOf(ID_DELIMITER) > 0) {
			res = true;
		}

		return res;
	}

	/**
	 * 
	 * @param item
	 * @return
	 */
	public static String getPrefixedID(IPVIdentifiable item) {
		String modelID = null;
		String itemID = item.getID().toString();

		if (item.getModelContainer() != null) {
			modelID = item.getModelContainer().getID().toString();
		}

		return createTarget(modelID, itemID);
	}

	/**
	 * extracts the model part of an internal PV target (separated by the default ID_DELIMITER).
	 * 
	 * @param target
	 * @return
	 */
	public static String getModelPart(String target) {
		return getModelPart(target, ID_DELIMITER);
	}

	/**
	 * extracts the model part of a target using the given delimiter. If
	 * no model part exists the local part (LOCAL_PART) is returned.
	 * 
	 * @param target
	 * @param delim
	 * @return
	 */
	public static String getModelPart(String target, String delim) {
		String res = LOCAL_PART;

		// Only the first delimiter splits. "m/a/b" gives model "m", and a target without the
		// delimiter gives ".".
		int pos = target.indexOf(delim);
		if (pos != -1) {
			res = target.substring(0, pos);
		}

		return res;
	}

	/**
	 * extracts the element part of a target using the default ID_DELIMITER
	 * @param target
	 * @return
	 */
	public static String getElementPart(String target) {
		return getElementPart(target, ID_DELIMITER);
	}

	/**
	 * extracts the element part of a target using the given delimiter.
	 * 
	 * @param target
	 * @param delim
	 * @return
	 */
	public static String getElementPart(String target, String delim) {
		String res = target;

		// Example: "m/a/b" gives "a/b". Without the delimiter the whole target is returned.
		int pos = target.indexOf(delim);
		if (pos != -1) {
			res = target.substring(pos + 1, target.length());
		}

		return res;
	}

	public static boolean pointsTo(IPVTarget target, IPVElement element) {
		IPVElement other = null;

		// A local target is looked up only in the element's own model. Other targets go through
		// the manager and may open the referenced model. A match is decided by element ID alone.
		if (target.isLocal()) {
			other = resolveLocal(element.getModelContainer(), target);
		}
		else {
			other = resolve(element.getModelContainer().getManager(), element.getModelContainer(), target);
		}

		if (other != null && element.getID().equals(other.getID())) {
			return true;
		}
		return false;
	}

	public static IPVElement resolve(IPVModel model, String target) {
		return resolve(model.getManager(), model, target);
	}

	public static IPVElement resolve(IPVModel model, IPVTarget target) {
		return resolve(model.getManager(), model, target);
	}

	/**
	 * <p>resolves a target to an element and returns the occurrence found.
	 * The search algorithm will take the model part of the target (if any) into account.</p>
	 * 
	 * @param manager
	 * @param model is the current model context.
	 * @param target tells which element is in focus.
	 * @return found element not just the element key.
	 */
	public static IPVElement resolve(IModelManager manager, IPVModel model, IPVTarget target) {
		// A variant model with a core manager resolves through the VDM manager's related models
		// instead of the model manager.
		if (model instanceof IPVVariantModel && ((IPVVariantModel) model).getCoreManager() != null) {
			return resolveInternal((IPVVariantModel) model, target);
		}
		else {
			return resolveInternal(manager, model, target);
		}
	}

	private static IPVElement resolveInternal(IPVVariantModel vdm, IPVTarget target) {
		IPVElement res = null;
		boolean local = target.isLocal();

		try {
			ID tmid = new ID(target.getModelPart());

			if (local) {
				res = resolveLocal(vdm, target);
			}

			if (res == null) {
				// element not found within current model

				ID eid = new ID(target.getElementPart());
				IVDMManager man = ConsulCorePlugin.getDefault().getVDMManager();
				List<IPVModel> models = man.getModels(vdm);
				Iterator<IPVModel> idx = models.iterator();

				// search for element within all related models
				while (res == null && idx.hasNext()) {
					IPVModel model = idx.next();

					// A local target accepts the element ID from any related model. A non-local
					// target accepts it only from the model whose ID equals the target's model
					// part. The first hit ends the search.
					if (local || model.getID().equals(tmid)) {
						res = model.getElementWithID(eid);
					}
				}
			}
		}
		catch (CoreException e) {
			Logger.log(e);
		}

		return res;
	}

	private static IPVElement resolveInternal(IModelManager manager, IPVModel model, IPVTarget target) {
		IPVElement res = null;
		ID tmid = new ID(target.getModelPart());

		// A target that names the current model is resolved locally without opening anything.
		if (!target.isLocal() && !tmid.equals(model.getID())) {
			IPVModel targetmodel = null;

			try {
				// the target points to an external model.
				targetmodel = manager.openReferencedModel(model, tmid);
				res = resolveLocal(targetmodel, target);
			}
			catch (CoreException e) {
				// The related-model lookup is done only for its effect before a single retry, and
				// its result is discarded. If the retry also fails, the result stays null.
				ModelFinder.getRelatedModels(model, IModelLookup.FEATUREMODELS | IModelLookup.FAMILYMODELS);

				// retry opening the target model after the related models were looked up

				try {
					targetmodel = manager.openReferencedModel(model, tmid);
					res = resolveLocal(targetmodel, target);

				}
				catch (CoreException ce) {
					// target model not found!
				}
			}
		}
		else {
			res = resolveLocal(model, target);
		}

		return res;
	}

	public static boolean isComplexTarget(String target) {
		boolean rtc = false;

		if (target != null) {
			// A '[' or ':' anywhere marks the target as complex. Null is never complex.
			if (target.indexOf('[') > -1 || target.indexOf(':') > -1) {
				rtc = true;
			}
		}

		return rtc;
	}

	public static IPVElement resolve(IModelManager manager, IPVModel model, String target) {
		ID mid = model.getID();
		ModelGuard guard = new ModelGuard();

		try {
			// keep reference of current model
			guard.attach(mid);
			// The guard is detached in finally, so it is released even when resolution throws.
			return resolve(manager, model, new RelationTarget(target));
		}
		finally {
			guard.detach(mid);
		}
	}

	public static IPVElement resolveLocal(IPVModel model, IPVTarget target) {
		String tmp = target.getElementPart();
		return model.getElementWithID(new ID(tmp));
	}

	public static IPVElement resolveLocal(IPVModel model, String target) {
		return resolveLocal(model, new RelationTarget(target));
	}

	/**
	 * Result vector is never null
	 * @param model
	 * @param name
	 * @param mask
	 * @return
	 */
	public static IPVModel[] resolveModelByName(IPVModel model, String name, int mask) {
		Vector<IPVModel> vec = new Vector<IPVModel>();
		ModelGuard guard = new ModelGuard();

		try {
			guard.attach(model.getID());
			// Every related model whose name matches exactly is opened and returned. A
			// CoreException stops the loop, but the models opened so far are still returned.
			ModelInfo[] minfos = ModelFinder.getRelatedModels(model, mask);

			for (int i = 0; i < minfos.length; i++) {
				if (name.equals(minfos[i].getName())) {
					IPVModel tmp = model.getManager().openReferencedModel(model, minfos[i].getID());
					vec.add(tmp);
				}
			}
		}

		catch (CoreException e) {
			Logger.log(e);
		}
		finally {
			guard.detach(model.getID());
		}
		return vec.toArray(new IPVModel[vec.size()]);
	}

	private static boolean isValidNamedTarget(String name) {
		// Names containing ID_DELIMITER are treated as ID targets and go through resolve instead
		// of name matching.
		if (name.indexOf(ID_DELIMITER) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Never returns null.
	 * 
	 * @param model
	 * @param name
	 * @param mask
	 * @return
	 */
	public static IPVElement[] resolveElementByName(IPVModel model, String name, int mask) {
		// Results, empty ones included, stay cached until a trigger model changes state or closes.
		// The key holds name, mask and the ID of the model passed in. Lookup and store are separate
		// locked steps, so concurrent callers may both compute, and the last store wins.
		Vector<IPVElement> vec = null;

		synchronized (m_NameResultCache) {
			vec = m_NameResultCache.get(name + "###" + mask + "###" + model.getID());
		}
		if (vec == null) {
			ModelGuard guard = new ModelGuard();

			try {
				guard.attach(model.getID());
				vec = new Vector<IPVElement>();

				if (isValidNamedTarget(name)) {

					if (!isLocalTarget(name)) {
						// target points to element within another model

						IPVModel[] models = resolveModelByName(model, getModelPart(name, LOCAL_PART), mask);
						for (int i = 0; i < models.length; i++) {
							IPVElement elem = models[i].getElementWithName(getElementPart(name, LOCAL_PART));
							if (elem != null) {
								vec.add(elem);
							}
						}
					}

					else {
						IPVElement elem = null;

						// The mask decides whether the current model itself is searched. Related
						// models are consulted only when that search finds nothing.
						if (matchModelType(model, mask)) {
							elem = model.getElementWithName(getElementPart(name));
						}

						if (elem != null) {
							vec.add(elem);
						}
						else {
							vec.addAll(lookupInRelatedModels(model, name, mask));
						}
					}
				}
				else {
					IPVElement e = TargetResolver.resolve(model.getManager(),model, name);
					if (e != null) {
						vec.add(e);
					}
				}
			}
			finally {
				guard.detach(model.getID());
			}

			synchronized (m_NameResultCache) {
				m_NameResultCache.put(name + "###" + mask + "###" + model.getID(), vec);
			}
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}

	/**
	 * Returns the result of >resolveElementByName< if a result is cached
	 * for the given name and mask, otherwise returns null.
	 * 
	 * @param name
	 * @param mask
	 * @return
	 */
	public static IPVElement[] resolveElementByNameFromCache(String name, int mask) {
		Vector<IPVElement> vec = null;

		synchronized (m_NameResultCache) {
			// Results are cached per model; the first model's result for name and mask is returned.
			String prefix = name + "###" + mask + "###";
			for (Map.Entry<String, Vector<IPVElement>> entry : m_NameResultCache.entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					vec = entry.getValue();
					break;
				}
			}
		}
		return vec != null ? vec.toArray(new IPVElement[vec.size()]) : null;
	}

	private static boolean matchModelType(IPVModel model, int mask) {
		boolean res = true;

		if (model.getType().equals("ps:fm")) {
			// A ps:fm model needs mask bit 1 and a ps:ccfm model needs bit 2. Any other type
			// always matches.
			res = (mask & IModelLookup.FEATUREMODELS) != 0;
		}
		else if (model.getType().equals("ps:ccfm")) {
			res = (mask & IModelLookup.FAMILYMODELS) != 0;
		}
		return res;
	}

	/**
	 * 
	 * @param model
	 * @param name
	 * @return
	 */
	private static Vector<IPVElement> lookupInRelatedModels(IPVModel model, String name, int mask) {
		Vector<IPVElement> vec = new Vector<IPVElement>();

		if (model.getManager() != null) {
			ModelGuard guard = new ModelGuard();

			try {
				IPVModel tmp = null;
				guard.attach(model.getID());

				// The first pass ORs 0x10000 into the mask, and the plain mask is tried only if
				// that pass finds nothing. A CoreException ends the search with whatever was found
				// so far.
				ModelInfo[] minfos = ModelFinder.getRelatedModels(model, mask | IModelLookup.ALREADY_OPEN);
				for (ModelInfo info : minfos) {
					tmp = model.getManager().openReferencedModel(model, info.getID());
					IPVElement elem = tmp.getElementWithName(getElementPart(name));
					if (elem != null) {
						vec.add(elem);
					}
				}

				if (vec.size() == 0) {
					minfos = ModelFinder.getRelatedModels(model, mask);
					for (ModelInfo info : minfos) {
						tmp = model.getManager().openReferencedModel(model, info.getID());
						IPVElement elem = tmp.getElementWithName(getElementPart(name));
						if (elem != null) {
							vec.add(elem);
						}
					}
				}
			}

			catch (CoreException e) {
				Logger.log(e);
			}
			finally {
				guard.detach(model.getID());
			}
		}
		return vec;
	}

	/**
	 * returns the elements found, never null.
	 * 
	 * @param model
	 * @param eid
	 * @return
	 */
	public static IPVElement[] resolveElementByID(IPVModel model, String eid, int mask) {
		Vector<IPVElement> vec = null;

		synchronized (m_NameResultCache) {
			// This shares the cache with resolveElementByName, but uses its own key format.
			vec = m_NameResultCache.get(eid + "###id###" + mask + "###" + model.getID());
		}

		if (vec == null) {
			ModelGuard guard = new ModelGuard();

			try {
				guard.attach(model.getID());
				vec = new Vector<IPVElement>();

				if (isValidNamedTarget(eid)) {
					IPVElement elem = null;

					if (matchModelType(model, mask)) {
						elem = resolveLocal(model, eid);
					}

					if (elem != null) {
						vec.add(elem);
					}
					else {
						vec.addAll(lookupIDInRelatedModels(model, new ID(eid), mask));
					}
				}
				else {
					IPVElement e = TargetResolver.resolve(model.getManager(),model, eid);
					if (e != null) {
						vec.add(e);
					}
				}
			}
			finally {
				guard.detach(model.getID());
			}

			synchronized (m_NameResultCache) {
				m_NameResultCache.put(eid + "###id###" + mask + "###" + model.getID(), vec);
			}
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}

	public static IPVElement[] resolveElementByID(IPVModel[] models, String eid) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		IPVElement elem = null;
		// A target without '/' has model part ".", so every given model is searched.
		String mid = TargetResolver.getModelPart(eid); 
		ID elemid = new ID(TargetResolver.getElementPart(eid));
		
		for (int i = 0; i < models.length; i++) {
			// if local part ignore given eid
			if(LOCAL_PART.equals(mid) || models[i].getID().equals(mid)) {
				elem = models[i].getElementWithID(elemid);
				if (elem != null) {
					vec.add(elem);
				}
			}
		}

		return vec.toArray(new IPVElement[vec.size()]);
	}

	public static IPVElement[] resolveElementByName(IPVModel[] models, String name) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		// "m.e" searches only models named "m". A name without '.' searches all models, and
		// "m.e.f" looks for element "e.f".
		String modelname = TargetResolver.getModelPart(name, TargetResolver.LOCAL_PART);
		String elemname = TargetResolver.getElementPart(name, TargetResolver.LOCAL_PART);

		for (int i = 0; i < models.length; i++) {
			// if local part ignore given model name
			if(TargetResolver.LOCAL_PART.equals(modelname) || models[i].getName().equals(modelname)) {
				IPVElement elem = models[i].getElementWithName(elemname);

				if (elem != null) {
					vec.add(elem);
				}
			}
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}

	/**
	 * 
	 * @param model
	 * @param eid
	 * @return
	 */
	private static Vector<IPVElement> lookupIDInRelatedModels(IPVModel model, ID eid, int mask) {
		Vector<IPVElement> vec = new Vector<IPVElement>();

		if (model.getManager() != null) {
			ModelGuard guard = new ModelGuard();

			try {
				IPVModel tmp = null;
				guard.attach(model.getID());

				// Matches from every related model are collected, not just the first one.
				ModelInfo[] minfos = ModelFinder.getRelatedModels(model, mask);
				for (int i = 0; i < minfos.length; i++) {
					tmp = model.getManager().openReferencedModel(model, minfos[i].getID());
					IPVElement elem = tmp.getElementWithID(eid);

					if (elem != null) {
						vec.add(elem);
					}
				}
			}

			catch (CoreException e) {
				Logger.log(e);
			}
			finally {
				guard.detach(model.getID());
			}
		}
		return vec;
	}
}
