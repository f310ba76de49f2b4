/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 * The evaluation itself is done by the project's own in-process evaluator.
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.evaluate.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.evaluator.EvaluationSettings;
import com.ps.consul.eclipse.core.evaluate.evaluator.Evaluator;
import com.ps.consul.eclipse.core.evaluate.evaluator.GlobalSelection;
import com.ps.consul.eclipse.core.internal.InMemoryModelManagerProxy;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.internal.marker.CoreProblem;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLVerifier;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The command {@code evaluatelist} (SOAP method "evaluate"): each {@code <evaluate mid [models]>}
 * is evaluated on copies of its variant model and the models of its environment (inlined, open on
 * this server, or read from their URL) by the project's Evaluator with the PVSCL verifier, and
 * answered in the form the client's result parser reads.
 */
public class EvaluateCommands
{
	/** The configuration space built for each variant model copy under evaluation. */
	private static final Map<IPVModel, ConfigSpace> s_Spaces = Collections.synchronizedMap(new IdentityHashMap<IPVModel, ConfigSpace>());

	/**
	 * Finds the configuration space of the variant model being evaluated; knows no related models.
	 */
	private static class Lookup implements IModelLookup
	{
		public ModelInfo[] getRelatedModels(IPVModel model, int types)
		{
			return new ModelInfo[0];
		}

		public URL[] getRelatedModels(URL model, int types)
		{
			return new URL[0];
		}

		public String getModelPath(URL url)
		{
			return null;
		}

		public ConfigSpace getConfigSpace(IPVModel model, String configspace)
		{
			return (configspace == null) ? s_Spaces.get(model) : null;
		}

		public List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configspace)
		{
			return new Vector<ModelInfo>();
		}
	}

	public static void register(CoreServer server)
	{
		ModelFinder.setModelLookup(new Lookup());
		server.register("evaluate", "evaluatelist", EvaluateCommands::evaluateList); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void evaluateList(Session session, Element command, Reply reply) throws StandInFault
	{
		Element shared = CoreServer.firstChild(command, "environment"); //$NON-NLS-1$
		String resolve = session.getProperties().get("auto resolve"); //$NON-NLS-1$
		boolean autoresolve = "on".equals(resolve) || "true".equals(resolve); //$NON-NLS-1$ //$NON-NLS-2$
		Element result = reply.result();
		result.setAttribute("cmd", "evaluatelist"); //$NON-NLS-1$ //$NON-NLS-2$
		Element list = reply.getDocument().createElement("evaluatelist"); //$NON-NLS-1$
		result.appendChild(list);
		boolean success = true;
		for (Element evaluate : CoreServer.children(command, "evaluate")) { //$NON-NLS-1$
			Element answer = evaluate(evaluate, shared, autoresolve, reply);
			list.appendChild(answer);
			success &= "success".equals(answer.getAttribute("result")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		list.setAttribute("result", success ? "success" : "failure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Element evaluate(Element evaluate, Element shared, boolean autoresolve, Reply reply) throws StandInFault
	{
		String vdmId = evaluate.getAttribute("mid"); //$NON-NLS-1$
		// model entries of the shared environment, overridden by those of the command's own
		Map<String, Element> entries = new LinkedHashMap<String, Element>();
		for (Element environment : new Element[] {shared, CoreServer.firstChild(evaluate, "environment")}) { //$NON-NLS-1$
			if (environment != null) {
				for (Element model : CoreServer.children(environment, "model")) { //$NON-NLS-1$
					entries.put(model.getAttribute("mid"), model); //$NON-NLS-1$
				}
			}
		}
		if (!entries.containsKey(vdmId)) {
			entries.put(vdmId, null);
		}

		IPVVariantModel vdm = null;
		ConfigSpace cs;
		try {
			cs = new ConfigSpace(new File("evaluate-" + vdmId), true); // in memory only //$NON-NLS-1$
		} catch (Exception e) {
			throw new StandInFault(IServerErrorTypes.INTERNAL_MODELING_ERROR, e.getMessage());
		}
		List<URL> urls = new ArrayList<URL>();
		List<InternalConsulModel> models = new ArrayList<InternalConsulModel>();
		Map<IPVModel, URL> locations = new LinkedHashMap<IPVModel, URL>();
		for (Map.Entry<String, Element> entry : entries.entrySet()) {
			URL url = url(property(entry.getValue(), Environment.PROPERTY_URL));
			IPVModel model = load(entry.getKey(), entry.getValue(), url);
			if (url != null) {
				locations.put(model, url);
			} else {
				url = url("file:/inlined/" + entry.getKey()); //$NON-NLS-1$
			}
			if (entry.getKey().equals(vdmId)) {
				if (!(model instanceof IPVVariantModel)) {
					throw new StandInFault(IServerErrorTypes.INVALID_MODEL_TYPE, vdmId + " is no variant model"); //$NON-NLS-1$
				}
				vdm = (IPVVariantModel)model;
			} else {
				ID ref = cs.addUsedModel(model.getID(), model.getType(), url);
				for (String name : new String[] {ConfigSpace.CS_MODELELEM_PROPNAME_RANK, ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE,
						ConfigSpace.CS_MODELELEM_PROPNAME_DEFAULT}) {
					String value = property(entry.getValue(), environmentName(name));
					if (value != null) {
						cs.setModelProperty(ref, name, name.equals(ConfigSpace.CS_MODELELEM_PROPNAME_RANK) ? ConfigSpace.CS_MODELELEM_PROPTYPE_RANK
							: ConfigSpace.CS_MODELELEM_PROPTYPE_VARTYPE, value);
					}
				}
				// the URL as the configuration space gives it back, so the loader finds the model
				url = cs.getModelUrl(ref);
			}
			urls.add(url);
			models.add((InternalConsulModel)model);
		}
		new InMemoryModelManagerProxy(null, urls, models);

		s_Spaces.put(vdm, cs);
		VDMLoader loader = new VDMLoader(vdm);
		try {
			loader.load();
			EvaluationSettings settings = new EvaluationSettings();
			settings.autoresolve_enabled = autoresolve;
			Evaluator evaluator = new Evaluator(loader, settings);
			evaluator.registerVerifier(new PVSCLVerifier());
			IVariantResult result = evaluator.evaluate();
			Element problem = reply.getDocument().createElement("problem"); //$NON-NLS-1$
			problem.setAttribute("class", "evaluate"); //$NON-NLS-1$ //$NON-NLS-2$
			problem.setAttribute("type", "model"); //$NON-NLS-1$ //$NON-NLS-2$
			problem.setAttribute("mid", vdmId); //$NON-NLS-1$
			for (IProblem p : evaluator.getProblems()) {
				problem.appendChild(error(reply.getDocument(), (CoreProblem)p));
			}
			if (problem.hasChildNodes()) {
				reply.addProblem(problem);
			}
			return answer(reply.getDocument(), vdmId, loader, (GlobalSelection)result, locations,
				"true".equals(evaluate.getAttribute("models"))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			throw new StandInFault(e.getStatus().getCode(), e.getMessage());
		} finally {
			s_Spaces.remove(vdm);
			loader.destroy();
		}
	}

	/**
	 * Environment property names of the configuration space's model properties.
	 */
	private static String environmentName(String csName)
	{
		if (csName.equals(ConfigSpace.CS_MODELELEM_PROPNAME_RANK)) {
			return Environment.PROPERTY_RANK;
		}
		return csName.equals(ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE) ? Environment.PROPERTY_VARIATIONTYPE : Environment.PROPERTY_DEFAULT;
	}

	/**
	 * A private copy of the model: inlined in the entry (as elements or text), open on this server,
	 * or read from its URL.
	 */
	private static IPVModel load(String mid, Element entry, URL url) throws StandInFault
	{
		byte[] bytes = null;
		Element textmodel = CoreServer.firstChild(entry, "textmodel"); //$NON-NLS-1$
		Element inlined = CoreServer.firstChild(entry, "consulmodel"); //$NON-NLS-1$
		if (textmodel != null) {
			bytes = textmodel.getTextContent().getBytes(StandardCharsets.UTF_8);
		} else if (inlined != null) {
			bytes = NodeEx.toString(inlined).getBytes(StandardCharsets.UTF_8);
		} else {
			ModelStore store = ModelStore.get();
			synchronized (store) {
				IPVModel open = store.getModel(mid);
				if (open == null && url != null) {
					open = ModelStore.read(store.toFile(url));
				}
				if (open == null) {
					throw new StandInFault(IServerErrorTypes.MISSING_EVALUATION_INPUT, "model " + mid + " is neither open nor given"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				bytes = ModelCreator.serializeModel(open).getBytes(StandardCharsets.UTF_8);
			}
		}
		return ModelStore.read(new ByteArrayInputStream(bytes), mid);
	}

	private static String property(Element entry, String name)
	{
		if (entry != null) {
			for (Element property : CoreServer.children(entry, "property")) { //$NON-NLS-1$
				if (name.equals(property.getAttribute("name"))) { //$NON-NLS-1$
					return property.getTextContent();
				}
			}
		}
		return null;
	}

	private static URL url(String url) throws StandInFault
	{
		return (url != null && url.length() > 0) ? ProjectCommands.toURL(url) : null;
	}

	/**
	 * {@code <error code severity><source/>..<target/>..<value/>..<info name/>..</error>}
	 */
	private static Element error(Document doc, CoreProblem problem)
	{
		Element error = doc.createElement("error"); //$NON-NLS-1$
		error.setAttribute("code", problem.getCode()); //$NON-NLS-1$
		error.setAttribute("severity", problem.getSeverity()); //$NON-NLS-1$
		for (String target : problem.getSourceTargets()) {
			error.appendChild(doc.createElement("source")).setTextContent(target); //$NON-NLS-1$
		}
		for (String target : problem.getTargetTargets()) {
			error.appendChild(doc.createElement("target")).setTextContent(target); //$NON-NLS-1$
		}
		for (ID value : problem.getValueIDs()) {
			error.appendChild(doc.createElement("value")).setTextContent(value.toString()); //$NON-NLS-1$
		}
		for (Map.Entry<String, String> info : problem.getInfos().entrySet()) {
			Element node = doc.createElement("info"); //$NON-NLS-1$
			node.setAttribute("name", info.getKey()); //$NON-NLS-1$
			node.setTextContent(info.getValue());
			error.appendChild(node);
		}
		return error;
	}

	/**
	 * {@code <evaluate mid result><fml/><cml/><srl/><frl/><variant>..</variant></evaluate>}
	 */
	private static Element answer(Document doc, String vdmId, VDMLoader env, GlobalSelection result, Map<IPVModel, URL> locations,
		boolean concrete)
	{
		Element evaluate = doc.createElement("evaluate"); //$NON-NLS-1$
		evaluate.setAttribute("mid", vdmId); //$NON-NLS-1$
		evaluate.setAttribute("result", result.getSuccess() ? "success" : "failure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<IPVModel> inputs = new ArrayList<IPVModel>(env.getFeatureModels());
		inputs.addAll(env.getFamilyModels());
		evaluate.appendChild(doc.createElement("fml")).setTextContent(ids(env.getFeatureModels())); //$NON-NLS-1$
		evaluate.appendChild(doc.createElement("cml")).setTextContent(ids(env.getFamilyModels())); //$NON-NLS-1$
		StringBuilder srl = new StringBuilder();
		StringBuilder frl = new StringBuilder();
		for (IPVModel model : inputs) {
			List<IPVRestSet> sets = new ArrayList<IPVRestSet>(model.getRestrictionSetList());
			sets.addAll(model.getConstraintSetList());
			for (IPVRestSet set : sets) {
				for (IPVRestriction restriction : set.getRestrictionList()) {
					int state = result.getRestrictionResult(restriction.getID());
					StringBuilder list = (state == IVariantResult.RESTRICTION_SUCCEEDED) ? srl
						: (state == IVariantResult.RESTRICTION_FAILED) ? frl : null;
					if (list != null) {
						list.append(list.length() > 0 ? " " : "").append(TargetResolver.createTarget(model.getID(), restriction.getID())); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		evaluate.appendChild(doc.createElement("srl")).setTextContent(srl.toString()); //$NON-NLS-1$
		evaluate.appendChild(doc.createElement("frl")).setTextContent(frl.toString()); //$NON-NLS-1$

		Element variant;
		if (concrete) {
			VariantResultModel vrm = result.getResultModel();
			for (Map.Entry<IPVModel, URL> location : locations.entrySet()) {
				vrm.addLocation(location.getKey().getID(), location.getValue().toString());
			}
			vrm.toXML(evaluate);
			variant = CoreServer.firstChild(evaluate, "variant"); //$NON-NLS-1$
		} else {
			variant = doc.createElement("variant"); //$NON-NLS-1$
			Element info = doc.createElement("locationinfo"); //$NON-NLS-1$
			for (Map.Entry<IPVModel, URL> location : locations.entrySet()) {
				Element model = doc.createElement("model"); //$NON-NLS-1$
				model.setAttribute("mid", location.getKey().getID().toString()); //$NON-NLS-1$
				model.setTextContent(location.getValue().toString());
				info.appendChild(model);
			}
			variant.appendChild(info);
			evaluate.appendChild(variant);
		}
		Element cil = doc.createElement("cil"); //$NON-NLS-1$
		for (IPVElement element : result.getElements()) {
			String eid = TargetResolver.createTarget(element.getModelContainer().getID(), element.getID());
			((Element)cil.appendChild(doc.createElement("element"))).setAttribute("idref", eid); //$NON-NLS-1$ //$NON-NLS-2$
			// own attributes and those inherited from the ancestors
			for (IPVElement owner = element; owner != null; owner = owner.getParent()) {
				for (IPVProperty property : owner.getPropertyList()) {
					for (String value : result.getValueListForProperty(element.getID(), property.getID())) {
						Element node = doc.createElement("value"); //$NON-NLS-1$
						node.setAttribute("eid", eid); //$NON-NLS-1$
						node.setAttribute("idref", TargetResolver.createTarget(owner.getModelContainer().getID(), property.getID())); //$NON-NLS-1$
						node.setTextContent(value);
						cil.appendChild(node);
					}
				}
			}
		}
		variant.insertBefore(cil, CoreServer.firstChild(variant, "consulmodels")); //$NON-NLS-1$
		variant.insertBefore(doc.createElement("il"), CoreServer.firstChild(variant, "consulmodels")); //$NON-NLS-1$ //$NON-NLS-2$
		return evaluate;
	}

	private static String ids(List<IPVModel> models)
	{
		StringBuilder ids = new StringBuilder();
		for (IPVModel model : models) {
			ids.append(ids.length() > 0 ? " " : "").append(model.getID()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ids.toString();
	}
}
