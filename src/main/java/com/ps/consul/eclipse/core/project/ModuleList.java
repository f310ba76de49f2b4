package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * The transformation modules known to the client: those the local core server offers. The list
 * is asked for with the session command {@code <getmodules/>}, answered by
 * {@code <result><modules><module name version ...>...</module>...</modules></result>}.
 * <p>
 * The core is only asked once it is connected, so building the list never starts the local core
 * server. Until then, or without a plugin, get() returns an empty list and the next call asks
 * again. Once the core has been asked the answer is kept, an empty one after a failure, which is
 * only logged: module instances then take their parameters from the configuration file alone.
 */
public class ModuleList {

	private static final String CMD_GETMODULES = "getmodules"; //$NON-NLS-1$
	private static final String NODE_MODULES = "modules"; //$NON-NLS-1$
	private static final String NODE_MODULE = "module"; //$NON-NLS-1$

	private static ModuleList m_Instance = null;

	/**
	 * Keyed by module name; keeps the order of the core's answer.
	 */
	private final Map<String, Module> m_Modules = new LinkedHashMap<String, Module>();

	private ModuleList() {
	}

	/**
	 * Never null.
	 * 
	 * @throws CoreException declared for the callers; failures are logged instead
	 */
	public static synchronized ModuleList get() throws CoreException {
		if (m_Instance != null) {
			return m_Instance;
		}
		ModuleList list = new ModuleList();
		if (list.load()) {
			m_Instance = list;
		}
		return list;
	}

	/**
	 * @return false if the local core could not be asked yet
	 */
	private boolean load() {
		ConsulCorePlugin plugin = ConsulCorePlugin.getDefault();
		ICoreManager core = (plugin != null) ? plugin.getLocalCoreManager() : null;
		if (core == null || !core.isConnected()) {
			return false;
		}
		try {
			Node result = core.requestSession(Modeling.createNewNode(CMD_GETMODULES));
			for (Node node : NodeEx.findAll(NodeEx.find(result, NODE_MODULES), NODE_MODULE)) {
				Module module = new Module(node);
				m_Modules.put(module.getName(), module);
			}
		}
		catch (CoreException e) {
			Logger.log(e);
		}
		return true;
	}

	/**
	 * The module with the given name, or null if it is unknown.
	 */
	public Module getModule(String name) {
		return m_Modules.get(name);
	}
}
