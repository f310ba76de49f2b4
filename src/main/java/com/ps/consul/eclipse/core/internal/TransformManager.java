/*
 * Runs variant-model transformations on evaluation cores and reports their progress to per-model
 * listeners. Each public transform call splits its models into ones that their own core can
 * transform directly (the core supports transformation and the model has no links) and ones that
 * must first be evaluated. The evaluated ones are handed to a worker thread, which turns their
 * latest evaluation results into command lists and sends them to a core; linked models get one
 * command per link. Commands are built from a configuration space or a given environment, plus the
 * module configuration selected by the settings' configuration name. Per-model handles carry the
 * environment from the pre-transform event to the result stored by handleTransformationResult,
 * which getLastResult and the end event read; when parts of a batch go to a core separately,
 * TransformListListener merges their answers into one result.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ITransformManager;
import com.ps.consul.eclipse.core.IVDMManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.IModuleConfigurationItem;
import com.ps.consul.eclipse.core.project.ModuleConfig;
import com.ps.consul.eclipse.core.project.ModuleConfigList;
import com.ps.consul.eclipse.core.project.ModuleList;
import com.ps.consul.eclipse.core.project.PathVariableResolver;
import com.ps.consul.eclipse.core.transform.EnvironmentChecker;
import com.ps.consul.eclipse.core.transform.IModelTransformListener;
import com.ps.consul.eclipse.core.transform.IModelTransformListener2;
import com.ps.consul.eclipse.core.transform.ITransformListener;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.consul.eclipse.core.transform.TransformCommand;
import com.ps.consul.eclipse.core.transform.TransformCommandList;
import com.ps.consul.eclipse.core.transform.TransformResult;
import com.ps.consul.eclipse.core.transform.TransformResultListenerWrapper;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps two registries, each guarded by its own map's monitor: listener lists per model ID and
 * transformation handles per model ID. Core capability answers are cached separately under the
 * instance lock of isTransformationAvailable.
 */
public class TransformManager implements ITransformManager {
	
	/**
	 * Extension point read by readTransformExtension; each contributed element's "support"
	 * attribute is compared case-insensitively with "true".
	 */
	private static final String EXT_POINT_TRANSFORM_SUPPORTED = "TransformationSupport";

	
	/**
	 * Per-model record filled in two steps: the environment before the pre-transform event and the
	 * result before the post-transform event, so event listeners and getLastResult can read both.
	 */
	private class TransformationHandle {
		private Environment m_Environment = null;
		private ITransformResult m_Result = null;
		
		public void setEnvironment(Environment environment) {
			m_Environment = environment;
		}
		
		public void setResult(ITransformResult result) {
			m_Result = result;
		}
		
		public Environment getEnvironment() {
			return m_Environment;
		}
		
		public ITransformResult getResult() {
			return m_Result;
		}
	}
	
	/**
	 * Listener lists keyed by model ID. Every access goes through getListenerListForModel while
	 * holding this map's monitor, because the lists are created lazily in a plain HashMap.
	 */
	private final HashMap<ID,ListenerList<IModelTransformListener>> m_Listeners = new HashMap<ID,ListenerList<IModelTransformListener>>();
	/**
	 * Handles keyed by model ID, guarded by synchronizing on the map itself. A handle is removed
	 * only when a run ends without a result, or on dispose; otherwise its last result stays
	 * readable.
	 */
	private Map<ID,TransformationHandle> m_Handles = new HashMap<ID,TransformationHandle>();
	
	/**
	 * Null means the extension point has not been read yet; transformSupported fills it on first
	 * use and dispose resets it.
	 */
	private Boolean m_TransformSupported = null;
	private final IVDMManager m_VDMMan = ConsulCorePlugin.getDefault().getVDMManager();
	
	/**
	 * Records whether each core reported itself as a transformation core. It is filled once per
	 * core, including a false entry when the query failed.
	 */
	private final HashMap<ICoreManager, Boolean> m_TransformationCores = new HashMap<ICoreManager, Boolean>();
	
	/**
	 * Worker started after evaluation succeeds; it transforms the evaluation results away from the
	 * thread that delivered the evaluation answer.
	 */
	private class TransformThread extends Thread {
		private List<IPVVariantModel> m_Models = null;
		private List<Environment> m_Environments = null;
		private List<ConfigSpace> m_Configspaces = null;
		private List<TransformSettings> m_Settings = null;
		private IResultListener m_Listener = null;
		IEvaluationManager m_Man = null;
		
		
		public TransformThread(List<IPVVariantModel> vdms, List<Environment> environments, List<ConfigSpace> configspaces, List<TransformSettings> settings, IResultListener listener) {
			m_Man = ConsulCorePlugin.getDefault().getEvaluationManager();
			m_Models = vdms;
			m_Environments = environments;
			m_Configspaces = configspaces;
			m_Settings = settings;
			m_Listener = listener;
		}
		
		
		/**
		 * Collects each model's latest evaluation result in model order, so the results list stays
		 * parallel to the model, environment, configuration-space and settings lists passed to
		 * transformVRMOffCore.
		 */
		@Override
		public void run() {
			List<IVariantResult> results = new ArrayList<IVariantResult>();
			for (IPVVariantModel m: m_Models) {
				results.add(m_Man.getLastResult(m));
			}
			// Any failure ends the run for every model of the batch: handles are cleared with a
			// null result, which also fires the post and end events, and the exception is turned
			// into a fault node for the caller's listener.
			try {
				transformVRMOffCore(m_Models, results, m_Environments, m_Configspaces, m_Settings, m_Listener);
			} catch (Exception ce) {
				List<ID> ids = new ArrayList<ID>();
				for (IPVVariantModel model : m_Models) {
					ids.add(model.getID());
				}
				handleTransformationResult(ids, null);
				m_Listener.setFault(getFault(ce));
			}
		}
	}

	/**
	 * Receives the evaluation answer for models transformed after evaluation. On a fault it aborts
	 * the transformation; on success it starts a TransformThread with the same parallel lists.
	 */
	private class TransformEvaluateListener extends CoreResultListener {
		private List<IPVVariantModel> m_Models = null;
		private List<Environment> m_Environments = null;
		private List<ConfigSpace> m_Configspaces = null;
		private List<TransformSettings> m_Settings = null;
		private IResultListener m_Listener = null;
		
		
		public TransformEvaluateListener (List<IPVVariantModel> models, List<Environment> environments, List<ConfigSpace> configspaces, List<TransformSettings> settings, IResultListener listener) {
			m_Models = models;
			m_Environments = environments;
			m_Configspaces = configspaces;
			m_Settings = settings;
			m_Listener = listener;
		}
		
		
		/**
		 * Clears the handles of all models in the batch and forwards the fault, so listeners on
		 * these models still get their post and end events even though no transformation ran.
		 */
		@Override
		public void setFaultNoSig(Node fault) {
			super.setFaultNoSig(fault);
			List<ID> ids = new ArrayList<ID>();
			for (IPVVariantModel model : m_Models) {
				ids.add(model.getID());
			}
			handleTransformationResult(ids, null);
			m_Listener.setFault(fault);
		}
		

		@Override
		public void setFault(Node fault) {
			setFaultNoSig(fault);
		}
		
		/**
		 * The result is stored without signalling first; only when no fault has been recorded does
		 * sendSignal start the transformation.
		 */
		@Override
		public void setResult(Node result) {
			setResultNoSig(result);
			if (!hasFault()) {
				sendSignal();
			}
		}
		
		/**
		 * Instead of waking waiters, hands the stored lists to a new worker thread. The evaluation
		 * result node itself is not passed on, because the worker reads each model's last result
		 * from the evaluation manager.
		 */
		@Override
		protected void sendSignal() {
			TransformThread tt = new TransformThread(m_Models, m_Environments, m_Configspaces, m_Settings, m_Listener);
			ThreadContext.newSubThread(tt);
			tt.start();
		}
	}

	/**
	 * Merges the answers of several separately sent parts into one result document with
	 * cmd="transform" and a transformlist for the outer listener. It expects m_Count parts; each
	 * successful part counts down once, and at zero the merged document is delivered. Example:
	 * with a count of 2, a first part holding one transform with result="success" and a second
	 * holding a transformlist of two transforms, one with result="failure", yield a list of three
	 * transforms marked "failure".
	 */
	private static class TransformListListener extends CoreResultListener {
		private int m_Count = 0;
		private IResultListener m_Listener = null;
		private Node m_ResultNode = null;
		private Node m_TransformList = null;
		private boolean m_Successful = true;
		
		
		/**
		 * count must equal the number of parts that will report to this listener; the result
		 * skeleton is built once here and filled in by appendTransformResult.
		 */
		public TransformListListener(IResultListener listener, int count) {
			Document doc = Modeling.createDocument();
			m_Listener = listener;
			m_Count = count;
			m_ResultNode = doc.createElement("result");
			NodeEx.setAttribute(m_ResultNode, "cmd", "transform");
			m_TransformList = doc.createElement("transformlist");
			m_ResultNode.appendChild(m_TransformList);
			doc.appendChild(m_ResultNode);
		}
		
		
		/**
		 * Reports no result even after a part has arrived, since one part is not the whole answer;
		 * the merged result goes to the outer listener instead.
		 */
		@Override
		public boolean hasResult() {
			return false;
		}
		
		@Override
		protected void sendSignal() {
			// A fault is handed on only if the outer listener has none yet, and it does not count
			// down the remaining parts.
			if (getFault() != null) {
				if (m_Listener.getFault() == null) {
					m_Listener.setFault(getFault());
				}
			} else {
				// A part may answer with a single transform element or with a transformlist of
				// them; from a list, only children named "transform" are copied.
				Node result = getSuccess();
				Node transform = NodeEx.find(result, "transform");
				Node list = NodeEx.find(result, "transformlist");
				if (transform != null) {
					appendTransformResult(transform);
				} else if (list != null) {
					NodeList transforms = list.getChildNodes();
					for (int i=0; i<transforms.getLength(); i++) {
						transform = transforms.item(i);
						if (transform != null && transform.getNodeName().equals("transform")) {
							appendTransformResult(transform);
						}
					}
				}
				m_Count--;
				// Clears the stored success so the next part is read on its own rather than merged
				// again.
				setSuccessNoSig(null);
			}
			// After the last part, the overall outcome is written on the list and the merged
			// result is delivered before this listener's own waiters are signalled.
			if (m_Count == 0 ) {
				NodeEx.setAttribute(m_TransformList, "result", m_Successful ? "success" : "failure");
				m_Listener.setSuccess(m_ResultNode);
				super.sendSignal();
			}
		}


		/**
		 * Imports the node into the merged document and marks the whole list failed if this
		 * transform's result attribute is missing or anything other than "success".
		 */
		private void appendTransformResult(Node transform) {
			String success = NodeEx.getAttribute(transform, "result");
			m_Successful = m_Successful && (success != null && success.equals("success"));
			m_TransformList.appendChild(m_TransformList.getOwnerDocument().importNode(transform, true));
		}
	}

	
	/**
	 * Reads and encapsulates the exception
	 * @param e The exception to read.
	 * 
	 * @return The fault node.
	 */
	private Node getFault(Exception e) {
		// Non-core exceptions get the generic unknown-error code and their own message; a
		// CoreException supplies both from its status. The node built is a fault element with a
		// code attribute and a desc child holding the message.
		String code = Integer.toString(ICoreErrorTypes.UNKNOWN_ERROR);
		String message = e.getMessage();
		if (e instanceof CoreException) {
			code = Integer.toString(((CoreException)e).getStatus().getCode());
			message = ((CoreException)e).getStatus().getMessage();
		}
		Document doc = Modeling.createDocument();
		Node result = doc.createElement("fault");
		doc.appendChild(result);
		NodeEx.setAttribute(result, "code", code);
		Node msg = doc.createElement("desc");
		result.appendChild(msg);
		NodeEx.setContent(msg, message);
		return result;
	}
	
	
	/**
	 * Calls ModuleList.get() once when the manager is created; a CoreException there is logged,
	 * and construction still succeeds.
	 */
	public TransformManager() {
		try {
			ModuleList.get();
		} catch (CoreException ce) {
			Logger.log(ce);
		}
	}
	
	
	/**
	 * Reads the extension point only while the cached flag is null; later calls reuse the stored
	 * value until dispose clears it.
	 */
	private void readTransformExtension() {
		if (m_TransformSupported == null) {
			m_TransformSupported = Boolean.TRUE;
			IConfigurationElement[] cs = ExtensionProvider.getElements(ConsulCorePlugin.getDefault(), EXT_POINT_TRANSFORM_SUPPORTED);
			for (int i=0; i<cs.length; i++) {
				String support = cs[i].getAttribute("support");
				boolean supp = "true".equalsIgnoreCase(support);
				m_TransformSupported = Boolean.TRUE.equals(m_TransformSupported) || supp;
			}
		}
	}

	
	/**
	 * Cleans up used resources.
	 */
	public void dispose() {
		// Resetting the flag makes the next transformSupported call read the extension point
		// again.
		m_TransformSupported = null;
		m_Handles.clear();
		m_Handles = null;
	}
	
	
	public boolean transformSupported() {
		readTransformExtension();
		return m_TransformSupported;
	}
	
	
	/**
	 * Fills the cleanup, create, recover, save-input and ignore-errors entries of a transform
	 * property map. Each directory action becomes "ask" when both it and its confirmation flag are
	 * set, "true" when only the action is set, and "false" otherwise; for example, clear=true with
	 * confirm=false gives cleanup="true". The save-input path comes from the configuration space
	 * and is resolved, so a null cs leaves it out.
	 */
	private void addProperties(Map<String,String> properties, ModuleConfig mc, PathVariableResolver resolver, ConfigSpace cs) {
		boolean[] flags = getConfigFlags(mc, cs);
		String cleanup = flags[0] ? (flags[1] ? "ask" : "true") : "false";
		String create = flags[2] ? (flags[3] ? "ask" : "true") : "false";
		// Autoboxed from a primitive, so it is never null and the recover entry is always written.
		Boolean recover = flags[4];
		// Without a module config, ignore_transmod_errors is written as "false".
		Boolean ignoreerrors = mc != null ? mc.getIgnoreErrors() : Boolean.FALSE;
		
		String saveinput = (cs != null) ? cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_SAVE_TRANSFORM_INPUT) : null;
		saveinput = (saveinput == null) ? null : resolver.resolve(saveinput);

		properties.put("cleanup", cleanup);
		properties.put("create", create);
		if (recover != null) {
			properties.put("recover", recover.toString());
		}
		if (saveinput != null) {
			properties.put("save_transform_input", saveinput);
		}
		if (ignoreerrors != null) {
			properties.put("ignore_transmod_errors", ignoreerrors.toString());
		}
	}
	
	/**
	 * Returns five flags in a fixed order: clear directory, confirm clear, create directory,
	 * confirm create, recover time stamps. A module config that overrides the global setting
	 * supplies all five; otherwise each comes from the configuration space, and with no
	 * configuration space all five are false.
	 */
	private boolean[] getConfigFlags(ModuleConfig config, ConfigSpace cs) {
		boolean[] result = new boolean[5];
		if (config != null && config.overrideGlobal()) {
			result[0] = config.getClearDirectory();
			result[1] = config.getConfirmClearDirectory();
			result[2] = config.getCreateDirectory();
			result[3] = config.getConfirmCreateDirectory();
			result[4] = config.getRecoverTimeStamps();
		} else {
			result[0] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CLEARDIR, cs);
			result[1] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CONFCLEARDIR, cs);
			result[2] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CREATEDIR, cs);
			result[3] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CONFCREATEDIR, cs);
			result[4] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_RECOVER_TIME_STAMPS, cs);
		}
		return result;
	}

	
	/**
	 * Only the exact, case-sensitive string "true" counts; a missing property or a null
	 * configuration space yields false.
	 */
	private boolean getConfigSpaceFlag(String flag, ConfigSpace cs) {
		String value = cs != null ? cs.getProperty(flag) : "";
		return "true".equals(value);
	}


	/**
	 * Looks up the item for the configuration name and falls back to the item named "Default".
	 * Returns null when there is no list or when the item found is not a ModuleConfig.
	 */
	private ModuleConfig getConfig(String configName, IModuleConfigurationItem list) {
		ModuleConfig result = null;
		if (list != null) {
			IModuleConfigurationItem item = list.getItem(configName);
			if (item == null) {
				item = list.getItem("Default");
			}
			if (item instanceof ModuleConfig) {
				result = (ModuleConfig)item;
			}
		}
		return result;
	}

	
	/**
	 * Builds the transform environment from the variant model, or from the result model without
	 * models when one is given. The transformation name is stored before the resolver is built
	 * from the environment. The module config chosen by that name is attached only when found, so
	 * callers otherwise read null from getModuleConfig.
	 */
	private Environment getEnvironment(ConfigSpace cs, IPVVariantModel vdm, VariantResultModel vrm, TransformSettings settings) {
		Environment environment = null;
		if (vrm == null) {
			environment = cs.createEnvironment(vdm);
		} else {
			environment = cs.createEnvironmentWithoutModels(vrm);
		}
		environment.addProperty(Environment.PROPERTY_TRANSFORMATION, settings.getConfigurationName());
		PathVariableResolver resolver = new PathVariableResolver(environment);
		ModuleConfig config = getConfig(settings.getConfigurationName(), getModuleConfiguration(resolver, cs));
		if (config != null) {
			environment.setModuleConfig(config);
		}
		return environment;	
	}
		
	/**
	 * Loads the module configuration list for a configuration space. A remote space carries it as
	 * a string in its entry, and an empty string gives null. A local space names a file through a
	 * property resolved with the resolver: an unreadable file is logged and gives null, a missing
	 * property gives null, and an empty or unresolved path gives an empty list.
	 */
	public IModuleConfigurationItem getModuleConfiguration(PathVariableResolver resolver, ConfigSpace cs) {
		IModuleConfigurationItem result = null;
		if  (cs.isRemote()) {
			String moduleconfig = cs.getConfigSpaceEntry().getModuleConfig();
			if (moduleconfig.length() > 0) {
				Node mc = ModuleConfigList.fromString(moduleconfig);
				 result = ModuleConfigList.load(mc);
			}
		} else {
			String vmodule = cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM);
			if (vmodule != null) {
				String module = resolver.resolve(vmodule);
				if (module != null && module.length() > 0) {
					try {
						Node moduleconfig = ModuleConfigList.fromFile(new File(module));
				 		result = ModuleConfigList.load(moduleconfig);
					} catch (IOException e) {
						Logger.log(e);
					}
				} else { // the vmodule cannot be resolved so the resolved path is probably wrong so we provide an empty module config
					result = new ModuleConfigList();
				}
			}
		}
		return result;
	}

	/**
	 * Takes an evaluation core and checks if it is a transformation core 
	 * @param core The evaluation core.
	 * 
	 * @return true if it is a transformation core.
	 */
	public synchronized boolean isTransformationAvailable(ICoreManager core) {
		// Synchronized because the cache is a plain HashMap. The first call for a core asks it for
		// its "transformation core" property, and only a single value equal to "true" counts. The
		// answer, including false after a failed request, is kept for the life of the manager.
		boolean res = false;
		if (m_TransformationCores.containsKey(core)) {
			res = m_TransformationCores.get(core);
		} else {
			String[] properties = null;
			try {
				properties = CoreSessionRequest.getProperties(core,new String[]{"transformation core"});
			} catch (CoreException e) {
				// Ignored; the core is then treated as having no transformation support.
			}
			if (properties != null && properties.length == 1 && properties[0].equals("true")) {
				res = true;
			}
			m_TransformationCores.put(core, res);
		}
		return res;
	}

	
	/**
	 * Builds a resolver from the configuration space and the variant model's name (null when no
	 * model is given) and delegates to the resolver-based overload.
	 */
	public IModuleConfigurationItem getModuleConfiguration(IPVVariantModel vdm, ConfigSpace configSpace) {
		PathVariableResolver resolver = new PathVariableResolver(configSpace, vdm != null ? vdm.getName() : null);
		IModuleConfigurationItem configuration =  getModuleConfiguration(resolver, configSpace);
		return configuration;
	}

	
	/**
	 * Builds one command from a ready environment. An empty properties map means the caller has
	 * none yet: the settings' properties are used, and when the settings carry no configuration
	 * properties, addProperties fills them from the environment's module config with no
	 * configuration space, so only an overriding module config can set the directory flags. The
	 * command is keyed by the result model's ID when there is one, else by the variant model's ID.
	 */
	private TransformCommand getCommand(IPVVariantModel vdm, VariantResultModel vrm, List<ID> entryPoints, 
										List<ID> exitPoints, Environment environment, TransformSettings settings,
										Map<String,String> properties) throws CoreException {
		// Set here as well because environments handed in by callers reach this overload without
		// passing through getEnvironment.
		environment.addProperty(Environment.PROPERTY_TRANSFORMATION, settings.getConfigurationName());
		PathVariableResolver resolver = new PathVariableResolver(environment);
		if (properties.isEmpty()) {
			properties = settings.getTransformProperties();
			if (!settings.hasConfigurationProperties()) {
				addProperties(properties, environment.getModuleConfig(), resolver, null);
			}
		}
		TransformCommand command = new TransformCommand(vrm != null ? vrm.getID() : vdm.getID());
		command.setForceTransform(settings.getForceTransfrom());
		command.setProperties(properties);
		command.setEnvironment(environment);
		command.setResultModel(vrm);
		command.setEntryPoints(entryPoints);
		command.setExitPoints(exitPoints);
		return command;
	}
	
	
	/**
	 * Builds a command from a configuration space. Returns null when no module config is found for
	 * the settings' configuration name, and callers drop such models from the batch. Properties
	 * are filled with the configuration space here, so its flags apply when the module config does
	 * not override them.
	 */
	private TransformCommand getCommand(IPVVariantModel vdm, VariantResultModel vrm, List<ID> entryPoints, 
			List<ID> exitPoints, ConfigSpace cs, TransformSettings settings) throws CoreException {
		Environment environment = getEnvironment(cs, vdm, vrm, settings);
		TransformCommand cmd = null;
		ModuleConfig config = environment.getModuleConfig();
		if (config != null) {
			Map<String, String> properties = settings.getTransformProperties();
			if (!settings.hasConfigurationProperties()) {
				PathVariableResolver resolver = new PathVariableResolver(environment);
				addProperties(properties, config, resolver, cs);
			}
			cmd = getCommand(vdm, vrm, entryPoints, exitPoints, environment, settings, properties);
		}
		return cmd;
	}


	/**
	 * Determines if the variant model own transformation capabilities or not.
	 * @param vdm the variant model to check.
	 * @return true if local transformation capabilities exist, false otherwise.
	 * @throws CoreException If something is wrong with the core.
	 */
	private boolean isLocalTransformation(IPVVariantModel vdm) throws CoreException {
		// Only a model whose own core supports transformation and which has no links in the VDM
		// manager is sent to its core directly.
		boolean result = false;
		ICoreManager core = vdm.getCoreManager();
		if (core != null && isTransformationAvailable(core)) {
			result = !m_VDMMan.hasLinks(vdm);
		}
		return result;
	}
	
	
	/**
	 * Transforms the given variant models, the core models directly on the core,
	 * the others after evaluation.
	 * @param coreModels models transformed on their core
	 * @param evalModels models transformed after evaluation
	 * @param listener the result listener, may be null to wait synchronously
	 * @throws CoreException
	 */
	private void transformVDM(List<IPVVariantModel> coreModels,  List<IPVVariantModel> evalModels,
							  List<Environment> coreEnvironments, List<Environment> evalEnvironments,
							  List<ConfigSpace> coreSpaces, 	  List<ConfigSpace> evalSpaces,
							  List<TransformSettings> coreSettings, 		  List<TransformSettings> evalSettings,
							  IResultListener listener) throws CoreException {
		// With no listener, an internal CoreResultListener is used and the call waits on it at the
		// end, which makes the transformation synchronous.
		IResultListener tmp = listener;
		if (listener == null) {
			tmp = new CoreResultListener();
		}
		IResultListener listlistener = tmp;
		
		// The two groups report separately, so their answers are merged by a TransformListListener
		// expecting exactly two parts; with only one group, that group reports straight to the
		// caller's listener.
		if (!coreModels.isEmpty() && !evalModels.isEmpty()) {
			listlistener = new TransformListListener(tmp, 2);
		}
		if (!coreModels.isEmpty()) {
			transformVDMOnCore(coreModels, coreEnvironments, coreSpaces, coreSettings, listlistener);
		}
		if (!evalModels.isEmpty()) {
			transformVDMOffCore(evalModels, evalEnvironments, evalSpaces, evalSettings, listlistener);
		}
		if (listener == null) {
			((CoreResultListener)tmp).synchronise();
		}
	}
			
			
	/**
	 * Transforms models whose core supports transformation. All commands go in one request to the
	 * core of the first model. Models without a command (no module config) are left out, and found
	 * and commands are filled together so they stay index-aligned for the private transform
	 * method.
	 */
	private void  transformVDMOnCore(List<IPVVariantModel> models, List<Environment> environments, 
											List<ConfigSpace> configspaces, List<TransformSettings> settings, 
											IResultListener listener) throws CoreException {
		List<ID> ids = new ArrayList<ID>();
		for (IPVVariantModel model : models) {
			ids.add(model.getID());
		}
		// If an earlier part already failed, these models' handles are cleared instead, which
		// fires their post and end events with no result.
		if (!listener.hasFault()) {
			ICoreManager core = models.iterator().next().getCoreManager();
			List<IPVVariantModel> found = new ArrayList<IPVVariantModel>();
			List<TransformCommand> commands = new ArrayList<TransformCommand>();
			Iterator<IPVVariantModel> mdx = models.iterator();
			// environments is null for the configuration-space entry points and configspaces is
			// null for the environment ones, so only one of these two iterators is used.
			Iterator<Environment> edx = environments != null ? environments.iterator() : null;
			Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
			Iterator<TransformSettings> sdx = settings.iterator();
			while (mdx.hasNext()) {
				IPVVariantModel model = mdx.next();
				TransformCommand cmd = null;
				if (environments == null) {
					cmd = getCommand(model, null, null, null, cdx.next(), sdx.next());
				} else {
					cmd = getCommand(model, null, null, null, edx.next(), sdx.next(), new HashMap<String,String>());
				}
				if (cmd != null) {
					found.add(model);
					commands.add(cmd);
				}
			}
			transform(found.toArray(new IPVVariantModel[found.size()]), core, commands.toArray(new TransformCommand[commands.size()]), listener);
		} else {
			handleTransformationResult(ids, null);
		}
	}		
	
	
	/**
	 * Starts the evaluate-then-transform path. Transform environments are prepared, and the begin
	 * and pre-transform events fire for every model before evaluation is requested, so listeners
	 * see the environment early; the commands themselves are built later by the TransformThread.
	 */
	private void transformVDMOffCore(List<IPVVariantModel> models, List<Environment> environments, 
									 List<ConfigSpace> configspaces, List<TransformSettings> settings,
									 IResultListener listener) throws CoreException {
		List<ID> ids = new ArrayList<ID>();
		List<Environment> tmp = null;
		if (environments == null) {
			tmp = getTransformEnvironments(models, configspaces, settings);
		} else {
			tmp = getTransformEnvironments(environments, settings);
		}
		for (IPVVariantModel model : models) {
			ids.add(model.getID());
		}
		fireBeginTransformEvent(ids);
		// ids and tmp are both in model order, so the handle of model i receives environment i.
		Iterator<ID> idx =  ids.iterator();
		Iterator<Environment> edx = tmp.iterator();
		while (idx.hasNext()) {
			ID id = idx.next();
			Environment environment = edx.next();
			TransformationHandle handle = getTransformHandle(id);
			handle.setEnvironment(environment);
			firePreTransformationEvent(id, handle);
		}		
		if (!listener.hasFault()) {
			// The evaluate listener gets the lists as passed in; environments is replaced only
			// afterwards. In the configuration-space case the listener therefore keeps null, and
			// the worker later builds commands from the configuration spaces.
			TransformEvaluateListener elistener = new TransformEvaluateListener(models, environments, configspaces, settings, listener);
			IEvaluationManager manager = ConsulCorePlugin.getDefault().getEvaluationManager();
			// Without caller environments, each model's evaluation environment comes from the VDM
			// manager.
			environments = environments == null ? getEvaluateEnvironments(models) : environments;
			EvaluateSettings[] esettings = getEvaluateSettings(models.size());
			try {
				manager.evaluate(models.toArray(new IPVVariantModel[models.size()]), environments.toArray(new Environment[environments.size()]), esettings, (IResultListener)elistener);
			} catch (CoreException e) {
				handleTransformationResult(ids, null);
				listener.setFault(getFault(e));
			}
		} else {
			handleTransformationResult(ids, null);
		}
	}
	
	
	/**
	 * Builds one environment per model from its configuration space and settings; the three lists
	 * must have equal length and matching order.
	 */
	private List<Environment> getTransformEnvironments(List<IPVVariantModel> models, List<ConfigSpace> configspaces, List<TransformSettings> settings) {
		List<Environment> tmp = new ArrayList<Environment>();
		Iterator<IPVVariantModel> mdx = models.iterator();
		Iterator<ConfigSpace> cdx = configspaces.iterator();
		Iterator<TransformSettings> sdx = settings.iterator();
		while (mdx.hasNext()) {
			IPVVariantModel model = mdx.next();
			TransformSettings setting = sdx.next();
			ConfigSpace cs = cdx.next();
			Environment env = getEnvironment(cs, model, null, setting);
			tmp.add(env);
		}
		return tmp;
	}

	
	/**
	 * Tags each given environment with its settings' configuration name and returns the same
	 * environment objects in a new list.
	 */
	private List<Environment> getTransformEnvironments(List<Environment> environments, List<TransformSettings> settings) {
		List<Environment> tmp = new ArrayList<Environment>();
		Iterator<Environment> edx = environments.iterator();
		Iterator<TransformSettings> sdx = settings.iterator();
		while (edx.hasNext()) {
			TransformSettings setting = sdx.next();
			Environment env = edx.next();
			env.addProperty(Environment.PROPERTY_TRANSFORMATION, setting.getConfigurationName());
			tmp.add(env);
		}
		return tmp;
	}
	

	private List<Environment> getEvaluateEnvironments(List<IPVVariantModel> models) throws CoreException {
		List<Environment> environments = new ArrayList<Environment>();
		Iterator<IPVVariantModel> idx = models.iterator();
		while (idx.hasNext()) {
			environments.add(m_VDMMan.getEnvironment( idx.next()));
		}
		return environments;
	}
	
	
	/**
	 * Every model is evaluated with EvaluateSettings.NOFORCE_CONCRETE.
	 */
	private EvaluateSettings[] getEvaluateSettings(int size) throws CoreException {
		EvaluateSettings[] result = new EvaluateSettings[size];
		for (int i=0; i<result.length; i++) {
			result[i] = EvaluateSettings.NOFORCE_CONCRETE;
		}
		return result;
	}

	
	/**
	 * Splits evaluation results into linked and unlinked models while walking the parallel lists
	 * together. Linked models keep their variant model because their command lists are built per
	 * link, while unlinked ones need only the result model. For example, 2 linked and 3 unlinked
	 * models give three request parts: one per linked model and one for all unlinked models.
	 */
	private void  transformVRMOffCore(List<IPVVariantModel> models, List<IVariantResult> results,
			  						  List<Environment> environments, List<ConfigSpace> configspaces, List<TransformSettings> settings,
			  						  IResultListener listener) throws CoreException {
		List<IPVVariantModel> modelsWithLink = new ArrayList<IPVVariantModel>();
		List<VariantResultModel> resultsWithLink = new ArrayList<VariantResultModel>();
		// The environment lists exist only when environments were given; otherwise configuration
		// spaces are collected instead.
		List<Environment> environmentsWithLink = environments == null ? null : new ArrayList<Environment>();
		List<ConfigSpace> configspacesWithLink = new ArrayList<ConfigSpace>();
		List<TransformSettings> settingsWithLink = new ArrayList<TransformSettings>();

		List<VariantResultModel> resultsNoLink = new ArrayList<VariantResultModel>();
		List<Environment> environmentsNoLink = environments == null ? null : new ArrayList<Environment>();
		List<ConfigSpace> configspacesNoLink = new ArrayList<ConfigSpace>();
		List<TransformSettings> settingsNoLink = new ArrayList<TransformSettings>();
		
		

		ICoreManager core = null;
		Iterator<IPVVariantModel> mdx = models.iterator();
		Iterator<IVariantResult> rdx = results.iterator();
		Iterator<Environment> edx = environments != null ? environments.iterator() : null;
		Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
		Iterator<TransformSettings> sdx = settings.iterator();
		int i=0;
		while (rdx.hasNext()) {
			IPVVariantModel model = mdx.next();
			if (m_VDMMan.hasLinks(model)) {
				modelsWithLink.add(model);
				resultsWithLink.add(rdx.next().getResultModel());
				if (environments == null) {
					configspacesWithLink.add(cdx.next());
				} else {
					environmentsWithLink.add(edx.next());
				}
				settingsWithLink.add(sdx.next());
			} else {
				// The core is taken from the first unlinked model, or is the local core when that
				// model's core cannot transform.
				if (core == null) {
					core = getTransformCore(model);
				}
				resultsNoLink.add(rdx.next().getResultModel());
				if (environments == null) {
					configspacesNoLink.add(cdx.next());
				} else {
					environmentsNoLink.add(edx.next());
				}
				settingsNoLink.add(sdx.next());
			}
			i++;
		}
		IResultListener listlistener = listener;
		// The core is set only when at least one unlinked model exists, so parts are merged only
		// when both linked and unlinked models are present; each linked model is one part.
		if (!modelsWithLink.isEmpty() && core != null) {
			listlistener = new TransformListListener(listener, modelsWithLink.size() + 1);
		}
		if (!modelsWithLink.isEmpty()) {
			transformVRMWithLinksOffCore(modelsWithLink, resultsWithLink, environmentsWithLink, configspacesWithLink, settingsWithLink, listlistener);
		}
		if (core != null) {
			transformVRMNoLinksOffCore(core, resultsNoLink, environmentsNoLink, configspacesNoLink, settingsNoLink, listlistener);
		}
		
	}
	
	
	/**
	 * Sends one request per linked model, each holding the command list from
	 * getCommandListForLinkedVDM, to the transform core of the first model. The end event fires
	 * once all requests have been issued.
	 */
	private void transformVRMWithLinksOffCore(List<IPVVariantModel> models, List<VariantResultModel> results, 
											  List<Environment> environments, List<ConfigSpace> configspaces, List<TransformSettings> settings,
											  IResultListener listener) throws CoreException {

		List<ID> ids = new ArrayList<ID>();
		for (IPVVariantModel model : models) {
			ids.add(model.getID());
		}
		if (!listener.hasFault()) {
			Iterator<IPVVariantModel> mdx = models.iterator();
			Iterator<VariantResultModel> rdx = results.iterator();
			Iterator<Environment> edx = environments != null ? environments.iterator() : null;
			Iterator<ConfigSpace> cdx = configspaces.iterator();
			Iterator<TransformSettings> sdx = settings.iterator();
			ICoreManager core = getTransformCore(models.iterator().next());
			while (mdx.hasNext()) {
				// When environments are given the configuration space is not read, and the other
				// way round.
				TransformCommandList list = getCommandListForLinkedVDM(mdx.next(), rdx.next(), edx != null ? edx.next() : null, edx != null ? null : cdx.next(), sdx.next());
				try {
					requestServerResults(core, list, listener);
				} catch (CoreException e) {
					handleTransformationResult(ids, null);
					throw e;				
				}
			}
			fireEndTransformEvent(ids);
		} else {
			handleTransformationResult(ids, null);
		}
	}
	
	
	/**
	 * Prefers the configuration space registered for the variant model named by the link's
	 * ps:vdmid property; otherwise derives it from the link's parent element. Returns null when
	 * neither yields one.
	 */
	private ConfigSpace getConfigSpace(IPVElement link) throws CoreException {
		ConfigSpace result = null;
		ID id = getVariantModelID(link);
		if (id != null) {
			result = m_VDMMan.getConfigSpace(id);
		}
		if (result == null) {
			IPVElement parent = link.getModelContainer().getElementWithID(link.getParentID());
			if (parent != null) {
				result = ModelLogic.getConfigSpaceForCSLink(parent);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns null when the link has no ps:vdmid property.
	 */
	private ID getVariantModelID(IPVElement link) {
		String id = ModelLogic.getPropertyValue(link, "ps:vdmid");
		ID result = null;
		if (id != null) {
			result = new ID(id);
		}
		return result;
	}
	
	
	/**
	 * Walks from the link up through parentLinks, prepending the variant name and a separator at
	 * each step, and then the top-level name. Example: for link B whose parent is A, where A has
	 * no parent, and top-level name Main, the steps give B, /B, A/B, /A/B and finally Main/A/B,
	 * using the platform separator.
	 */
	private String calculateVariantsPath(String topLevelName, IPVElement link, Map<IPVElement, IPVElement> parentLinks) {
		StringBuffer result = new StringBuffer();
		while (link != null) {
			result.insert(0, getVariantName(link));
			link = parentLinks.get(link);
			result.insert(0, File.separatorChar);
		}
		result.insert(0, topLevelName);
		return result.toString();
	}
	
	/**
	 * Uses the name of the variant model referenced by the link when it is known and not empty,
	 * else the link element's own name.
	 */
	private String getVariantName(IPVElement link) {
		ID vdmID = getVariantModelID(link);
		String result =  null;
		if (vdmID != null) {
			IVariantModelEnvironment env = m_VDMMan.getVariantEnvironment(vdmID);
			if (env != null) {
				IPVVariantModel vdm = env.getVariantModel();
				if (vdm != null) {
					result = vdm.getName();
				}
			}
		}
		if (result == null || result.length() == 0) {
			result = link.getName();
		}
		return result;
	}
	
	
	/**
	 * Keeps, in their original order, only the entry IDs that occur in the result model.
	 */
	private List<ID> shrinkEntryPoints(List<ID> allEntries, VariantResultModel vrm) {
		List<ID> result = new ArrayList<ID>();
		for (ID id : allEntries) {
			if (vrm.containsElement(id)) {
				result.add(id);
			}
		}
		return result;
	}
	
	/**
	 * Builds the command list for one linked variant model. The list carries the result model
	 * once, and each command has its own result model cleared. The first command covers the
	 * top-level model, bounded by the exit points where linked parts start. Then each link whose
	 * entry points occur in the result model gets a command with the link's configuration space
	 * and with the variant name and path set in its environment. Links without a module config or
	 * matching entry points produce no command.
	 */
	private TransformCommandList getCommandListForLinkedVDM(IPVVariantModel vdm, 
															VariantResultModel vrm, 
															Environment environment,
															ConfigSpace configSpace, 
															TransformSettings settings) throws CoreException {
		TransformCommandList result = new TransformCommandList();
		IVariantModelEnvironment env = m_VDMMan.getVariantEnvironment(vdm);
		// The first family model is the root for computing exit points; it is null when the
		// environment has no family models.
		IPVModel familyRootModel = (env.getFamilyModels() == null || env.getFamilyModels().isEmpty()) ? null : env.getFamilyModels().iterator().next();
		Map<IPVElement, IPVElement> links = env.determineAllLinks();
		List<ID> entryPoints = null;
		List<ID> exitPoints = VDMLoader.getInlineLeaveIDs(null, familyRootModel, links);
		result.setResultModel(vrm);
		TransformCommand cmd = null;
		if (environment == null) {
			cmd = getCommand(vdm, vrm, entryPoints, exitPoints, configSpace, settings);
		} else {
			cmd = getCommand(vdm, vrm, entryPoints, exitPoints, environment, settings, new HashMap<String, String>());
		}
		if (cmd != null) {
			cmd.setResultModel(null);
			result.addTransformCommand(cmd);
		}
		for (IPVElement link : links.keySet()) {
			entryPoints = VDMLoader.getInlineRootIDs(link);
			exitPoints = VDMLoader.getInlineLeaveIDs(link, familyRootModel, links);
			entryPoints = shrinkEntryPoints(entryPoints, vrm);
			if (!entryPoints.isEmpty()) {
				cmd = getCommand(vdm, vrm, entryPoints, exitPoints, getConfigSpace(link), settings);
				if (cmd != null) {
					cmd.setResultModel(null);
					Environment en = cmd.getEnvironment();
					en.addProperty(Environment.PROPERTY_VARIANT, getVariantName(link));
					en.addProperty(Environment.PROPERTY_VARIANTS_PATH, calculateVariantsPath(vdm.getName(), link, links));
					result.addTransformCommand(cmd);
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Transforms all unlinked result models in one request. The core is resolved again, so a core
	 * without transformation support is replaced by the local core; results without a module
	 * config are skipped.
	 */
	private void  transformVRMNoLinksOffCore(ICoreManager core, List<VariantResultModel> results, 
											 List<Environment> environments, List<ConfigSpace> configspaces, List<TransformSettings> settings,
											 IResultListener listener) throws CoreException {
		List<ID> ids = new ArrayList<ID>();
		for (VariantResultModel result : results) {
			ids.add(result.getID());
		}
		if (!listener.hasFault()) {
			core = getTransformCore(core);
			List<TransformCommand> commands = new ArrayList<TransformCommand>();
			Iterator<VariantResultModel> rdx = results.iterator();
			Iterator<Environment> edx = environments != null ? environments.iterator() : null;
			Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
			Iterator<TransformSettings> sdx = settings.iterator();
			while (rdx.hasNext()) {
				TransformCommand cmd = null;
				if (edx == null) {
					cmd = getCommand(null, rdx.next(), null, null, cdx.next(), sdx.next());
				} else {
					cmd = getCommand(null, rdx.next(), null, null, edx.next(), sdx.next(), new HashMap<String, String>());
				}
				if (cmd != null) {
					commands.add(cmd);
				}
			}
			try {
				requestServerResults(core, new TransformCommandList(commands.toArray(new TransformCommand[commands.size()])), listener);
				// Fired right after the request call returns.
				fireEndTransformEvent(ids);
			} catch (CoreException e) {
				handleTransformationResult(ids, null);
				throw e;				
			}
		} else {
			handleTransformationResult(ids, null);
		}
	}
	
	
	/**
	 * Wraps the single arguments into one-element arrays for the array overload.
	 */
	public void transform (IPVVariantModel model, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(new IPVVariantModel[] {model}, new ConfigSpace[]{configspace}, new TransformSettings[]{settings}, listener);
	}
	
	
	/**
	 * Uses the same configuration space and settings for every model.
	 */
	public void transform(IPVVariantModel[] models, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(models, getConfigSpaceArray(configspace, models.length), getSettingsArray(settings, models.length), listener);
	}
		
	
	/**
	 * Arrays are read by index, so models, configspaces and settings must be parallel and of equal
	 * length. Each model goes to the direct-core group or the evaluate-first group, and its
	 * configuration space and settings go with it.
	 */
	public void transform(IPVVariantModel[] models, ConfigSpace[] configspaces, TransformSettings[] settings, IResultListener listener) throws CoreException {
		List<IPVVariantModel> coreModels = new ArrayList<IPVVariantModel>();
		List<IPVVariantModel> evalModels = new ArrayList<IPVVariantModel>();
		
		List<ConfigSpace> coreSpaces = new ArrayList<ConfigSpace>();
		List<ConfigSpace> evalSpaces = new ArrayList<ConfigSpace>();
		
		List<TransformSettings> coreSettings = new ArrayList<TransformSettings>();
		List<TransformSettings> evalSettings = new ArrayList<TransformSettings>();
		
		for (int i=0; i<models.length; i++) {
			if (isLocalTransformation(models[i])) {
				coreModels.add(models[i]);
				coreSpaces.add(configspaces[i]);
				coreSettings.add(settings[i]);
			} else {
				evalModels.add(models[i]);
				evalSpaces.add(configspaces[i]);
				evalSettings.add(settings[i]);
			}
		}
		transformVDM(coreModels, evalModels, null, null, coreSpaces, evalSpaces, coreSettings, evalSettings, listener);
	}
	


	public void transform(IPVVariantModel model, Environment environment, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(new IPVVariantModel[]{model}, new Environment[]{environment}, new TransformSettings[]{settings}, listener);
	}

	
	/**
	 * Same split as the configuration-space overload, but with caller-supplied environments; the
	 * configuration-space lists passed on are null.
	 */
	public void transform(IPVVariantModel[] models, Environment[] environments, TransformSettings[] settings, IResultListener listener) throws CoreException {
		List<IPVVariantModel> coreModels = new ArrayList<IPVVariantModel>();
		List<IPVVariantModel> evalModels = new ArrayList<IPVVariantModel>();
		
		List<Environment> coreEnvironments = new ArrayList<Environment>();
		List<Environment> evalEnvironments = new ArrayList<Environment>();
		
		List<TransformSettings> coreSettings = new ArrayList<TransformSettings>();
		List<TransformSettings> evalSettings = new ArrayList<TransformSettings>();
		
		for (int i=0; i<models.length; i++) {
			if (isLocalTransformation(models[i])) {
				coreModels.add(models[i]);
				coreEnvironments.add(environments[i]);
				coreSettings.add(settings[i]);
			} else {
				evalModels.add(models[i]);
				evalEnvironments.add(environments[i]);
				evalSettings.add(settings[i]);
			}
		}
		transformVDM(coreModels, evalModels, coreEnvironments, evalEnvironments, null, null, coreSettings, evalSettings, listener);
	}

	
	public void transform(ICoreManager core, VariantResultModel result, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(core, new VariantResultModel[] {result}, new ConfigSpace[]{configspace}, new TransformSettings[]{settings}, listener);
	}

	
	public void transform(ICoreManager core, VariantResultModel[] results, ConfigSpace configspace, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(core, results, getConfigSpaceArray(configspace, results.length), getSettingsArray(settings,results.length), listener);
	}

	
	/**
	 * Transforms already evaluated result models on the given core, or on the local core if the
	 * given one cannot transform. Results without a module config are dropped, and found and
	 * commands stay aligned by index.
	 */
	public void transform(ICoreManager core, VariantResultModel[] results, ConfigSpace[] configspaces, TransformSettings[] settings, IResultListener listener) throws CoreException {
		core = getTransformCore(core);
		List<VariantResultModel> found = new ArrayList<VariantResultModel>();
		List<TransformCommand> commands = new ArrayList<TransformCommand>();
		for (int i=0; i<results.length; i++) {
			TransformCommand cmd = getCommand(null, results[i], null, null, configspaces[i], settings[i]);
			if (cmd != null) {
				found.add(results[i]);
				commands.add(cmd);
			}
		}
		transform(found.toArray(new VariantResultModel[found.size()]), core, commands.toArray(new TransformCommand[commands.size()]), listener);
	}
	
	
	public void transform(ICoreManager core, VariantResultModel result, Environment environment, TransformSettings settings, IResultListener listener) throws CoreException {
		transform(core, new VariantResultModel[] {result}, new Environment[]{environment}, new TransformSettings[]{settings}, listener);
	}

	
	/**
	 * The environment-based getCommand never returns null, so every result is sent.
	 */
	public void transform(ICoreManager core, VariantResultModel[] results, Environment[] environments, TransformSettings[] settings, IResultListener listener) throws CoreException {
		core = getTransformCore(core);
		TransformCommand[] commands = new TransformCommand[results.length];
		for (int i=0; i<results.length; i++) {
			commands[i] = getCommand(null, results[i], null, null, environments[i], settings[i], new HashMap<String, String>());
		}
		transform(results, core, commands, listener);
	}
	
	
	/**
	 * Repeats one settings object length times so single-settings calls can use the array path.
	 */
	private TransformSettings[] getSettingsArray(TransformSettings settings, int length) {
		TransformSettings[] settingss = new TransformSettings[length];
		for (int i=0; i<length; i++) {
			settingss[i] = settings;
		}
		return settingss;
	}

	
	/**
	 * Repeats one configuration space length times, matching getSettingsArray.
	 */
	private ConfigSpace[] getConfigSpaceArray(ConfigSpace configspace, int length) {
		ConfigSpace[] configspaces = new ConfigSpace[length];
		for (int i=0; i<length; i++) {
			configspaces[i] = configspace;
		}
		return configspaces;
	}
	

	/**
	 * Falls back to the plugin's local core manager when the core is null or does not report
	 * transformation support.
	 */
	private ICoreManager getTransformCore(ICoreManager core) {
		ICoreManager result = ConsulCorePlugin.getDefault().getLocalCoreManager();
		if (core != null && isTransformationAvailable(core)) {
			result = core;
		}
		return result;
	}
	
	
	private ICoreManager getTransformCore(IPVVariantModel vdm) {
		ICoreManager result = getTransformCore(vdm == null ? null : vdm.getCoreManager());
		return result;
	}

	
	/**
	 * Returns the existing handle or a new one, and stores it under the ID either way, all while
	 * holding the map's lock.
	 */
	private TransformationHandle getTransformHandle(ID id) {
		TransformationHandle handle = null;
		synchronized (m_Handles) {
			handle = m_Handles.get(id);
			if (handle == null) {
				handle = new TransformationHandle();
			}
			m_Handles.put(id, handle);
		}
		return handle;
	}
	
	/**
	 * Removes and returns the handle, or null if there was none.
	 */
	private TransformationHandle clearTransformHandle(ID vdmID) {
		TransformationHandle handle;
		synchronized (m_Handles) {
			handle = m_Handles.remove(vdmID);
		}
		return handle;
	}	

	/**
	 * Routes a core answer to per-model handles and events. A null result means the run ended
	 * without output: each handle is removed, the post event fires with a null result, the end
	 * event fires, and ids is emptied. Otherwise transforms are looked up inside a transformlist,
	 * grouped by variant model ID, or as a single transform element, both searched with a depth of
	 * 2.
	 */
	public void handleTransformationResult(List<ID> ids, Node result) {
		if (result == null) {
			for (ID id: ids) {
				TransformationHandle handle = clearTransformHandle(id);
				if(handle != null) {
					handle.setResult(null);
				}
				firePostTransformationEvent(id, handle);
			}
			fireEndTransformEvent(ids);
			ids.clear();
			return;
		}
		Node resultlist = NodeEx.find(result, "transformlist", 2);
		if (resultlist != null) {
			Map<ID,List<TransformResult>> map = handleMultiTransformationResult(resultlist);
			for (List<TransformResult> list : map.values()) {
				// Each model handled here is removed from ids, so the IDs left over name models
				// that received no result.
				handleSingleTransformationResult(ids, list);
			}
		} else {
			Node tresult = NodeEx.find(result, "transform", 2);
			if (tresult != null) {
				TransformResult tr = new TransformResult(tresult);
				List<TransformResult> list = new ArrayList<TransformResult>();
				list.add(tr);
				handleSingleTransformationResult(ids, list);
			}
		}
	}
	
	
	/**
	 * Groups transform nodes by variant model ID, keeping document order within each group;
	 * transforms without an ID are dropped.
	 */
	private Map<ID,List<TransformResult>> handleMultiTransformationResult(Node resultlist) {
		Collection<Node> childs = NodeEx.findAll(resultlist, "transform");
		Map<ID,List<TransformResult>> map = new HashMap<ID,List<TransformResult>>();
		for (Node tresult : childs) {
			TransformResult tr = new TransformResult(tresult);
			ID id = tr.getVdmID();
			if (id != null) {
				if (!map.containsKey(id)) {
					map.put(id, new ArrayList<TransformResult>());
				}
				map.get(id).add(tr);
			}
		}
		return map;
	}
	
	
	/**
	 * Stores each result in its model's handle and fires its post event. The first failed result
	 * with an ID is held back and applied last, so it overwrites any earlier success for that
	 * model. Example: success(A), failure(A), success(A) store the two successes first and then
	 * the failure, which remains A's last result.
	 */
	private void handleSingleTransformationResult(List<ID> ids, List<TransformResult> list) {
		TransformResult failure = null;
		for (TransformResult tr : list) {
			if (tr.getVdmID() != null && !tr.succeeded() && failure == null) {
				failure = tr;
			} else {
				ID id = tr.getVdmID();
				if (id != null) {
					TransformationHandle handle = getTransformHandle(id);
					handle.setResult(tr);
					ids.remove(id);
					firePostTransformationEvent(id, handle);
				}	
			}
		}
		if (failure != null) {
			ID id = failure.getVdmID();
			TransformationHandle handle = getTransformHandle(id);
			handle.setResult(failure);
			ids.remove(id);
			firePostTransformationEvent(id, handle);
		}
	}	


	/**
	 * Returns null when the model has no handle, as after a run that ended without a result, or
	 * when its handle holds no result yet.
	 */
	public ITransformResult getLastResult(ID variantModelID) {
		ITransformResult tr = null;
		synchronized (m_Handles) {
			if (m_Handles.containsKey(variantModelID)) {
				tr = m_Handles.get(variantModelID).getResult();
			} 
		}
		return tr;
	}
	
	
	/**
	 * Sends prepared commands for variant models to one core. commands must be index-aligned with
	 * models, because the environment of commands[i] is stored in the handle of model i before its
	 * pre-transform event. A failed request clears all handles, fires their post and end events
	 * and rethrows; with a null listener the call waits for completion.
	 */
	private void transform(IPVVariantModel[] models, ICoreManager core, TransformCommand[] commands, IResultListener listener) throws CoreException {
		IResultListener tmp = listener;
		if (listener == null) {
			tmp = new CoreResultListener();
		}

		List<ID> ids = new ArrayList<ID>();
		for (IPVVariantModel model : models) {
			ids.add(model.getID());
		}
		fireBeginTransformEvent(ids);

		int index = 0;
		for (ID id : ids) {
			TransformationHandle handle = getTransformHandle(id);
			handle.setEnvironment(commands[index].getEnvironment());
			firePreTransformationEvent(id, handle);
			index++;
		}
		try {
			requestServerResults(core, new TransformCommandList(commands), tmp);
			fireEndTransformEvent(ids);
		} catch (CoreException e) {
			handleTransformationResult(ids, null);
			throw e;
		}
		if (listener == null ) {
			((CoreResultListener)tmp).synchronise();
		}
	}

	
	/**
	 * Same flow as the variant-model overload, with handles and events keyed by result model IDs.
	 */
	private void transform(VariantResultModel[] results, ICoreManager core, TransformCommand[] commands, IResultListener listener) throws CoreException {
		IResultListener tmp = listener;
		if (listener == null) {
			tmp = new CoreResultListener();
		}

		List<ID> ids = new ArrayList<ID>();
		for (VariantResultModel result : results) {
			ids.add(result.getID());
		}
		fireBeginTransformEvent(ids);
		
		int index = 0;
		for (ID id: ids) {
			TransformationHandle handle = getTransformHandle(id);
			handle.setEnvironment(commands[index].getEnvironment());
			firePreTransformationEvent(id, handle);
			index++;
		}
		try {
			requestServerResults(core, new TransformCommandList(commands), tmp);
			fireEndTransformEvent(ids);
		} catch (CoreException e) {
			handleTransformationResult(ids, null);
			throw e;
		}
		if (listener == null ) {
			((CoreResultListener)tmp).synchronise();
		}
	}
	
	
	/**
	 * A successful, empty transform list used when there is nothing to send, so the listener still
	 * receives a completion.
	 */
	private Node getDummyResult() {
		Document document = Modeling.createDocument();
		Node result = document.createElement("result");
		NodeEx.setAttribute(result, "cmd", "transformlist");
		Node transformlist = document.createElement("transformlist");
		NodeEx.setAttribute(transformlist, "result", "success");
		result.appendChild(transformlist);
		return result;
	}
	
	
	/**
	 * Sends a command list to the core with the listener wrapped in a
	 * TransformResultListenerWrapper that is given this manager and the list's variant model IDs.
	 * The IDs are copied before the list is serialized, and EnvironmentChecker receives the
	 * command list before the core request is made. With no core or no commands, the listener gets
	 * the dummy success result directly.
	 */
	private void requestServerResults(ICoreManager core, TransformCommandList command, IResultListener listener) throws CoreException {
		List<ID> vdmIDs = new ArrayList<ID>();
		vdmIDs.addAll(command.getVDMIDs());
		Document doc = Modeling.createDocument();
		command.toXML(doc);
		Node list = doc.getDocumentElement();
		if (core != null && command.hasCommands()) {
 			TransformResultListenerWrapper wrapper = new TransformResultListenerWrapper(this, listener, vdmIDs);
 			EnvironmentChecker.requestTransform(command);
 			core.requestTransform(list, wrapper);
 		} else if (listener != null) {
 			Node result = getDummyResult();
 			listener.setResult(result);
 		}
	}
	
		
	/**
	 * Creates the list on first access; callers must hold the m_Listeners monitor because the map
	 * is a plain HashMap.
	 */
	private ListenerList<IModelTransformListener> getListenerListForModel(ID id) {
		ListenerList<IModelTransformListener> listeners = m_Listeners.get(id);
		if (listeners == null) {
			listeners = new ListenerList<IModelTransformListener>();
			m_Listeners.put(id, listeners);
		}
		return listeners;
	}

	
	/**
	 * Regroups the per-model listener lists by listener, keeping only listeners that also
	 * implement ITransformListener, so each of them gets one call covering all its models. The
	 * LinkedHashMap keeps the order in which listeners are first met.
	 */
	private Map<ITransformListener,List<ID>> getListenersForModels(List<ID> ids) {
		Map<ITransformListener, List<ID>> listeners = new LinkedHashMap<ITransformListener, List<ID>>();
		for (ID id : ids) {
			List<IModelTransformListener> items = null;
			synchronized (m_Listeners) {
				items = getListenerListForModel(id).getListenerList();
			}
			for (IModelTransformListener listener : items) {
				if (listener instanceof ITransformListener) {
					List<ID> list = listeners.get(listener);
					if (list == null) {
						list = new ArrayList<ID>();
						listeners.put((ITransformListener)listener, list);
					}
					list.add(id);
				}
			}
		}
		return listeners;
	}
	
	
	/**
	 * A listener that throws is unregistered from every model in its group and the exception is
	 * logged, so the remaining listeners still run.
	 */
	private void fireBeginTransformEvent(List<ID> ids) {
		Map<ITransformListener, List<ID>> listeners = getListenersForModels(ids);
		for (ITransformListener listener : listeners.keySet()) {
			List<ID> list = listeners.get(listener);
			try {
				listener.beginTransform(list.toArray(new ID[list.size()]));
			} catch (Exception e) {
				for (ID id : list) {
					removeTransformationListener(id, listener);
				}
				Logger.log(e);
			}
		}
	}

	
	/**
	 * Iterates over the list obtained under the lock. Listeners implementing
	 * IModelTransformListener2 also receive the environment stored in the handle, while others get
	 * only the ID. A listener that throws is removed from this model's list and the exception is
	 * logged.
	 */
	private void firePreTransformationEvent(ID id, TransformationHandle handle) {
		Environment environment = null;
		if (handle != null) {
			environment = handle.getEnvironment();
		}
		List<IModelTransformListener> listeners = null;
		ListenerList<IModelTransformListener> list = null;
		synchronized (m_Listeners) {
			list = getListenerListForModel(id);
			listeners = list.getListenerList();
		}
		for (IModelTransformListener item : listeners) {
			try {
				if(item instanceof IModelTransformListener2) {
					((IModelTransformListener2)item).preModelTransform(id, environment);
				} else {
					item.preModelTranform(id);
				}
			} catch (Exception e) {
				synchronized (m_Listeners) {
					list.remove(item);
				}
				Logger.log(e);
			}
		}
	}

	
	/**
	 * Works like the pre-transform event but also passes the handle's result; with a null handle,
	 * both the result and the environment are null.
	 */
	private void firePostTransformationEvent(ID id, TransformationHandle handle) {
		ITransformResult result = null;
		Environment environment = null;
		if (handle != null) {
			result = handle.getResult();
			environment = handle.getEnvironment();
		}
		List<IModelTransformListener> listeners = null;
		ListenerList<IModelTransformListener> list = null;
		synchronized (m_Listeners) {
			list = getListenerListForModel(id);
			listeners = list.getListenerList();
		}
		for (IModelTransformListener item : listeners) {
			try {
				if(item instanceof IModelTransformListener2) {
					((IModelTransformListener2)item).postModelTransform(id, environment, result);
				} else {
					item.postModelTranform(id, result);
				}
			} catch (Exception e) {
				synchronized (m_Listeners) {
					list.remove(item);
				}
				Logger.log(e);
			}
		}
	}

	
	/**
	 * Each listener receives its model IDs together with their last results in the same order; a
	 * null entry means no result is stored for that model.
	 */
	private void fireEndTransformEvent(List<ID> ids) {
		Map<ITransformListener, List<ID>> listeners = getListenersForModels(ids);
		for (ITransformListener listener : listeners.keySet()) {
			List<ID> list = listeners.get(listener);
			List<ITransformResult> results = new ArrayList<ITransformResult>();
			for (ID id : list) {
				ITransformResult result = getLastResult(id);
				results.add(result);
			}
			try {
				listener.endTransform(list.toArray(new ID[list.size()]), results.toArray(new ITransformResult[results.size()]));
			} catch (Exception e) {
				for (ID id : list) {
					removeTransformationListener(id, listener);
				}
				Logger.log(e);
			}
		}
	}

	
	/**
	 * Registers for one model ID; listeners that also implement ITransformListener additionally
	 * receive begin and end events.
	 */
	public void addTransformationListener(ID id, IModelTransformListener listener) {
		synchronized (m_Listeners) {
			getListenerListForModel(id).add(listener);
		}
	}

	
	/**
	 * Removing a listener that was never registered still creates an empty list for the ID.
	 */
	public void removeTransformationListener(ID id, IModelTransformListener listener) {
		synchronized (m_Listeners) {
			getListenerListForModel(id).remove(listener);
		}
	}
}
