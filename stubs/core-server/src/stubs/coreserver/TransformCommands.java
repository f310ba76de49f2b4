/*
 * Stand-in for the core server program that the client talks SOAP to (not available here):
 * its transformation service.
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.transform.ClientTransformRequest;
import com.ps.consul.eclipse.core.transform.ClientTransformRequestHandler;
import com.ps.consul.eclipse.core.transform.ClientTransformStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Method "transform": {@code <transformlist>} of {@code <transform mid>} commands, or a single
 * {@code <transform>} (the client drops the list around one command). Each command runs the module configuration of its environment
 * ({@code environment/moduleconfig/module}); the modules are the client's transformation modules,
 * run through the client's request handler {@link ClientTransformRequestHandler#HANDLER_ID} over
 * the update channel: all instances get "init", then "work", then "done". The answer is
 * {@code <result cmd="transform"><transformlist result><transform mid result><message .../>...}.
 * A "fatal" status ends the transformation (the client has dropped the context); an "error"
 * status fails it unless the property ignore_transmod_errors is "true".
 */
public class TransformCommands
{
	private static final AtomicInteger s_Transformations = new AtomicInteger();

	public static void register(CoreServer server)
	{
		server.register("transform", "transformlist", TransformCommands::transformList); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("transform", "transform", TransformCommands::transformList); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void transformList(Session session, Element command, Reply reply) throws StandInFault
	{
		Document doc = reply.getDocument();
		Element list = doc.createElement("transformlist"); //$NON-NLS-1$
		List<Element> transforms;
		Element sharedEnv = null;
		Element sharedResult = null;
		if ("transform".equals(CoreServer.localName(command))) { //$NON-NLS-1$
			transforms = Collections.singletonList(command);
		} else {
			transforms = CoreServer.children(command, "transform"); //$NON-NLS-1$
			sharedEnv = CoreServer.firstChild(command, "environment"); //$NON-NLS-1$
			sharedResult = CoreServer.firstChild(command, "resultmodel"); //$NON-NLS-1$
		}
		boolean success = true;
		for (Element transform : transforms) {
			Element result = transform(session, transform, sharedEnv, sharedResult, doc);
			success &= "success".equals(result.getAttribute("result")); //$NON-NLS-1$ //$NON-NLS-2$
			list.appendChild(result);
		}
		list.setAttribute("result", success ? "success" : "failure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		reply.result().setAttribute("cmd", "transform"); //$NON-NLS-1$ //$NON-NLS-2$
		reply.result().appendChild(list);
	}

	/**
	 * Runs the module configuration of one command.
	 */
	private static Element transform(Session session, Element transform, Element sharedEnv, Element sharedResult,
		Document doc) throws StandInFault
	{
		String mid = transform.getAttribute("mid"); //$NON-NLS-1$
		Element result = doc.createElement("transform"); //$NON-NLS-1$
		result.setAttribute("mid", mid); //$NON-NLS-1$
		Element env = CoreServer.firstChild(transform, "environment"); //$NON-NLS-1$
		if (env == null) {
			env = sharedEnv;
		}
		Element config = (env != null) ? CoreServer.firstChild(env, "moduleconfig") : null; //$NON-NLS-1$
		if (config == null) {
			return fail(result, IServerErrorTypes.MISSING_TRANSFORMATION_MODULE, "no module configuration for " + mid); //$NON-NLS-1$
		}
		Element models = resultModels(transform, sharedResult, env, mid, doc);
		Map<String, String> variables = properties(env);
		boolean ignoreErrors = "true".equals(properties(transform).get("ignore_transmod_errors")); //$NON-NLS-1$ //$NON-NLS-2$
		String tid = "t" + s_Transformations.incrementAndGet(); //$NON-NLS-1$

		List<Element> modules = CoreServer.children(config, "module"); //$NON-NLS-1$
		boolean ok = true;
		String[] states = {ClientTransformRequest.STATE_INIT, ClientTransformRequest.STATE_WORK, ClientTransformRequest.STATE_DONE};
		for (String state : states) {
			for (int i = 0; i < modules.size(); i++) {
				Element module = modules.get(i);
				String instance = module.getAttribute("name"); //$NON-NLS-1$
				if (instance.length() == 0) {
					instance = "module" + i; //$NON-NLS-1$
				}
				Element request = doc.createElement("clienttransform"); //$NON-NLS-1$
				request.setAttribute(ClientTransformRequest.STATE_ATTR, state);
				request.setAttribute(ClientTransformRequest.TRANSFORMID_ATTR, tid);
				request.setAttribute(ClientTransformRequest.INSTANCE_ATTR, instance);
				request.setAttribute(ClientTransformRequest.MODULEID_ATTR, module.getAttribute("tname")); //$NON-NLS-1$
				if (ClientTransformRequest.STATE_INIT.equals(state)) {
					request.appendChild(map(doc, ClientTransformRequest.PARAMETERS_NODE, ClientTransformRequest.PARAMETER_NODE, properties(module, "parameter"))); //$NON-NLS-1$
					request.appendChild(map(doc, ClientTransformRequest.VARIABLES_NODE, ClientTransformRequest.VARIABLE_NODE, variables));
					request.appendChild(models.cloneNode(true));
				}
				Element status = session.upcall(ClientTransformRequestHandler.HANDLER_ID, request);
				String code = (status != null) ? status.getAttribute("status") : ClientTransformStatus.FATAL; //$NON-NLS-1$
				Element msg = (status != null) ? CoreServer.firstChild(status, "message") : null; //$NON-NLS-1$
				if (msg != null || !ClientTransformStatus.OK.equals(code)) {
					Element message = doc.createElement("message"); //$NON-NLS-1$
					message.setAttribute("module", instance); //$NON-NLS-1$
					message.setAttribute("state", state); //$NON-NLS-1$
					message.setAttribute("status", code); //$NON-NLS-1$
					message.setTextContent((msg != null) ? msg.getTextContent() : "no reply from client module " + instance); //$NON-NLS-1$
					result.appendChild(message);
				}
				if (ClientTransformStatus.FATAL.equals(code)) {
					// the client has already ended the whole context of this transformation
					result.setAttribute("result", "failure"); //$NON-NLS-1$ //$NON-NLS-2$
					return result;
				}
				if (!ClientTransformStatus.OK.equals(code) && !ignoreErrors) {
					ok = false;
				}
			}
		}
		result.setAttribute("result", ok ? "success" : "failure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	/**
	 * {@code <resultmodel><consulmodels>}: the variant model and the models of the environment,
	 * from the command's (or list's) result model if it has one, else from the open models.
	 */
	private static Element resultModels(Element transform, Element sharedResult, Element env, String mid, Document doc)
		throws StandInFault
	{
		Element resultmodel = doc.createElement(ClientTransformRequest.RESULTMODEL_NODE);
		Element consulmodels = doc.createElement("consulmodels"); //$NON-NLS-1$
		resultmodel.appendChild(consulmodels);
		Element given = CoreServer.firstChild(transform, "resultmodel"); //$NON-NLS-1$
		if (given == null) {
			given = sharedResult;
		}
		if (given != null) {
			appendModels(given, consulmodels, doc);
			return resultmodel;
		}
		List<String> mids = new ArrayList<String>();
		mids.add(mid);
		for (Element model : CoreServer.children(env, "model")) { //$NON-NLS-1$
			if (!mids.contains(model.getAttribute("mid"))) { //$NON-NLS-1$
				mids.add(model.getAttribute("mid")); //$NON-NLS-1$
			}
		}
		ModelStore store = ModelStore.get();
		for (String id : mids) {
			synchronized (store) {
				IPVModel model = store.getModel(id);
				if (model == null) {
					Element inlined = inlined(env, id);
					if (inlined != null) {
						consulmodels.appendChild(doc.importNode(inlined, true));
						continue;
					}
					String url = properties(model(env, id)).get("url"); //$NON-NLS-1$
					if (url == null) {
						throw new StandInFault(IServerErrorTypes.NO_MODEL, "model " + id + " is not open"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// read, not opened: the transformation leaves no open model behind
					model = ModelStore.read(store.toFile(ProjectCommands.toURL(url)));
				}
				ProjectCommands.appendModel(consulmodels, model);
			}
		}
		return resultmodel;
	}

	/**
	 * Copies the consulmodel elements found below node.
	 */
	private static void appendModels(Node node, Element target, Document doc)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if ("consulmodel".equals(CoreServer.localName(n))) { //$NON-NLS-1$
					target.appendChild(doc.importNode(n, true));
				} else {
					appendModels(n, target, doc);
				}
			}
		}
	}

	private static Element model(Element env, String mid)
	{
		for (Element model : CoreServer.children(env, "model")) { //$NON-NLS-1$
			if (mid.equals(model.getAttribute("mid"))) { //$NON-NLS-1$
				return model;
			}
		}
		return null;
	}

	private static Element inlined(Element env, String mid)
	{
		Element model = model(env, mid);
		return (model != null) ? CoreServer.firstChild(model, "consulmodel") : null; //$NON-NLS-1$
	}

	/**
	 * The direct {@code <property name>} children of node (empty for null).
	 */
	private static Map<String, String> properties(Element node)
	{
		return properties(node, "property"); //$NON-NLS-1$
	}

	private static Map<String, String> properties(Element node, String name)
	{
		Map<String, String> res = new LinkedHashMap<String, String>();
		if (node != null) {
			for (Element property : CoreServer.children(node, name)) {
				res.put(property.getAttribute("name"), property.getTextContent()); //$NON-NLS-1$
			}
		}
		return res;
	}

	private static Element map(Document doc, String listName, String itemName, Map<String, String> values)
	{
		Element list = doc.createElement(listName);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			Element item = doc.createElement(itemName);
			item.setAttribute(ClientTransformRequest.NAME_ATTR, entry.getKey());
			item.setTextContent(entry.getValue());
			list.appendChild(item);
		}
		return list;
	}

	private static Element fail(Element result, int code, String text)
	{
		Element message = result.getOwnerDocument().createElement("message"); //$NON-NLS-1$
		message.setAttribute("code", Integer.toString(code)); //$NON-NLS-1$
		message.setTextContent(text);
		result.appendChild(message);
		result.setAttribute("result", "failure"); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
}
