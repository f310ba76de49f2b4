/*
 * Guards a transform against clearing an output directory whose location is related to the input
 * or workspace directory, judged by FileSystem.isSubDirectory. Environment XML nodes from evaluate
 * and transform requests are reduced to input, output and workspace paths and stored per "mid" in
 * static maps. A later node-based transform request reads those paths back by its own mid and
 * throws a CoreException when cleanup is on and a check fails. The command-list overload skips the
 * maps: it reads paths from each command's Environment, lets a ModuleConfig override them,
 * resolves variables and checks at once. Map entries are never removed, so they live as long as
 * the class.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.project.ModuleConfig;
import com.ps.consul.eclipse.core.project.PathVariableResolver;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnvironmentChecker {
	/**
	 * The three maps are keyed by the environment node's "mid" attribute and hold fully
	 * substituted paths; a repeated mid overwrites the earlier entry.
	 */
	private static Map<String,String> m_Inputs;
	private static Map<String,String> m_Outputs;
	private static Map<String,String> m_Workspaces;
	/**
	 * Cleanup flag of the most recent node-based transform request; each applyProperties call
	 * overwrites it before it is read.
	 */
	private static boolean m_Clear;

	static {
		m_Inputs = new HashMap<String,String>();
		m_Outputs = new HashMap<String,String>();
		m_Workspaces = new HashMap<String,String>();
		m_Clear = false;
	}
	
	private static String getPluginID() {
		return ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
	}
	
	/**
	 * Builds an ERROR status under this plugin's bundle name; the numeric code is passed through
	 * unchanged.
	 */
	private static IStatus createStatus(String message) {
		IStatus result = new Status(
				IStatus.ERROR,
				getPluginID(),
				262,
		        message,
		        null);
		
		return result;
	}
	
	private static void error(String message) throws CoreException {
		CoreException ce = new CoreException(createStatus(message));
		throw ce;
	}
	
	/**
	 * Returns the content of direct "property" children whose name attribute matches props, in the
	 * order of props. Names with no matching property stay "" rather than null, e.g. props
	 * {"input","output"} with only an output property gives {"", content}. If a name appears
	 * twice, the later property wins; clearing name stops the inner loop after the first match.
	 */
	private static String[] getProperties(Node environment,String[] props) {
		String[] result = new String[props.length];
		Arrays.fill(result, "");
		NodeList properties = environment.getChildNodes();
		
		for (int i=0;i<properties.getLength();++i) {
			Node property = properties.item(i);
			if (property.getNodeName().equals("property")) {
				String name = NodeEx.getAttribute(property, "name");
				for (int k=0;(name != null) && (k<props.length);++k) {
					if (name.equals(props[k])) {
						result[k] = NodeEx.getContent(property);
						name = null;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Accepts either the environment node itself or a request that contains one; checkEnvironment
	 * ignores a null node.
	 */
	public static void requestEvaluate(Node evaluateRequest) {
		Node environment = null;
				
		if (NodeEx.getName(evaluateRequest).equals("environment")) {
			environment = evaluateRequest;
		} else {
			environment = NodeEx.find(evaluateRequest, "environment");
		}
				
		checkEnvironment(environment);
	}
	
	private static String getErrorMessage(String content) {
		String result = MessageFormat.format(
				Messages.EnvironmentChecker_5,
				content);
		return result;
	}
	
	/**
	 * Checks each command in turn; the first failing check throws and the remaining commands are
	 * not checked.
	 */
	public static void requestTransform(TransformCommandList cmds) throws CoreException {
		for (TransformCommand cmd : cmds.getCommands()) {
			Environment env = cmd.getEnvironment();
			String cstr = cmd.getProperty("cleanup");
			// A missing cleanup property disables clearing; any other value except "false" in any
			// case enables it, so "FALSE" disables and "yes" enables.
			boolean clear = (cstr != null) && !Boolean.FALSE.toString().toLowerCase().equals(cstr.toLowerCase());
			String input = env.getProperty(Environment.PROPERTY_INPUT);
			String output = env.getProperty(Environment.PROPERTY_OUTPUT);
			String workspace = env.getProperty(Environment.PROPERTY_WORKSPACE);
			
			// An overriding module config replaces the clear flag, input and output, but the
			// workspace still comes from the environment.
			if (env.getModuleConfig().overrideGlobal()) {
				ModuleConfig mcfg = env.getModuleConfig();
				
				clear = mcfg.getClearDirectory();
				input = mcfg.getInputPath();
				output = mcfg.getOutputPath();
			}
			
			if (clear && output != null && !output.isEmpty()) {
				PathVariableResolver resolver = new PathVariableResolver(env);
				
				// Output is resolved once; input and workspace are resolved only when they are
				// non-empty, and each is compared against the resolved output.
				output = resolver.resolve(output);
				if (input != null && !input.isEmpty()) {
					if (!isTransformAllowed(output, resolver.resolve(input)))
						error(getErrorMessage(Messages.EnvironmentChecker_25));
				}
				if (workspace != null && !workspace.isEmpty()) {
					if (!isTransformAllowed(output, resolver.resolve(workspace)))
						error(getErrorMessage(Messages.EnvironmentChecker_26));
				}
			}
		}
	}

	/**
	 * Paths are looked up by the transform node's mid, so they come from this request's
	 * environment only when that environment carries the same mid; otherwise they come from an
	 * earlier request with that mid, or are null and the method returns.
	 */
	public static void requestTransform(Node transformRequest) throws CoreException {
		String mid = applyProperties(transformRequest);
		
		boolean clear = m_Clear;
		String input = m_Inputs.get(mid);
		String output = m_Outputs.get(mid);
		String workspace = m_Workspaces.get(mid);
		if (!clear || output == null || output.length() == 0)
			return;

		if (input != null && input.length() > 0 && !isTransformAllowed(output, input)) {
			error(getErrorMessage(Messages.EnvironmentChecker_25));
		} else if (workspace != null && workspace.length() > 0 && !isTransformAllowed(output, workspace)) {
			error(getErrorMessage(Messages.EnvironmentChecker_26));
		}
	}

	private static String applyProperties(Node requestTransform) {
		Node environment = NodeEx.find(requestTransform, "environment");
		
		checkEnvironment(environment);
		
		String[] clear = getProperties(requestTransform, new String[] {"cleanup"});
		// A missing cleanup property disables clearing; otherwise only the exact lower-case "false" does.
		m_Clear = (clear[0] != null) && !clear[0].isEmpty() && !clear[0].equals("false");
		String result = NodeEx.getAttribute(requestTransform, "mid");
		
		return result;
	}
	
	/**
	 * Strips one trailing separator in place, either Messages.EnvironmentChecker_10 or a
	 * backslash, e.g. "C:\out\" becomes "C:\out"; only one character is removed.
	 */
	private static void evalPaths(String[] paths) {
		for (int i=0;i<paths.length;++i) {
			if (paths[i] != null) {
				if (paths[i].endsWith(Messages.EnvironmentChecker_10) || paths[i].endsWith("\\"))
					paths[i] = paths[i].substring(0,paths[i].length()-1);
			}				
		}
	}

	/**
	 * Order matters: $(PROJECT) and $(WORKSPACE) are substituted first, then the input and output
	 * cross references. Example: input "$(PROJECT)/src" with project "/p" gives "/p/src", and
	 * output "$(INPUT)/gen" then gives "/p/src/gen". An absent project or workspace property is ""
	 * rather than null, so its variable is replaced by an empty string.
	 */
	private static void checkEnvironment(Node environment) {
		if (environment != null) {
			String mid = NodeEx.getAttribute(environment, "mid");
			String[] paths = new String[] {"input","output","project","workspace"};
			paths = getProperties(environment, paths);
			
			evalPaths(paths);
			
			if (paths[2] != null) {
				paths[0] = replaceVariable(paths[0], "PROJECT", paths[2]);
				paths[1] = replaceVariable(paths[1], "PROJECT", paths[2]);
			}
			
			if (paths[3] != null) {
				paths[0] = replaceVariable(paths[0], "WORKSPACE", paths[3]);
				paths[1] = replaceVariable(paths[1], "WORKSPACE", paths[3]);
			}
			
			// Resolve references of the input path to the output path and vice versa
			paths[0] = replaceVariable(paths[0], "OUTPUT", paths[1]);
			// Output's $(INPUT) sees the input already resolved on the previous line, while
			// input's $(OUTPUT) saw the output before this step.
			paths[1] = replaceVariable(paths[1], "INPUT", paths[0]);

			m_Inputs.put(mid, paths[0]);
			m_Outputs.put(mid, paths[1]);
			m_Workspaces.put(mid, paths[3]);
		}
	}

	/**
	 * Replaces for example $(PROJECT) variables within a path expression (toChange).
	 * variable = PROJECT
	 * replacement = C:\eclipse\workspace\PSTransformTest
	 * 
	 * @param toChange the path expression
	 * @param variable the variable name without $( and )
	 * @param replacement the value inserted for the first occurrence of the variable
	 * @return the path expression with the variable replaced
	 */
	private static String replaceVariable(String toChange, String variable, String replacement) {
		String vc = new StringBuilder("$(").append(variable).append(")").toString();
		int idx = toChange.indexOf(vc);
		String result = toChange;
		
		if (idx > -1) {
			// Example: "$(WORKSPACE)/x" with replacement "/ws" finds idx 0 and a 12-character
			// marker, giving "/ws" + "/x" = "/ws/x".
			result = new StringBuilder(toChange.substring(0,idx)).append(replacement).append(toChange.substring(idx+vc.length())).toString();
		}
		
		return result;
	}
	
	/**
	 * Checks that the given subdir is not a subdirectory of dir.
	 * 
	 * @param dir the dir which should not contain the subdir
	 * @param subdir the directory which should be checked
	 * @return true - transform is allowed 
	 */
	private static boolean isTransformAllowed(String dir,String subdir) {
		// An IOException is logged and the transform is treated as allowed, since result stays
		// true.
		boolean result = true;
		
		try {			
			if (FileSystem.isSubDirectory(dir, subdir))
				result = false;
		} catch (IOException e) {
			Logger.log(e);
		}
		
		return result;
	}
}
