/*
 * Keeps models open in the inherited ModelCache and sends modeling requests to the ICoreManager
 * that owns each model or URL: update, close, save, create, import, export, delete and reload.
 * Uses are counted per cached item: direct opens, plus references from one open model to another,
 * and a model is destroyed only when its use count reaches 0. Server sync messages flow in through
 * syncModel, which applies them to cached models, records a change ticket per model ID and holds
 * back updates for models not yet cached. Update, create, export and delete requests carry the
 * current ticket list, and update and open/close listeners, including extension-point
 * contributions loaded on first use, are told about changes, with update listeners able to veto.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.ModelGuard;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ModelPatcher;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalUpdateConsulModel;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.ModelUpdateEvent;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.object.Logger;
import com.ps.object.URLUtil;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelManager extends ModelCache implements IModelManager {
	/**
	 * Extension point IDs, looked up under the symbolic name of the ConsulCorePlugin bundle.
	 */
	private static String EXT_UPDATE_ID = "ModelUpdateListeners";
	private static String EXT_OPENCLOSE_ID = "ModelOpenCloseListeners";

	/**
	 * A listener that throws while being notified is removed from its list and the exception is
	 * logged.
	 */
	private ListenerList<IModelUpdateListener> m_UpdateListeners = new ListenerList<IModelUpdateListener>();
	private ListenerList<IModelOpenCloseListener> m_OpenCloseListeners = new ListenerList<IModelOpenCloseListener>();

	/**
	 * Set once the matching extension point has been scanned, so the registry is read only on the
	 * first fire.
	 */
	private boolean m_ExtLoaded = false;
	private boolean m_OpenCloseExtLoaded = false;

	/**
	 * Maps model IDs to URLs; used whenever a model is not in the cache, and filled by URL opens
	 * and by getModelInfos.
	 */
	private ModelRepository m_Repro = new ModelRepository();
	/**
	 * ModelInfo per URL string. Cleared entirely by updateModelHead, and one entry is removed by
	 * deleteModel.
	 */
	private Map<String, ModelInfo> m_ModelInfoCache = Collections.synchronizedMap(new HashMap<String, ModelInfo>());

	/**
	 * Latest change ticket per model ID, taken from sync messages and dropped when the model is
	 * destroyed; every access synchronizes on the map itself.
	 */
	private HashMap<ID, String> m_TicketMap = new HashMap<ID, String>();

	/**
	 * Update nodes for models that were not cached when they arrived; the next syncModel call
	 * retries them. Guarded by synchronizing on the vector.
	 */
	private Vector<Node> m_PendingChanges = new Vector<Node>();

	/**
	 * Lets only one closeDeadReferences run at a time.
	 */
	private Object m_DeadRunLock = new Object();

	/**
	 * Shared result node passed to listeners when a close ends without a server request; stays
	 * null if the static initializer fails.
	 */
	private static Node RESULT_SUCCESS;

	/**
	 * Reacts only to an interrupted connection by dropping every cached model of that core
	 * manager; all other callbacks do nothing.
	 */
	private class ConnectionListener implements ICoreConnectionListener {

		public void preRequest(ICoreManager cman, Element msg, String method) {
		}

		public void postRequest(ICoreManager cman, Element msg, String method) {
		}

		public void preConnect(ICoreManager cman) {
		}

		public void postConnect(ICoreManager cman) {
		}

		public void preDisconnect(ICoreManager cman) {
		}

		public void postDisconnect(ICoreManager cman) {

		}

		public void interrupted(ICoreManager cman, CoreException e) {
			uncacheModels(cman);
		}

		/**
		 * Priority reported to CoreManager for this connection listener.
		 */
		public int getPriority() {
			return 151;
		}

	}

	private final ICoreConnectionListener m_CoreListener = new ConnectionListener();

	static {
		// Builds RESULT_SUCCESS once per class load; a parser failure is only logged.
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			RESULT_SUCCESS = doc.createNode("result");
		} catch (ParserConfigurationException e) {
			Logger.log(e);
		}
	}

	/**
	 * Runs when a core connection breaks. Each cached model of that core manager gets a close
	 * event with count 0 and is destroyed locally. A failed destroy is logged and the loop goes on
	 * to the next model.
	 */
	private synchronized void uncacheModels(ICoreManager cman) {
		/**
		 * we should clear the cache when the core connection breaks..
		 */

		Iterator<ModelCacheItem> idx = getUsedModels().iterator();
		while (idx.hasNext()) {
			ModelCacheItem item = idx.next();
			if (item.getModel().getCoreManager() == cman) {
				fireCloseModel(item, 0);
				try {
					// destroyModel, not destroyAndCloseModel, so no closemodel message is sent
					// over the broken connection and use counts are not checked.
					destroyModel(item);
				} catch (CoreException e) {
					Logger.log(e);
				}

			}
		}
	}

	public ModelManager() {
		// Registered with the static CoreManager for this instance's lifetime; dispose unregisters
		// it.
		CoreManager.addConnectionListener(m_CoreListener);
	}

	public void dispose() {
		// Unhooks from connection events before disposing the repository and the cache, so an
		// interrupt arriving now cannot walk a cache that is being torn down.
		CoreManager.removeConnectionListener(m_CoreListener);
		m_Repro.dispose();
		super.dispose();
	}

	public void addUpdateListener(IModelUpdateListener listener) {
		m_UpdateListeners.add(listener);
	}

	public void removeUpdateListener(IModelUpdateListener listener) {
		m_UpdateListeners.remove(listener);
	}

	/**
	 * Contributed listeners are loaded before the first fire. A listener that throws is removed,
	 * so it gets no later events.
	 */
	private void fireModelUpdate(IPVModel model, ModelUpdateEvent event) {
		addUpdateExtensions();
		List<IModelUpdateListener> list = m_UpdateListeners.getListenerList();
		for (IModelUpdateListener item : list) {
			try {
				item.doModelUpdate(model, event);
			} catch (Exception e) {
				m_UpdateListeners.remove(item);
				Logger.log(e);
			}
		}
	}

	/**
	 * Creates the class named in each configuration element's "class" attribute. Objects that are
	 * not IModelUpdateListener are ignored, and a CoreException skips that one element silently.
	 * The flag is set even when the extension point is missing, so the scan never repeats.
	 */
	private void addUpdateExtensions() {
		if (m_ExtLoaded == false) {
			String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXT_UPDATE_ID);
			IExtension[] exts = extPoint != null ? extPoint.getExtensions() : null;
			IConfigurationElement[] cfgs = null;
			for (int i = 0; exts != null && i < exts.length; i++) {
				cfgs = exts[i].getConfigurationElements();
				for (int j = 0; cfgs != null && j < cfgs.length; j++) {
					try {
						Object obj = cfgs[j].createExecutableExtension("class");
						if (obj instanceof IModelUpdateListener)
							addUpdateListener((IModelUpdateListener) obj);
					} catch (CoreException e) {
					}
				}
			}
			m_ExtLoaded = true;
		}
	}

	/**
	 * Same one-time scan as addUpdateExtensions, for open/close listeners.
	 */
	private void addOpenCloseExtensions() {
		if (m_OpenCloseExtLoaded == false) {
			String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXT_OPENCLOSE_ID);
			IExtension[] exts = extPoint != null ? extPoint.getExtensions() : null;
			IConfigurationElement[] cfgs = null;
			for (int i = 0; exts != null && i < exts.length; i++) {
				cfgs = exts[i].getConfigurationElements();
				for (int j = 0; cfgs != null && j < cfgs.length; j++) {
					try {
						Object obj = cfgs[j].createExecutableExtension("class");
						if (obj instanceof IModelOpenCloseListener)
							addOpenCloseListener((IModelOpenCloseListener) obj);
					} catch (CoreException e) {
					}
				}
			}
			m_OpenCloseExtLoaded = true;
		}
	}

	/**
	 * Holds the ModelGuard on the model ID for the whole synchronous update; detach sits in
	 * finally so it runs even when the update throws or is vetoed.
	 */
	public Node updateModel(IPVModel model, Node msg) throws CoreException {
		ModelGuard guard = new ModelGuard();
		guard.attach(model.getID());
		try {
			Node result = update(model, msg);
			return result;
		} finally {
			guard.detach(model.getID());
		}
	}

	/**
	 * Listeners are notified, and may veto, once before the request loop, so a retry does not
	 * notify them again. runs starts at 1: a first INVALID_CHANGE_TICKET failure lowers it to 0
	 * and the request is sent again with a rebuilt ticket list; a second one is rethrown, as is
	 * any other error code.
	 */
	private Node update(IPVModel model, Node msg) throws CoreException {
		if (model instanceof InternalUpdateConsulModel)
			((InternalUpdateConsulModel) model).fireModelUpdate(msg);
		fireModelUpdate(model, msg);
		int runs = 1;
		Node result = null;
		while ((result == null) && (runs >= 0)) {
			// Rebuilt on every attempt, so a retry carries any tickets that a sync stored between
			// attempts.
			addTickets(msg);
			try {
				result = model.getCoreManager().requestModeling(msg);
			} catch (CoreException ce) {
				if ((ce.getStatus().getCode() == IServerErrorTypes.INVALID_CHANGE_TICKET) && (runs > 0)) {
					runs--;
				} else {
					throw ce;
				}
			}
		}
		return result;
	}

	public void updateModel(IPVModel model, Node msg, IResultListener listener) throws CoreException {
		update(model, msg, listener);
	}

	/**
	 * Asynchronous form: tickets are attached before listeners run, the request is sent once with
	 * no ticket retry, and the result goes to the given listener.
	 */
	private void update(IPVModel model, Node msg, IResultListener listener) throws CoreException {
		addTickets(msg);
		if (model instanceof InternalUpdateConsulModel)
			((InternalUpdateConsulModel) model).fireModelUpdate(msg);
		fireModelUpdate(model, msg);
		model.getCoreManager().requestModeling(msg, listener);
	}

	/**
	 * Throws after all listeners have run if any of them vetoed. A user veto gives code 4100, any
	 * other veto 4099, and the message holds the model name and the veto text.
	 */
	private void fireModelUpdate(IPVModel model, Node msg) throws CoreException {
		ModelUpdateEvent event = new ModelUpdateEvent(msg);
		fireModelUpdate(model, event);
		if (event.getVeto() == true) {
			throw CoreManager.makeCoreException(
					event.getUserVeto() ? 4100 : 4099, MessageFormat
							.format(Messages.ModelManager_4, model.getName(), event.getVetoMsg()));
		}
	}

	/**
	 * Clears the whole ModelInfo cache first, so later getModelInfos calls fetch attributes from
	 * the server again instead of serving cached ones.
	 */
	public Node updateModelHead(ICoreManager manager, Node msg) throws CoreException {
		m_ModelInfoCache.clear();
		return manager.requestModeling(msg);
	}

	public void updateModelHead(ICoreManager manager, Node msg, IResultListener listener) throws CoreException {
		m_ModelInfoCache.clear();
		manager.requestModeling(msg, listener);
	}

	/**
	 * Collects the child nodes of update messages per model, so each model gets one sync call per
	 * batch, in arrival order.
	 */
	private static class ModelSyncCache {
		private final HashMap<IPVModel, Vector<Node>> m_Modelchanges = new HashMap<IPVModel, Vector<Node>>();

		/**
		 * Creates the model's vector on first use, so callers can always append to the result.
		 */
		Vector<Node> getCache(IPVModel model) {
			if (!m_Modelchanges.containsKey(model)) {
				Vector<Node> v = new Vector<Node>();
				m_Modelchanges.put(model, v);
			}
			return m_Modelchanges.get(model);
		}

		/**
		 * Calls sync on each model with its collected changes and then clears the map, so one
		 * instance serves one batch.
		 */
		void sync() {
			Iterator<IPVModel> idx = m_Modelchanges.keySet().iterator();
			while (idx.hasNext()) {
				IPVModel model = idx.next();
				Vector<Node> v = m_Modelchanges.get(model);
				model.sync(v);
			}
			m_Modelchanges.clear();
		}
	}

	/**
	 * The pending list is copied and cleared under the lock, then processed outside it. Older
	 * pending updates are applied before the new ones. Updates still unmatched after both passes
	 * go to RemoteProjectManager.syncProject, and whatever it returns is queued as pending for the
	 * next call.
	 */
	public void syncModel(Collection<Node> updates) {
		Vector<Node> pending = null;
		synchronized (m_PendingChanges) {
			pending = new Vector<Node>(m_PendingChanges);
			m_PendingChanges.clear();
		}
		pending = internalSyncModel(pending);
		Vector<Node> newpending = internalSyncModel(updates);
		pending.addAll(newpending);
		pending = RemoteProjectManager.getInstance().syncProject(pending);
		synchronized (m_PendingChanges) {
			m_PendingChanges.addAll(pending);
		}
	}

	/**
	 * Handles only "update" elements with a non-empty mid; other elements are logged and dropped,
	 * not queued. Example: update mid=A changeticket=T undo=3 with two children, with A cached:
	 * ticket A→T is stored, the undo count becomes 3 and both children go to A's sync. If A is not
	 * cached, the ticket is still stored and the whole update is returned as pending.
	 */
	public Vector<Node> internalSyncModel(Collection<Node> updates) {
		Vector<Node> pending = new Vector<Node>();
		Map<ID, String> tickets = new HashMap<ID, String>();

		Iterator<Node> idx = updates.iterator();
		ModelSyncCache ccache = new ModelSyncCache();
		while (idx.hasNext()) {
			Node update = idx.next();
			if (update.getNodeName().equals("update")) {
				ID modelID = new ID(NodeEx.getAttribute(update, "mid"));
				if (!modelID.equals(ID.EMPTY)) {
					if (NodeEx.hasAttribute(update, "changeticket")) {
						String ticket = NodeEx.getAttribute(update, "changeticket");
						// Collected in a local map, so when one batch has several updates for one
						// model, the last ticket wins.
						tickets.put(modelID, ticket);
					}
					ModelCacheItem item = findModel(modelID);
					if (item != null) {
						if (NodeEx.hasAttribute(update, "undo")) {
							// Undo and redo counts are set through PVModel, so cached models
							// receiving these attributes are expected to be PVModel instances.
							int undo = Integer.valueOf(NodeEx.getAttribute(update, "undo"));
							((PVModel) item.getModel()).setUndoCount(undo);
						}
						if (NodeEx.hasAttribute(update, "redo")) {
							int redo = Integer.valueOf(NodeEx.getAttribute(update, "redo"));
							((PVModel) item.getModel()).setRedoCount(redo);
						}
						NodeList list = update.getChildNodes();
						for (int i = 0; i < list.getLength(); i++)
							ccache.getCache(item.getModel()).add(list.item(i));
					} else {
						pending.add(update);
					}
				} else {
					Logger.log(Messages.ModelManager_14);
				}
			} else {
				Logger.log(MessageFormat.format(Messages.ModelManager_15, update.getNodeName()));
			}

		}
		// Models are synced only after every update in the batch has been grouped, and tickets are
		// stored after the syncs.
		ccache.sync();
		addTickets(tickets);
		return pending;
	}

	private void addTickets(Map<ID, String> tickets) {
		Iterator<Map.Entry<ID, String>> tdx = tickets.entrySet().iterator();
		while (tdx.hasNext()) {
			Map.Entry<ID, String> entry = tdx.next();
			addTicket(entry.getKey(), entry.getValue());
		}
	}

	public IPVModel openModel(ID id) throws CoreException {
		return openModel(id, null);
	}

	/**
	 * A cached model is checked against the requested type. An uncached one is located through the
	 * repository and opened with the type passed on; that path returns without this method's own
	 * type check. An ID that is neither cached nor in the repository gives MODEL_NOT_FOUND.
	 */
	public IPVModel openModel(ID id, String type) throws CoreException {
		ModelCacheItem item = findOpenModel(id);
		if (item == null) {
			URL url = m_Repro.getLocation(id);
			if (url != null) {
				item = internalOpenModel(url, type);
				fireOpenModel(item);
				return item.getModel();
			}
		}
		if (item != null) {
			if (type != null && !type.equals(item.getModel().getType())) {
				// Gives back the use taken by this open before reporting the wrong type.
				item.closed();
				throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_WRONG_TYPE,
						MessageFormat.format(Messages.ModelManager_16, type, id.toString()));
			}
			fireOpenModel(item);
			return item.getModel();
		}
		throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, MessageFormat.format(Messages.ModelManager_17,
				id.toString()));
	}

	public IPVModel openModel(URL url) throws CoreException {
		return openModel(url, null);
	}

	/**
	 * A URL opened for the first time has its ID→URL pair stored in the repository, so later opens
	 * by ID and reference lookups can find it. A null URL gives MODEL_NOT_FOUND.
	 */
	public IPVModel openModel(URL url, String type) throws CoreException {
		IPVModel model = null;
		if (url != null) {
			ModelCacheItem item = findOpenModel(url);
			if (item == null) {
				item = internalOpenModel(url, type);
				fireOpenModel(item);
				m_Repro.storeLocation(item.getModel().getID(), url);
				model = item.getModel();
			} else {
				if (type == null || type.equals(item.getModel().getType())) {
					fireOpenModel(item);
					model = item.getModel();
				} else {
					item.closed();
					throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_WRONG_TYPE,
							MessageFormat.format(Messages.ModelManager_16, type, url.toString()));
				}
			}
			return model;
		}
		throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, Messages.ModelManager_19);
	}

	/**
	 * The core manager is chosen from the raw URL, while the open listener is keyed by the decoded
	 * URL. addOpenListener's return value replaces ol, so the listener that runs handleOpen may be
	 * one already registered for that URL. On failure the listener is removed so a later open can
	 * start again, and exceptions that are not CoreException are wrapped as UNKNOWN_ERROR.
	 */
	private ModelCacheItem internalOpenModel(URL url, String type) throws CoreException {
		URL decodedUrl = URLUtil.decodeURL(url);
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		ModelOpenListener ol = new ModelOpenListener(this, decodedUrl, type, core);
		ol = addOpenListener(decodedUrl, ol);
		try
		{
			return ol.handleOpen();
		} catch (CoreException e)
		{
			removeOpenListener(decodedUrl);
			throw e;
		} catch (Exception e)
		{
			removeOpenListener(decodedUrl);
			throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
		}
	}

	public void closeModel(IPVModel model, boolean undo) throws CoreException {
		closeModel(model, undo, null);
	}

	/**
	 * Unsaved steps are undone first, only when undo is requested, the model has changed and its
	 * undo count is above 0. The close event fires with the use count before this close. At use
	 * count 1 the model's own references are released first. destroyAndCloseModel then destroys
	 * the model only if no uses remain, and closeDeadReferences clears references left in cycles.
	 * An ID not found in the cache is logged and reported as MODEL_NOT_FOUND.
	 */
	public void closeModel(IPVModel model, boolean undo, IResultListener listener) throws CoreException {
		if (model.isChanged() && undo) {
			if (model.getUndoCount() > 0)
				undoOnClose(model);
		}
		ModelCacheItem item = findModel(model.getID());
		if (item != null) {
			fireCloseModel(item);
		}
		item = findCloseModel(model.getID());

		if (item != null) {
			if (item.getUseCount() == 1) { // we have a direct open
				closeReferencedModels(item);
			}
			item.closed();
			destroyAndCloseModel(item, model, listener);
			closeDeadReferences();
		} else {
			String msg = MessageFormat.format(Messages.ModelManager_41, model.getID().toString());
			Logger.log(msg);
			throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, msg);
		}

	}

	/**
	 * Runs only for the last open (open count 1). One undo message with the full undo count rolls
	 * back every unsaved step, then the model is saved and finished, or aborted if that fails.
	 * Errors are logged, not thrown, so the close goes on.
	 */
	private void undoOnClose(IPVModel model) {
		ModelCacheItem item = findModel(model.getID());
		if (item != null) {
			if (item.getOpenCount() == 1) {
				try {
					Document doc = Modeling.createDocument();
					Node msg = Modeling.createUndoMsg(doc, model.getID(), model.getUndoCount());
					model.update(msg);
					try
					{
						model.save();
						model.finish();
					} catch (ModelException e1)
					{
						model.abort();
						Logger.log(e1);
					}
				} catch (CoreException e) {
					Logger.log(e);
				}
			}
		}
	}

	public void closeModel(IPVModel model) throws CoreException {
		closeModel(model, true, null);
	}

	public void closeModel(IPVModel model, IResultListener listener) throws CoreException {
		closeModel(model, true, listener);
	}

	/**
	 * For each ID that ReferenceCycleResolver returns for this manager, the reference count is
	 * lowered to 1 and the last reference is released through closeReferencedModel, which destroys
	 * the model once its use count is 0. A failure on one ID is logged and does not stop the
	 * others.
	 */
	private void closeDeadReferences() {
		synchronized (m_DeadRunLock) {
			ReferenceCycleResolver resolver = new ReferenceCycleResolver();
			Set<ID> deadReferences = resolver.resolve(this);
			for (ID rid : deadReferences) {
				ModelCacheItem ritem = findModel(rid);
				if (ritem != null) {
					while (ritem.getRefCount() > 1) {
						ritem.dereferenced();
					}

					try {
						closeReferencedModel(rid);
					} catch (CoreException e) {
						Logger.log(e);
					}
				}
			}
		}
	}

	/**
	 * Closes one model per pass, then reads the used models again, because one close can also
	 * close referenced models. Items with open count 0 or less, and items whose close failed, go
	 * into ignoreSet and are removed from the fresh collection, so the loop ends. Example: B is
	 * referenced by A only and listed first; B is ignored, A is closed and B goes with it. The
	 * next pass finds nothing, and no failure is logged.
	 */
	public void closeModels() throws CoreException {
		Set<ID> ignoreSet = new HashSet<ID>();
		Collection<ModelCacheItem> models = getUsedModels();
		while ((models != null) && !models.isEmpty()) {
			Iterator<ModelCacheItem> idx = models.iterator();
			while (idx.hasNext()) {
				ModelCacheItem item = idx.next();
				IPVModel model = item.getModel();
				if (item.getOpenCount() <= 0) {
					ignoreSet.add(model.getID());
					continue;
				}
				try {
					closeModel(model);
					break;
				} catch (CoreException e) {
					Logger.log(e);
					ignoreSet.add(model.getID());
				}
			}
			models = getUsedModels();
			idx = models.iterator();
			while (idx.hasNext()) {
				ModelCacheItem ci = idx.next();
				if (ignoreSet.contains(ci.getModel().getID())) {
					idx.remove();
				}
			}
		}
		if (!ignoreSet.isEmpty() && !getUsedModels().isEmpty())
			Logger.log("Failed to close Models: " + ignoreSet.toString());
	}

	private void destroyAndCloseModel(ModelCacheItem item, IPVModel model) throws CoreException {
		destroyAndCloseModel(item, model, null);
	}

	/**
	 * Destroys only when no uses remain. A model whose finalizeAllowed is false gives
	 * MODEL_STATE_ERROR holding its state. The ID is read before destroyModel, and closemodel is
	 * sent only while the core manager is connected. With uses remaining, a given listener
	 * receives RESULT_SUCCESS at once.
	 */
	private void destroyAndCloseModel(ModelCacheItem item, IPVModel model, IResultListener iResultListener)
			throws CoreException {
		if (item.getUseCount() == 0) {
			if (!item.getModel().finalizeAllowed()) {
				throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_STATE_ERROR,
						MessageFormat.format(Messages.ModelManager_44, Integer.toString(model.getState())));
			}
			ID mid = model.getID();

			destroyModel(item);

			if (model.getCoreManager().isConnected()) {
				DocumentEx doc = new DocumentEx();
				try
				{
					doc.create();
					Node node = doc.createNode("closemodel");
					NodeEx.setAttribute(node, "mid", mid.toString());
					model.getCoreManager().requestModeling(node, iResultListener);
				} catch (ParserConfigurationException e1)
				{
					Logger.log(e1);
				}
			}
		} else {
			if (iResultListener != null)
				iResultListener.setSuccess(RESULT_SUCCESS);
		}

	}

	/**
	 * If finalizse fails, MODEL_STATE_ERROR is thrown before anything is removed, so the model
	 * stays cached. After that the model leaves the cache and loses its ticket, is finished, and
	 * is disposed if it is a PVModel.
	 */
	private void destroyModel(ModelCacheItem item) throws CoreException {
		IPVModel model = item.getModel();
		ID mid = model.getID();
		try {
			model.finalizse();
		} catch (ModelException e) {
			throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_STATE_ERROR,
					MessageFormat.format(Messages.ModelManager_45, e.getMessage()));
		}
		removeModel(item);
		remTicket(mid);
		model.finish();
		if (model instanceof PVModel) {
			((PVModel) model).dispose();
		}
	}

	/**
	 * The reference set is read again after each close, because closeReferencedModel removes the
	 * reference from item; the loop ends when none remain.
	 */
	private void closeReferencedModels(ModelCacheItem item) throws CoreException {
		Collection<ID> refs = item.getModelReferences();
		while (!refs.isEmpty()) {
			ID rid = refs.iterator().next();
			closeReferencedModel(item, rid);
			refs = item.getModelReferences();
		}
	}

	public IPVModel openReferencedModel(IPVModel model, ID rid) throws CoreException {
		return openReferencedModel(model, rid, null);
	}

	/**
	 * A model that names its own ID gets itself back, with no reference counted. The URL is looked
	 * up in the cache, then the repository. If both miss, ModelFinder.getRelatedModels runs for
	 * its effect and the repository is read again. MODEL_NOT_FOUND from opening the URL is
	 * absorbed and reported below with rid; other errors propagate.
	 */
	public IPVModel openReferencedModel(IPVModel model, ID rid, String type) throws CoreException {
		IPVModel result = null;
		if (model.getID().equals(rid)) {
			result = model;
		} else {
			URL url = null;
			ModelCacheItem mitem = findModel(rid);
			if (mitem != null) {
				url = mitem.getUrl();
			} else {
				url = m_Repro.getLocation(rid);
			}
			if (url == null) {
				ModelFinder.getRelatedModels(model, IModelLookup.CONSULMODELS);
				url = m_Repro.getLocation(rid);
			}
			if (url != null) {
				try {
					result = openReferencedModel(model, url, type);
				} catch (CoreException e) {
					if (e.getStatus().getCode() != ICoreErrorTypes.MODEL_NOT_FOUND) {
						throw e;
					}
				}
			}
		}
		if (result == null) {
			throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND,
					MessageFormat.format(Messages.ModelManager_17, rid.toString()));
		}
		return result;
	}

	public IPVModel openReferencedModel(IPVModel model, URL url) throws CoreException {
		return openReferencedModel(model, url, null);
	}

	/**
	 * The parent must be cached, otherwise MODEL_NOT_FOUND names the parent. The target is opened,
	 * which counts as a use; for a new reference that use is turned into a reference through
	 * referenced() followed by closed(). Open listeners are told only when this makes the use
	 * count 1. A type mismatch undoes the open, destroys the target if no uses remain and then
	 * throws MODEL_WRONG_TYPE.
	 */
	public IPVModel openReferencedModel(IPVModel model, URL url, String type) throws CoreException {
		if (model == null)
			throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, Messages.ModelManager_46);
		ModelCacheItem item = findOpenModel(url);
		ModelCacheItem pitem = findModel(model.getID());
		if (pitem != null) {
			if (item == null) {
				item = internalOpenModel(url, type);
			}
			if (item != null) {
				if (type == null || type.equals(item.getModel().getType())) {
					ID rid = item.getModel().getID();
					if (!pitem.hasModelReference(rid)) { // ignore if we have a double reference
						pitem.addModelReference(rid);
						item.referenced(); // reference added; item is only closed if ref_count == 0
						item.closed();
						if (item.getUseCount() == 1) { // first open -> we have to notify the open listeners
							fireOpenModel(item);
						}
					} else { // ignore double reference
						item.closed();
					}
				} else {
					item.closed();
					destroyAndCloseModel(item, item.getModel());
					throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_WRONG_TYPE, MessageFormat.format(
							Messages.ModelManager_16, type, url.toString()));
				}
			}
			IPVModel result = item.getModel();
			if (result == null) {
				throw CoreManager
						.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, MessageFormat.format(
								Messages.ModelManager_18, url.toString()));
			}
			return result;
		} else {
			throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, MessageFormat.format(
					Messages.ModelManager_17, model.getID().toString()));
		}
	}

	/**
	 * The reference is removed from the parent before the target is dereferenced, so
	 * closeReferencedModels sees a smaller set on its next read.
	 */
	private void closeReferencedModel(ModelCacheItem item, ID rid) throws CoreException {
		item.removeModelReference(rid);
		closeReferencedModel(rid);
	}

	/**
	 * The close event carries the use count before the dereference. When the count reaches 0, the
	 * target's own references are released first and then the target is destroyed, so a chain of
	 * references unwinds depth first.
	 */
	private void closeReferencedModel(ID rid) throws CoreException {
		ModelCacheItem ritem = findDerefModel(rid);
		if (ritem != null) {
			fireCloseModel(ritem);
			ritem.dereferenced();
			if (ritem.getUseCount() == 0) {
				closeReferencedModels(ritem);
				destroyAndCloseModel(ritem, ritem.getModel());
			}
		}
	}

	/**
	 * Does nothing when saveAllowed is false. model.save() runs first, then the savemodel request,
	 * marked "formated" when the default settings ask for formatted saves. An IResultListener2 is
	 * wrapped in SaveModelResultListener2, any other non-null listener in SaveModelResultListener.
	 * A failed request or a ModelException aborts the model.
	 */
	public void saveModel(IPVModel model, IResultListener listener) throws CoreException {
		if (model.saveAllowed()) {
			boolean formatedSave = ConsulCorePlugin.getDefault().getDefaultSettings().getSaveFormated();
			try {
				model.save();
				DocumentEx doc = new DocumentEx();
				try {
					doc.create();
					Node node = doc.createNode("savemodel");
					NodeEx.setAttribute(node, "mid", model.getID().toString());
					if (formatedSave) {
						NodeEx.setAttribute(node, "formated", "true");
					}
					try {
						IResultListener savelistener = null;
						if (listener instanceof IResultListener2) {
							savelistener = new SaveModelResultListener2(model, listener);
						} else if (listener instanceof IResultListener) {
							savelistener = new SaveModelResultListener(model, listener);
						}
						model.getCoreManager().requestModeling(node, savelistener);
					} catch (CoreException e) {
						model.abort();
						throw e;
					}
				} catch (ParserConfigurationException e1) {
					Logger.log(e1);
				}

				// without a listener the save is finished here, otherwise by the save listener
				if (listener == null) {
					model.finish();
				}
			} catch (ModelException e) {
				model.abort();
				throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_STATE_ERROR,
						MessageFormat.format(Messages.ModelManager_54, e.getMessage()));
			}
		}
	}

	/**
	 * Writes a copy of the model at url through importModel.
	 */
	public void saveModelAs(IPVModel model, URL url, IResultListener listener) throws CoreException {
		importModel(model, url, listener);
	}

	/**
	 * Builds the model in memory and tells creator listeners. The createmodel request then always
	 * goes to the URL's core manager, even for the local one, where the public importModel writes
	 * the file itself.
	 */
	public void createModel(URL url, String name, String type) throws CoreException {
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		IPVModel model = ModelCreator.createModel(name, type);
		ModelCreatorListenerList.getInstance().fireCreatingModel(core, (ConsulModel) model, url);
		importModel(core, model, url, null);
	}

	/**
	 * For the local core manager the model is written straight to the file at the URL's path. An
	 * existing file gives INVALID_MODEL_URL. On success the listener gets a result node with
	 * cmd="createmodel". An IOException closes the stream and becomes UNKNOWN_ERROR. Any other
	 * core manager receives a createmodel request.
	 */
	public void importModel(IPVModel model, URL url, IResultListener listener) throws CoreException {
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		ModelCreatorListenerList.getInstance().fireImportingModel(core, (ConsulModel) model, url);
		if (core == ConsulCorePlugin.getDefault().getLocalCoreManager()) {
			File loc = new File(url.getPath());
			if (loc.exists()) {
				String msg = MessageFormat.format("Model at {0} already exists.", loc.toString());
				throw CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL_URL, msg);
			}
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(loc));
				out = ModelLogic.prepareOutputStream(out, model, 0);
				model.toXMLStream(out, "utf-8");
				out.close();
				if (listener != null)
					listener.setSuccess(getResultSuccess());

			} catch (IOException e) {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e2) {
						Logger.log(e2);
					}
				}
				throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
			}

		} else {
			importModel(core, model, url, listener);
		}
	}

	/**
	 * Builds a fresh node on each call rather than sharing RESULT_SUCCESS, and marks it with
	 * cmd="createmodel".
	 */
	private Node getResultSuccess() {
		Document document = Modeling.createDocument();
		Node result = document.createElement("result");
		NodeEx.setAttribute(result, "cmd", "createmodel");
		return result;
	}

	/**
	 * Sends the serialized model as the text content of a createmodel request, with import="text"
	 * and the current tickets; the result goes to the listener.
	 */
	private void importModel(ICoreManager core, IPVModel model, URL url, IResultListener listener) throws CoreException {
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("createmodel");
			NodeEx.setAttribute(node, "url", url.toString());
			setModelAsContent(node, model);
			addTickets(node);
			core.requestModeling(node, listener);
		} catch (ParserConfigurationException e) {
			throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
		}
	}

	/**
	 * Only "file" sources are accepted; any other protocol gives UNKNOWN_ERROR. getModelInfos runs
	 * on the source with continueOnError false; its return value is unused, but it stores the
	 * source's ID→URL in the repository before the source text is sent to the target's core
	 * manager.
	 */
	public void importModel(URL src, URL url, IResultListener listener) throws CoreException {
		if (src.getProtocol().equals("file")) {
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
			getModelInfos(new URL[] { src }, false);
			DocumentEx doc = new DocumentEx();
			try {
				doc.create();
				Node node = doc.createNode("createmodel");
				NodeEx.setAttribute(node, "url", url.toString());
				setModelAsContent(node, src);
				addTickets(node);
				core.requestModeling(node, listener);
			} catch (ParserConfigurationException e) {
				throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
			} catch (IOException e) {
				throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, e.getMessage());
			}
		} else {
			throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, Messages.ModelManager_64);
		}
	}

	private void setModelAsContent(Node node, URL src) throws IOException {
		String content = ModelCreator.serializeModel(src);
		NodeEx.setAttribute(node, "import", "text");
		NodeEx.setContent(node, content);
		content = null;
	}

	private void setModelAsContent(Node node, IPVModel model) {
		NodeEx.setAttribute(node, "import", "text");
		String content = ModelCreator.serializeModel(model);
		NodeEx.setContent(node, content);
		content = null;
	}

	/**
	 * Sends a synchronous exportmodel request and builds a local model from the "consulmodel"
	 * element of the result. Any failure is logged and gives null, which exportModel turns into
	 * UNKNOWN_ERROR.
	 */
	private IPVModel exportModelFromRemote(ICoreManager core, URL url) throws CoreException {
		IPVModel model = null;

		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("exportmodel");
			NodeEx.setAttribute(node, "url", url.toString());
			addTickets(node);
			Node result = core.requestModeling(node);

			Node root = new NodeEx(result).find("consulmodel");
			if (root != null) {
				model = ModelLogic.createLocalModel(root);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return model;
	}

	/**
	 * Reads the file named by the URL, runs the stream through ModelLogic.prepareInputStream and
	 * ModelPatcher.patch, and builds a local model. Any failure is logged and gives null.
	 */
	private IPVModel exportModelFromLocal(URL url) throws CoreException {
		IPVModel model = null;

		try {
			InputStream stream = new FileInputStream(url.getFile());

			stream = ModelLogic.prepareInputStream(stream);
			model = ModelLogic.createLocalModel(ModelPatcher.patch(stream));
		} catch (Exception e) {
			Logger.log(e);
		}
		return model;
	}

	/**
	 * Picks the remote or local path by comparing the URL's core manager with the local one.
	 */
	public IPVModel exportModel(URL url) throws CoreException {
		IPVModel model = null;
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		if (core != ConsulCorePlugin.getDefault().getLocalCoreManager())
			model = exportModelFromRemote(core, url);
		else
			model = exportModelFromLocal(url);
		if (model == null)
			throw CoreManager.makeCoreException(ICoreErrorTypes.UNKNOWN_ERROR, MessageFormat.format(Messages.ModelManager_73, url
					.toString()));
		return model;
	}

	/**
	 * The cached info and the repository location are dropped before the request, so they are gone
	 * even if the delete request then fails.
	 */
	public void deleteModel(URL url) throws CoreException {
		m_ModelInfoCache.remove(url.toString());
		m_Repro.removeLocation(url);
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("deletemodel");
			NodeEx.setAttribute(node, "url", url.toString());
			addTickets(node);
			core.requestModeling(node);
		} catch (ParserConfigurationException e1) {
			Logger.log(e1);
		}
	}

	/**
	 * Bundles one getmodelattr per URL into a single cmdlist sent to the core manager of the first
	 * URL, so every URL is expected to belong to that core. synchronise blocks until the reply
	 * arrives. Returns null for a null or empty array, or when the document cannot be created.
	 */
	private Node getModelAttributes(URL[] url, boolean continueOnError) throws CoreException {

		if (url != null && url.length > 0) {
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url[0]);

			DocumentEx doc = new DocumentEx();
			try {
				doc.create();
				Node node = doc.createNode("cmdlist");
				if (continueOnError)
					NodeEx.setAttribute(node, "continue", "true");
				for (int i = 0; i < url.length; i++) {
					Node attr = doc.createNode("getmodelattr");
					NodeEx.setAttribute(attr, "url", url[i].toString());
					node.appendChild(attr);
				}
				CoreResultListener listener = new CoreResultListener();
				core.requestModeling(node, listener);
				listener.synchronise();

				return listener.getSuccess();
			} catch (ParserConfigurationException e1) {
				Logger.log(e1);
			}
		}
		return null;
	}

	public ModelInfo[] getModelInfos(URL[] urls) throws CoreException {
		return getModelInfos(urls, true);
	}

	/**
	 * Info comes from open models first, then the info cache, and only the remaining URLs go to
	 * the server in one batch. The reply's children are matched to the requested URLs by position.
	 * Example: for [a,b,c] with a open and b cached, only c is requested and child 0 belongs to c.
	 * The output keeps the input order and skips URLs without info.
	 */
	public ModelInfo[] getModelInfos(URL[] urls, boolean continueOnError) throws CoreException {
		Map<String, ModelInfo> infoCache = new HashMap<String, ModelInfo>();
		Vector<URL> tmp = new Vector<URL>();
		for (URL url : urls) {
			String urlstr = url.toString();
			ModelCacheItem mci = findModel(url);
			if (mci != null && mci.getModel() != null) {
				ModelInfo minfo = new ModelInfo(mci.getModel(), url);
				infoCache.put(urlstr, minfo);
			} else {
				if (m_ModelInfoCache.containsKey(urlstr)) {
					infoCache.put(urlstr, m_ModelInfoCache.get(urlstr));
				} else {
					tmp.add(url);
				}
			}
		};
		if (!tmp.isEmpty()) {
			URL[] turls = tmp.toArray(new URL[tmp.size()]);
			Node result = getModelAttributes(turls, continueOnError);
			NodeList subresults = result.getChildNodes();
			for (int i = 0; i < turls.length; i++) {
				Node mi = NodeEx.find(subresults.item(i), "modelinfo");
				if (mi != null) {
					ModelInfo minfo = new ModelInfo(mi, turls[i]);
					infoCache.put(turls[i].toString(), minfo);
					m_ModelInfoCache.put(turls[i].toString(), minfo);
				}
			}
		}

		Vector<ModelInfo> vec = new Vector<ModelInfo>();
		for (int i = 0; i < urls.length; i++) {
			ModelInfo info = infoCache.get(urls[i].toString());
			if (info != null) {
				vec.add(info);
			}
		}
		infoCache.clear();

		updateModelRepository(vec);

		return vec.toArray(new ModelInfo[vec.size()]);
	}

	/**
	 * Stores each info's ID→URL pair. An exception is logged and skips the remaining infos.
	 */
	protected void updateModelRepository(Vector<ModelInfo> infos) {
		try {
			for (ModelInfo info : infos) {
				m_Repro.storeLocation(info.getID(), info.getModelURL());
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Returns the cached model's URL, else the repository's, else null.
	 */
	public URL getModelUrl(ID id) {
		URL url = null;
		ModelCacheItem item = findModel(id);
		if (item != null) {
			url = item.getUrl();
		} else {
			url = m_Repro.getLocation(id);
		}
		return url;
	}

	public void addOpenCloseListener(IModelOpenCloseListener listener) {
		m_OpenCloseListeners.add(listener);
	}

	public void removeOpenCloseListener(IModelOpenCloseListener listener) {
		m_OpenCloseListeners.remove(listener);
	}

	/**
	 * Listeners receive the item's current use count along with the model and its URL.
	 */
	private void fireOpenModel(ModelCacheItem item) {
		addOpenCloseExtensions();
		List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
		for (IModelOpenCloseListener listener : list) {
			try {
				listener.openModel(item.getModel(), item.getUrl(), item.getUseCount());
			} catch (Exception e) {
				m_OpenCloseListeners.remove(listener);
				Logger.log(e);
			}
		}
	}

	/**
	 * Passes the current use count. uncacheModels calls the two-argument form with 0 instead.
	 */
	private void fireCloseModel(ModelCacheItem item) {
		fireCloseModel(item, item.getUseCount());
	}

	private void fireCloseModel(ModelCacheItem item, int count) {
		addOpenCloseExtensions();
		List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
		for (IModelOpenCloseListener listener : list) {
			try {
				listener.closeModel(item.getModel(), count);
			} catch (Exception e) {
				m_OpenCloseListeners.remove(listener);
				Logger.log(e);
			}
		}
	}

	/**
	 * Overwrites the "changetickets" attribute with the full current list.
	 */
	private void addTickets(Node msg) {
		NodeEx.setAttribute(msg, "changetickets", buildTicketList());
	}

	/**
	 * Pairs are joined with ";" as id;ticket;id;ticket; for example A→t1 and B→t2 give "A;t1;B;t2"
	 * in HashMap order. An empty map gives an empty string.
	 */
	public String buildTicketList() {
		StringBuffer sbuf = new StringBuffer();
		synchronized (m_TicketMap) {
			for (Map.Entry<ID, String> entry : m_TicketMap.entrySet()) {
				if (sbuf.length() > 0) {
					sbuf.append(";");
				}
				sbuf.append(entry.getKey().toString());
				sbuf.append(";");
				sbuf.append(entry.getValue());
			}
		}
		return sbuf.toString();
	}

	/**
	 * Returns "" rather than null when no ticket is stored for the ID.
	 */
	public String getTicket(ID mid) {
		synchronized (m_TicketMap) {
			String ticket = m_TicketMap.get(mid);
			return ticket != null ? ticket : "";
		}
	}

	private void remTicket(ID mid) {
		synchronized (m_TicketMap) {
			m_TicketMap.remove(mid);
		}
	}

	private void addTicket(ID mid, String ticket) {
		synchronized (m_TicketMap) {
			m_TicketMap.put(mid, ticket);
		}
	}

	/**
	 * Reloads only a cached model, holding the ModelGuard on its ID around the request. An
	 * uncached model returns without a request, and the listener is not called.
	 */
	public void reloadModel(IPVModel model, IResultListener listener) throws CoreException {
		ModelGuard guard = new ModelGuard();
		guard.attach(model.getID());
		try {
			ModelCacheItem ci = findModel(model.getID());
			if (ci != null) {
				reload(model, listener);
			}
		} finally {
			guard.detach(model.getID());
		}
	}

	/**
	 * Update listeners see the reloadmodel node first and can veto it before the request is sent.
	 * No tickets are attached. A document creation failure is only logged.
	 */
	private void reload(IPVModel model, IResultListener listener) throws CoreException {
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("reloadmodel");
			NodeEx.setAttribute(node, "mid", model.getID().toString());
			try {
				if (model instanceof InternalUpdateConsulModel)
					((InternalUpdateConsulModel) model).fireModelUpdate(node);
				fireModelUpdate(model, node);
				model.getCoreManager().requestModeling(node, listener);
			} catch (CoreException e) {
				throw e;
			}
		} catch (ParserConfigurationException e1) {
			Logger.log(e1);
		}
	}
}
