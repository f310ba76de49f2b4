/*
 * Runs evaluations of variant models on a core server and keeps the last result for each model,
 * keyed by its VDM ID. A public evaluate call builds one command per model and drops models whose
 * cached result still fits. It fires begin and then one pre event per remaining model, sends the
 * commands to a core, and fires end. Replies come back through handleEvaluationResult, which
 * stores each result and fires its post event. Results of closed models move to a timed scratch
 * map and come back when the model reopens. A cache of core properties is emptied on connection
 * events, and a changed property drops that core's cached results.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.IAttachment;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateCommand;
import com.ps.consul.eclipse.core.evaluate.EvaluateCommandList;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.evaluate.VariantResult;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.object.TimedMap;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This manager class allows model based product evaluation.
 */
public class EvaluationManager implements IEvaluationManager, IModelOpenCloseListener, ICoreConnectionListener {

	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000), handed to the scratch map's TimedMap.
	 */
	private static long TIMEOUT = 1000 * 60 * 5;

	/**
	 * Per-model listener lists keyed by VDM ID; the lock on this map also guards m_AllListeners.
	 */
	private final HashMap<ID, ListenerList<IModelEvaluateListener>> m_Listeners = new HashMap<>();
	/**
	 * VDM IDs whose results came from each core, so addProperty can drop exactly those results
	 * when a property of that core changes.
	 */
	private final HashMap<ICoreManager, Set<ID>> m_CoreVdmMap = new HashMap<>();
	/**
	 * Last result per VDM ID; a result without a VDM ID is stored under ID.EMPTY, and a failed
	 * evaluation stores a null value.
	 */
	private final HashMap<ID, IVariantResult> m_Results = new HashMap<>();
	private final TimedMap<ID, IVariantResult> m_Scratch = new TimedMap<>(TIMEOUT);
	/**
	 * Keyed by property name only, so it is shared by every core.
	 */
	private final HashMap<String, String> m_Properties = new HashMap<>();
	/**
	 * Memo of each core's "evaluation core" answer, filled by isEvaluationAvailable.
	 */
	private final HashMap<ICoreManager, Boolean> m_EvaluationCores = new HashMap<>();

	/**
	 * Listeners told about every model, registered by passing a null model.
	 */
	private ListenerList<IModelEvaluateListener> m_AllListeners = new ListenerList<>();

	/**
	 * Registers with the model manager and CoreManager; dispose must be called to undo both
	 * registrations.
	 */
	public EvaluationManager() {
		ConsulCorePlugin.getDefault().getModelManager().addOpenCloseListener(this);
		CoreManager.addConnectionListener(this);
	}

	public void dispose() {
		CoreManager.removeConnectionListener(this);
		ConsulCorePlugin.getDefault().getModelManager().removeOpenCloseListener(this);
		m_Properties.clear();
		m_Scratch.clear();
		m_Results.clear();
		m_CoreVdmMap.clear();
		synchronized (m_Listeners) {
			m_Listeners.clear();
		}
	}

	/**
	 * Callers must hold the m_Listeners lock; a lookup also creates and stores an empty list for
	 * an unknown model.
	 */
	private ListenerList<IModelEvaluateListener> getListenerListForModel(IPVVariantModel model) {
		ListenerList<IModelEvaluateListener> listeners = m_Listeners.get(model.getID());
		if (listeners == null) {
			listeners = new ListenerList<IModelEvaluateListener>();
			m_Listeners.put(model.getID(), listeners);
		}
		return listeners;
	}

	/**
	 * Only IEvaluateListener instances get begin and end events. Per-model listeners collect just
	 * the models they watch, in first-seen order. Example: models [A, B, C] with L on A and C
	 * gives L -> [A, C], and a global listener G gets the whole list [A, B, C]. A listener in both
	 * places ends up with the whole list because the global loop runs last.
	 */
	private Map<IEvaluateListener, List<IPVVariantModel>> getListenersForModels(List<IPVVariantModel> models) {
		Map<IEvaluateListener, List<IPVVariantModel>> listeners = new LinkedHashMap<IEvaluateListener, List<IPVVariantModel>>();
		synchronized (this.m_Listeners) {
			for (IPVVariantModel model : models) {
				ListenerList<IModelEvaluateListener> listenerList = getListenerListForModel(model);
				for (IModelEvaluateListener listener : listenerList.getListenerList()) {
					if (listener instanceof IEvaluateListener) {
						List<IPVVariantModel> list = listeners.get(listener);
						if (list == null) {
							list = new ArrayList<>();
							listeners.put((IEvaluateListener)listener, list);
						}
						list.add(model);
					}
				}
			}
			for (IModelEvaluateListener l : m_AllListeners.getListenerList()) {
				if (l instanceof IEvaluateListener)
					listeners.put((IEvaluateListener)l, models);
			}
		}
		return listeners;
	}

	private void fireBeginEvaluationEvent(List<IPVVariantModel> models) {
		Map<IEvaluateListener, List<IPVVariantModel>> listeners = getListenersForModels(models);
		// A listener that throws loses its registration for every model it was told about, and for
		// all models through removeEvaluationListener; the others are still notified.
		for (IEvaluateListener listener : listeners.keySet()) {
			List<IPVVariantModel> list = listeners.get(listener);
			try {
				listener.beginEvaluate(list.toArray(new IPVVariantModel[list.size()]));
			}
			catch (Exception e) {
				for (IPVVariantModel model : list) {
					removeEvaluationListener(model, listener);
				}
				Logger.log(e);
			}
		}
	}

	private void firePreEvaluationEvent(IPVVariantModel model) {
		List<IModelEvaluateListener> listeners = new ArrayList<>();
		ListenerList<IModelEvaluateListener> list = null;
		// The listeners are copied under the lock and called outside it, so a callback can add or
		// remove listeners. A listener registered both per model and globally is called twice.
		synchronized (this.m_Listeners) {
			list = getListenerListForModel(model);
			listeners.addAll(list.getListenerList());
			listeners.addAll(this.m_AllListeners.getListenerList());
		}
		for (IModelEvaluateListener item : listeners) {
			try {
				item.preModelEvaluate(model);
			}
			catch (Exception e) {
				synchronized (this.m_Listeners) {
					list.remove(item);
					this.m_AllListeners.remove(item);
				}
				Logger.log(e);
			}
		}
	}

	private void firePostEvaluationEvent(IPVVariantModel model) {
		// The result is read once before any listener runs; it is null if the model has no result
		// or its last evaluation failed.
		IVariantResult vr = getLastResult(model);
		List<IModelEvaluateListener> listeners = new ArrayList<>();
		ListenerList<IModelEvaluateListener> list = null;
		synchronized (this.m_Listeners) {
			list = getListenerListForModel(model);
			listeners.addAll(list.getListenerList());
			listeners.addAll(this.m_AllListeners.getListenerList());
		}
		for (IModelEvaluateListener item : listeners) {
			try {
				item.postModelEvaluate(model, vr);
			}
			catch (Exception e) {
				synchronized (this.m_Listeners) {
					list.remove(item);
					this.m_AllListeners.remove(item);
				}
				Logger.log(e);
			}
		}
	}

	private void fireEndEvaluationEvent(List<IPVVariantModel> models) {
		Map<IEvaluateListener, List<IPVVariantModel>> listeners = getListenersForModels(models);
		for (IEvaluateListener listener : listeners.keySet()) {
			List<IPVVariantModel> list = listeners.get(listener);
			// Results are built in the same order as the model list, so the two arrays passed to
			// endEvaluate line up index by index; entries may be null.
			List<IVariantResult> results = new ArrayList<>();
			for (IPVVariantModel model : list) {
				IVariantResult result = getLastResult(model);
				results.add(result);
			}
			try {
				listener.endEvaluate(list.toArray(new IPVVariantModel[list.size()]), results.toArray(new IVariantResult[results.size()]));
			}
			catch (Exception e) {
				for (IPVVariantModel model : list) {
					removeEvaluationListener(model, listener);
				}
				Logger.log(e);
			}
		}
	}

	/**
	 * A cached result is reused only if it is up to date, carries concrete models whenever the
	 * command asks for them, and covers every model in the command's environment. The coverage
	 * check removes the result's VDM, feature model and family model IDs from a copy of the
	 * environment's model set, and any ID left over discards the cache.
	 */
	private IVariantResult getCachedResult(IPVVariantModel model, EvaluateCommand command) {
		IVariantResult vr = this.getLastResult(model);
		if (vr != null && vr.isUpToDate()) {
			// A result is dropped only when the command wants concrete models and the result lacks
			// them. Example: command true and result false drops it, while command false and
			// result true keeps it.
			if (command.getConcreteModels() != vr.hasConcreteModels() && !vr.hasConcreteModels())
				vr = null;
			else {
				Environment environment = command.getEnvironment();
				Set<ID> models = new HashSet<>(environment.getModels());
				Set<ID> fms = vr.getFeatureModelIDs();
				Set<ID> ccfms = vr.getFamilyModelIDs();
				models.remove(vr.getVdmID());
				models.removeAll(fms);
				models.removeAll(ccfms);
				if (!models.isEmpty())
					vr = null;
			}
		}
		else {
			vr = null;
		}
		return vr;
	}

	private void addResult(ICoreManager manager, IVariantResult vr) {
		// The core is recorded next to the stored result so that addProperty can invalidate
		// results per core.
		ID mid = (vr.getVdmID() != null) ? vr.getVdmID() : ID.EMPTY;
		synchronized (this.m_Results) {
			this.m_Results.put(mid, vr);
		}
		synchronized (this.m_CoreVdmMap) {
			Set<ID> ids = m_CoreVdmMap.get(manager);
			if (ids == null) {
				ids = new HashSet<>();
				m_CoreVdmMap.put(manager, ids);
			}
			ids.add(mid);
		}
	}

	/**
	 * Builds a success reply with the same outer shape as a server evaluatelist result but without
	 * evaluate children, so the caller's listener gets a result even when nothing was sent.
	 */
	private Node getDummyResult() {
		Document document = Modeling.createDocument();
		Node result = document.createElement("result");
		NodeEx.setAttribute(result, "cmd", "evaluatelist");
		Node evaluatelist = document.createElement("evaluatelist");
		NodeEx.setAttribute(evaluatelist, "result", "success");
		result.appendChild(evaluatelist);
		return result;
	}

	private void requestServerResults(List<IPVVariantModel> models, EvaluateCommandList commandList, IResultListener listener) throws CoreException {
		Document document = Modeling.createDocument();
		commandList.toXML(document);
		Node list = document.getDocumentElement();
		// The core of the first model serves the whole batch; without models or a model core, the
		// local core is used.
		ICoreManager manager = (!models.isEmpty()) ? models.iterator().next().getCoreManager() : null;
		manager = (manager != null) ? manager : ConsulCorePlugin.getDefault().getLocalCoreManager();
		// An empty command list, for example when every model had a usable cached result, sends
		// nothing and answers with the dummy result. The wrapper routes the server reply back to
		// handleEvaluationResult together with this model list.
		if (manager != null && commandList.hasCommands()) {
			EvaluationResultListenerWrapper wrapper = new EvaluationResultListenerWrapper(this, models, listener);
			manager.requestEvaluate(list, wrapper);
		}
		else if (listener != null) {
			Node result = this.getDummyResult();
			listener.setResult(result);
		}
	}

	/**
	 * The arrays are parallel: models[i] is evaluated with commands[i] and settings[i].
	 */
	private void evaluate(IPVVariantModel[] models, EvaluateCommand[] commands, EvaluateSettings[] settings, IResultListener listener) throws CoreException {
		List<IPVVariantModel> modelList = new ArrayList<>();
		EvaluateCommandList commandList = new EvaluateCommandList();
		IResultListener tmp = listener;
		// Without a caller listener a CoreResultListener is used, and its synchronise is called
		// before returning.
		if (listener == null) {
			tmp = new CoreResultListener();
		}
		for (int i = 0; i < models.length; i++) {
			IPVVariantModel model = models[i];
			EvaluateCommand command = commands[i];
			IVariantResult vr = this.getCachedResult(model, command);
			// Example: with three models where only the second has a usable cached result and is
			// not forced, only the first and third are sent; the second keeps its cached result.
			if (settings[i].getForceEvaluation() || vr == null) {
				modelList.add(model);
				commandList.addEvaluateCommand(command);
			}
		}
		// Begin and all pre events are fired before the request goes out.
		this.fireBeginEvaluationEvent(modelList);
		for (IPVVariantModel model : modelList) {
			this.firePreEvaluationEvent(model);
		}
		try {
			this.requestServerResults(modelList, commandList, tmp);
			// The end event fires right after the request is issued and reports whatever
			// getLastResult holds at that moment.
			this.fireEndEvaluationEvent(modelList);
		}
		catch (CoreException e) {
			// On failure every passed model, not only the ones sent, is marked as having no
			// result, and the exception is not rethrown. The list is copied into an ArrayList
			// because handleEvaluationResult clears it, and a list from Arrays.asList would throw
			// UnsupportedOperationException on clear.
			this.handleEvaluationResult(new ArrayList<IPVVariantModel>(Arrays.asList(models)), null, null);
		}
		if (listener == null) {
			((CoreResultListener)tmp).synchronise();
		}
	}

	/**
	 * Accepts three reply shapes, each searched to depth 2: an evaluatelist with evaluate
	 * children, a single evaluate, or an attachedevaluate whose data is in the attachment. The
	 * passed list is changed, since matched models are removed from it. A null result means
	 * failure.
	 */
	public void handleEvaluationResult(List<IPVVariantModel> models, Node result, IAttachment attachment) {
		ICoreManager manager = (!models.isEmpty()) ? models.iterator().next().getCoreManager() : null;
		manager = (manager != null) ? manager : ConsulCorePlugin.getDefault().getLocalCoreManager();
		if (result == null) {
			for (IPVVariantModel model : models) {
				synchronized (this.m_Results) {
					// A null value makes getLastResult return null, so the next evaluate finds no
					// cache.
					m_Results.put(model.getID(), null);
				}
				this.firePostEvaluationEvent(model);
			}
			this.fireEndEvaluationEvent(models);
			models.clear();
		}
		else {
			Node resultlist = NodeEx.find(result, "evaluatelist", 2);
			if (resultlist != null) {
				Collection<Node> childs = NodeEx.findAll(resultlist, "evaluate");
				Iterator<Node> idx = childs.iterator();
				while (idx.hasNext()) {
					Node eresult = idx.next();
					this.handleSingleEvaluationResult(manager, models, eresult);
				}
			}
			else {
				// An attachedevaluate reply without an attachment stores nothing and fires no
				// event.
				Node eresult = NodeEx.find(result, "evaluate", 2);
				if (eresult != null) {
					this.handleSingleEvaluationResult(manager, models, eresult);
				}
				else {
					Node aresult = NodeEx.find(result, "attachedevaluate", 2);
					if (aresult != null && attachment != null) {
						this.handleSingleEvaluationResult(manager, models, attachment);
					}
				}
			}
		}
	}

	/**
	 * The reply is matched to a model by VDM ID. A reply with no matching model is still stored
	 * but fires no post event. The model is removed from the list so it is matched at most once.
	 * The result is stored before the post event, so listeners can read it through getLastResult.
	 */
	private void handleSingleEvaluationResult(ICoreManager manager, List<IPVVariantModel> models, Node result) {
		VariantResult vr = new VariantResult(result);
		ID mid = (vr.getVdmID() != null) ? vr.getVdmID() : ID.EMPTY;
		IPVVariantModel model = null;
		for (IPVVariantModel vdm : models) {
			if (mid.equals(vdm.getID())) {
				model = vdm;
				vr.setVariantName(model.getName());
				break;
			}
		}
		this.addResult(manager, vr);
		if (model != null) {
			models.remove(model);
			this.firePostEvaluationEvent(model);
		}
	}

	/**
	 * Same steps as the node variant, but the result is read from the attachment stream.
	 */
	private void handleSingleEvaluationResult(ICoreManager manager, List<IPVVariantModel> models, IAttachment attachment) {
		VariantResult vr = null;
		try {
			vr = new VariantResult(attachment.getInputStream());
		}
		catch (IOException e) {
			Logger.log(e);
		}
		// the attachment could not be read, so there is no result to store
		if (vr == null) {
			return;
		}
		ID mid = (vr.getVdmID() != null) ? vr.getVdmID() : ID.EMPTY;
		IPVVariantModel model = null;
		for (IPVVariantModel vdm : models) {
			if (mid.equals(vdm.getID())) {
				model = vdm;
				vr.setVariantName(model.getName());
				break;
			}
		}
		this.addResult(manager, vr);
		if (model != null) {
			models.remove(model);
			this.firePostEvaluationEvent(model);
		}
	}

	/**
	 * A null model registers the listener for all models.
	 */
	public void addEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener) {
		synchronized (this.m_Listeners) {
			if (model != null) {
				getListenerListForModel(model).add(listener);
			}
			else {
				m_AllListeners.add(listener);
			}
		}
	}

	public void evaluate(IPVVariantModel model, ConfigSpace configspace, EvaluateSettings settings, IResultListener listener) throws CoreException {
		// A null settings object falls back to EvaluateSettings.DEFAULT.
		settings = (settings == null) ? EvaluateSettings.DEFAULT : settings;
		EvaluateCommand command = new EvaluateCommand(model.getID());
		command.setConcreteModels(settings.getReturnConcreteModels());
		Environment environment = configspace.createEnvironment(model);
		command.setEnvironment(environment);
		this.evaluate(new IPVVariantModel[] {model}, new EvaluateCommand[] {command}, new EvaluateSettings[] {settings}, listener);
	}

	public void evaluate(IPVVariantModel[] models, ConfigSpace configspace, EvaluateSettings settings, IResultListener listener) throws CoreException {
		// One settings object is shared by every model; each model gets its own environment from
		// the config space.
		settings = (settings == null) ? EvaluateSettings.DEFAULT : settings;
		EvaluateSettings[] settingsArray = new EvaluateSettings[models.length];
		for (int i = 0; i < settingsArray.length; i++) {
			settingsArray[i] = settings;
		}
		EvaluateCommand[] commands = new EvaluateCommand[models.length];
		for (int i = 0; i < models.length; i++) {
			IPVVariantModel model = models[i];
			EvaluateCommand command = new EvaluateCommand(model.getID());
			command.setConcreteModels(settings.getReturnConcreteModels());
			Environment environment = configspace.createEnvironment(model);
			command.setEnvironment(environment);
			commands[i] = command;
		}
		this.evaluate(models, commands, settingsArray, listener);
	}

	/**
	 * configspaces must hold at least models.length entries, or the loop throws
	 * ArrayIndexOutOfBoundsException. A null settings array becomes all defaults.
	 */
	public void evaluate(IPVVariantModel[] models, ConfigSpace[] configspaces, EvaluateSettings[] settings, IResultListener listener) throws CoreException {
		if (settings == null) {
			settings = new EvaluateSettings[models.length];
			for (int i = 0; i < settings.length; i++) {
				settings[i] = EvaluateSettings.DEFAULT;
			}
		}
		EvaluateCommand[] commands = new EvaluateCommand[models.length];
		for (int i = 0; i < models.length; i++) {
			IPVVariantModel model = models[i];
			ConfigSpace configspace = configspaces[i];
			EvaluateCommand command = new EvaluateCommand(model.getID());
			command.setConcreteModels(settings[i].getReturnConcreteModels());
			Environment environment = configspace.createEnvironment(model);
			command.setEnvironment(environment);
			commands[i] = command;
		}
		this.evaluate(models, commands, settings, listener);
	}

	public void evaluate(IPVVariantModel model, Environment environment, EvaluateSettings settings, IResultListener listener) throws CoreException {
		this.evaluate(new IPVVariantModel[] {model}, new Environment[] {environment}, new EvaluateSettings[] {settings}, listener);
	}

	/**
	 * Both arrays must be non-empty and equally long, and a settings array given must match that
	 * length; otherwise IllegalArgumentException is thrown. Each command's VDM ID is taken from
	 * its environment, not from the model.
	 */
	public void evaluate(IPVVariantModel[] models, Environment[] environments, EvaluateSettings[] settings, IResultListener listener) throws CoreException {
		if (models == null || models.length == 0 || environments == null || environments.length == 0 || models.length != environments.length)
			throw new IllegalArgumentException(Messages.EvaluationManager_0);
		if (settings != null && settings.length != models.length) {
			throw new IllegalArgumentException(Messages.EvaluationManager_1);
		}
		if (settings == null) {
			settings = new EvaluateSettings[environments.length];
			for (int i = 0; i < settings.length; i++) {
				settings[i] = EvaluateSettings.DEFAULT;
			}
		}
		EvaluateCommand[] cmds = new EvaluateCommand[environments.length];
		for (int i = 0; i < cmds.length; i++) {
			cmds[i] = new EvaluateCommand(environments[i].getVDM());
			cmds[i].setConcreteModels(settings[i].getReturnConcreteModels());
			cmds[i].setEnvironment(environments[i]);
		}
		this.evaluate(models, cmds, settings, listener);
	}

	/**
	 * Returns null for a model never evaluated or whose last evaluation failed.
	 */
	public IVariantResult getLastResult(IPVVariantModel vdm) {
		IVariantResult vr = null;
		synchronized (this.m_Results) {
			vr = this.m_Results.get(vdm.getID());
		}
		return vr;
	}

	/**
	 * The listener is always removed from the global list, even when a model is given.
	 */
	public void removeEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener) {
		synchronized (this.m_Listeners) {
			if (model != null) {
				this.getListenerListForModel(model).remove(listener);
			}
			this.m_AllListeners.remove(listener);
		}
	}

	/**
	 * Only when the reported usedCount is 1 is a result kept in scratch for this ID restored. It
	 * is then filed under the model's core, or the local core if the model has none.
	 */
	public void openModel(IPVModel model, URL url, int usedCount) {
		if (usedCount == 1) {
			synchronized (m_Scratch) {
				IVariantResult result = m_Scratch.get(model.getID());
				if (result != null) {
					ICoreManager manager = model.getCoreManager();
					manager = (manager != null) ? manager : ConsulCorePlugin.getDefault().getLocalCoreManager();
					this.addResult(manager, result);
				}
			}
		}
	}

	/**
	 * Only when the reported usedCount is 1 is a variant model's result moved from m_Results into
	 * the timed scratch map, from which openModel can restore it.
	 */
	public void closeModel(IPVModel model, int usedCount) {
		if (usedCount == 1) {
			if (model instanceof IPVVariantModel) {
				IVariantResult result = null;
				synchronized (m_Results) {
					result = m_Results.remove(model.getID());
				}
				if (result != null) {
					synchronized (m_Scratch) {
						m_Scratch.put(model.getID(), result);
					}
				}
			}
		}
	}

	/**
	 * Cached values are filled in directly; all missing names are fetched in one request and
	 * written, in order, into the slots still null. The cache is keyed by name only, whatever core
	 * is passed.
	 */
	public String[] getProperties(ICoreManager core, String[] names) throws CoreException {
		List<String> list = new ArrayList<>();
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			String value = null;
			synchronized (m_Properties) {
				if (!m_Properties.containsKey(name)) {
					list.add(name);
				}
				else {
					value = m_Properties.get(name);
				}
			}
			values[i] = value;
		}
		String[] snames = list.toArray(new String[list.size()]);
		String[] svalues = CoreSessionRequest.getProperties(core, snames);
		int j = 0;
		// Example: names [a, b, c] with b cached gives snames [a, c] and values [null, vb, null].
		// The first server value fills slot 0 and breaks with j still 0. The next loop skips slots
		// 0 and 1 and fills slot 2.
		for (int i = 0; i < svalues.length; i++) {
			String sname = snames[i];
			String svalue = svalues[i];
			while (j < values.length) {
				if (values[j] == null) {
					values[j] = svalue;
					synchronized (m_Properties) {
						m_Properties.put(sname, svalue);
						break;
					}
				}
				j++;
			}
		}
		return values;
	}

	/**
	 * Sends the properties to every connected known core and then to the local core; the values
	 * returned by the last core written are returned. With no connected core, an array of nulls is
	 * returned.
	 */
	private String[] setPropertiesToAllCores(String[] names, String[] values) throws CoreException {
		String[] result = new String[names.length];
		Collection<CoreServerDesc> descs = ConsulCorePlugin.getDefault().getKnownCores();
		for (CoreServerDesc desc : descs) {
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(desc.getURL());
			if (core != null && core.isConnected()) {
				result = setPropertiesToCore(core, names, values);
			}
		}
		ICoreManager core = ConsulCorePlugin.getDefault().getLocalCoreManager();
		if (core != null && core.isConnected()) {
			result = this.setPropertiesToCore(core, names, values);
		}
		return result;
	}

	/**
	 * For each property, the value the core returns is compared with the one sent; when they
	 * differ, the sent value is cached and this core's results are dropped. On CoreException every
	 * name is removed from the cache before the exception is rethrown.
	 */
	private String[] setPropertiesToCore(ICoreManager core, String[] names, String[] values) throws CoreException {
		try {
			String[] result = CoreSessionRequest.setProperties(core, names, values);
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				String value = values[i];
				if (!value.equals(result[i]))
					addProperty(core, name, value);
			}
			return result;
		}
		catch (CoreException e) {
			for (String name : names) {
				synchronized (m_Properties) {
					m_Properties.remove(name);
				}
			}
			throw e;
		}
	}

	/**
	 * Each result recorded for this core is removed from m_Results, so the next evaluate on those
	 * models misses the cache and is sent again.
	 */
	private void addProperty(ICoreManager core, String name, String value) {
		synchronized (this.m_Properties) {
			m_Properties.put(name, value);
		}
		synchronized (this.m_CoreVdmMap) {
			Set<ID> ids = m_CoreVdmMap.get(core);
			if (ids != null) {
				for (ID id : ids) {
					synchronized (this.m_Results) {
						m_Results.remove(id);
					}
				}
			}
		}
	}

	public String[] setProperties(ICoreManager core, String[] names, String[] values) throws CoreException {
		String[] result;
		// A null core means every connected core.
		if (core == null) {
			result = setPropertiesToAllCores(names, values);
		}
		else {
			result = setPropertiesToCore(core, names, values);
		}
		return result;
	}

	/**
	 * The answer is memoized per core, failures included: a CoreException or any answer other than
	 * exactly "true" is stored as false and not asked again.
	 */
	public synchronized boolean isEvaluationAvailable(ICoreManager core) {
		boolean res = false;
		if (m_EvaluationCores.containsKey(core)) {
			res = m_EvaluationCores.get(core);
		}
		else {
			String[] properties = null;
			try {
				properties = CoreSessionRequest.getProperties(core, new String[] {"evaluation core"});
			}
			catch (CoreException e) {
			}
			if (properties != null && properties.length == 1 && properties[0].equals("true")) {
				res = true;
			}
			m_EvaluationCores.put(core, res);
		}
		return res;
	}

	@Override
	public void interrupted(ICoreManager cman, CoreException e) {
		// The property cache is shared by all cores, so any interrupted, connecting or
		// disconnected core empties it.
		synchronized (m_Properties) {
			m_Properties.clear();
		}
	}

	@Override
	public void postConnect(ICoreManager cman) {
		return;
	}

	@Override
	public void postDisconnect(ICoreManager cman) {
		synchronized (m_Properties) {
			m_Properties.clear();
		}
	}

	@Override
	public void postRequest(ICoreManager cman, Element msg, String method) {
		return;
	}

	@Override
	public void preConnect(ICoreManager cman) {
		synchronized (m_Properties) {
			m_Properties.clear();
		}
	}

	@Override
	public void preDisconnect(ICoreManager cman) {
		return;
	}

	@Override
	public void preRequest(ICoreManager cman, Element msg, String method) {
		return;
	}

	@Override
	public int getPriority() {
		return 150;
	}

}
