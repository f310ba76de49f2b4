package com.ps.consul.eclipse.core.evaluate.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.internal.InMemoryModelManagerProxy;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.ConcreteModelGenerator;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLVerifier;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Evaluate a variant model in process over an environment of in-memory models.
 */
public class EvaluatorTest {

	private static final String NS = " xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\""; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Car (constraint: Radio REQUIRES Automatic): mandatory Engine (power calculated, fuel open with
	 * default petrol), alternative Manual (default) or Automatic, optional Radio (restriction:
	 * Automatic).
	 */
	public static final String FM = "<cm:consulmodel" + NS + " cm:id=\"fm1\" cm:name=\"Car\" cm:version=\"1.5\" cm:type=\"ps:fm\">" //$NON-NLS-1$ //$NON-NLS-2$
		+ "<cm:restrictions><cm:restset cm:id=\"rs1\"><cm:restriction cm:id=\"r1\"><cm:script cm:id=\"s1\" cm:language=\"ps:pvscl\">Automatic</cm:script></cm:restriction></cm:restset>" //$NON-NLS-1$
		+ "<cm:restset cm:id=\"cs1\" cm:constraint=\"true\"><cm:restriction cm:id=\"k2\"><cm:script cm:id=\"s3\" cm:language=\"ps:pvscl\">Radio REQUIRES Automatic</cm:script></cm:restriction></cm:restset></cm:restrictions>" //$NON-NLS-1$
		+ "<cm:elements cm:rootid=\"car\">" //$NON-NLS-1$
		+ element("car", "Car", "", " cm:constraint=\"cs1\"", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"<cm:relations cm:id=\"rl1\" cm:class=\"ps:children\">" + children("mandatory", "engine") //$NON-NLS-1$ //$NON-NLS-2$
			+ children("alternative", "manual", "automatic") + children("optional", "radio") + "</cm:relations>", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		+ element("engine", "Engine", "", "", parent("car"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"<cm:properties><cm:property cm:id=\"p1\" cm:name=\"power\" cm:type=\"ps:integer\"><cm:calculate cm:id=\"k1\"><cm:script cm:id=\"s2\" cm:language=\"ps:pvscl\">20 * 3</cm:script></cm:calculate></cm:property>" //$NON-NLS-1$
			+ "<cm:property cm:id=\"p2\" cm:name=\"fuel\" cm:type=\"ps:string\" cm:fixed=\"false\"><cm:constant cm:id=\"c2\" cm:type=\"ps:string\">petrol</cm:constant></cm:property></cm:properties>") //$NON-NLS-1$
		+ element("manual", "Manual", " cm:default=\"on\"", "", parent("car"), "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		+ element("automatic", "Automatic", "", "", parent("car"), "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		+ element("radio", "Radio", "", " cm:restriction=\"rs1\"", parent("car"), "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		+ "</cm:elements></cm:consulmodel>"; //$NON-NLS-1$

	private static String element(String id, String name, String def, String restriction, String relations, String properties) {
		return "<cm:element cm:id=\"" + id + "\" cm:name=\"" + name + "\" cm:type=\"ps:feature\" cm:class=\"ps:feature\"" + def + restriction + ">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ relations + properties + "</cm:element>"; //$NON-NLS-1$
	}

	private static String children(String type, String... ids) {
		StringBuilder b = new StringBuilder("<cm:relation cm:id=\"rel_" + type + "\" cm:type=\"ps:" + type + "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String id : ids) {
			b.append("<cm:target cm:id=\"t_" + id + "\">./" + id + "</cm:target>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return b.append("</cm:relation>").toString(); //$NON-NLS-1$
	}

	private static String parent(String id) {
		return "<cm:relations cm:id=\"rp_" + id + "\" cm:class=\"ps:parents\"><cm:relation cm:id=\"rpr_" + id + "\" cm:type=\"ps:parent\"><cm:target cm:id=\"tp_" + id + "\">./" + id + "</cm:target></cm:relation></cm:relations>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** The variant model's value "diesel" for Engine's open attribute fuel. */
	public static final String FUEL_DIESEL = "<cm:property cm:id=\"vf\" cm:name=\"fm1/p2\" cm:type=\"ps:string\"><cm:constant cm:id=\"vfc\" cm:type=\"ps:string\">diesel</cm:constant></cm:property>"; //$NON-NLS-1$

	/** A variant model with the given selections: each entry "type:element", e.g. "ps:selected:radio". */
	public static String vdm(String extra, String... selections) {
		StringBuilder b = new StringBuilder("<cm:consulmodel" + NS + " cm:id=\"vdm1\" cm:name=\"MyCar\" cm:version=\"1.5\" cm:type=\"ps:vdm\"><cm:elements>"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String sel : selections) {
			int at = sel.lastIndexOf(':');
			String eid = sel.substring(at + 1);
			b.append("<cm:element cm:id=\"v_" + eid + "\" cm:name=\"" + eid + "\" cm:type=\"" + sel.substring(0, at) + "\" cm:class=\"ps:selection\">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.append("<cm:relations cm:id=\"vr_" + eid + "\" cm:class=\"ps:references\"><cm:relation cm:id=\"vrr_" + eid + "\" cm:type=\"ps:references\"><cm:target cm:id=\"vt_" + eid + "\">fm1/" + eid + "</cm:target></cm:relation></cm:relations>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.append("<cm:properties><cm:property cm:id=\"vp_" + eid + "\" cm:name=\"ps:selector\" cm:type=\"ps:string\"><cm:constant cm:id=\"vc_" + eid + "\" cm:type=\"ps:string\">ps:user</cm:constant></cm:property>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(eid.equals("engine") ? extra : "").append("</cm:properties></cm:element>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return b.append("</cm:elements></cm:consulmodel>").toString(); //$NON-NLS-1$
	}

	@After
	public void resetLookup() {
		ModelFinder.setModelLookup(null);
	}

	/**
	 * The environment a caller sets up: the models in memory behind an InMemoryModelManagerProxy, a
	 * configuration space using the feature model, and a model lookup that finds that space.
	 */
	static VDMLoader load(String vdmText) throws Exception {
		IPVModel fm = ModelLogic.createLocalModel(new ByteArrayInputStream(FM.getBytes("UTF-8"))); //$NON-NLS-1$
		final IPVVariantModel vdm = (IPVVariantModel) ModelLogic.createLocalModel(new ByteArrayInputStream(vdmText.getBytes("UTF-8"))); //$NON-NLS-1$
		URL fmURL = new URL("file:/mem/car.xfm"); //$NON-NLS-1$
		new InMemoryModelManagerProxy(null, Arrays.asList(fmURL, new URL("file:/mem/mycar.vdm")), //$NON-NLS-1$
			Arrays.asList((InternalConsulModel) fm, (InternalConsulModel) vdm));
		final ConfigSpace cs = new ConfigSpace(new File("/mem/cs"), true); //$NON-NLS-1$
		cs.addUsedModel(fm.getID(), fm.getType(), fmURL);
		ModelFinder.setModelLookup(new TestModels.ConfigSpaceLookup().with(vdm, cs));
		VDMLoader loader = new VDMLoader(vdm);
		loader.load();
		return loader;
	}

	static Evaluator evaluator(VDMLoader env, boolean autoresolve) {
		EvaluationSettings settings = new EvaluationSettings();
		settings.autoresolve_enabled = autoresolve;
		Evaluator evaluator = new Evaluator(env, settings);
		evaluator.registerVerifier(new PVSCLVerifier());
		return evaluator;
	}

	/**
	 * What evaluating vdm(FUEL_DIESEL, "ps:selected:radio", "ps:selected:engine") gives, in process
	 * and on a core: the root of a mandatory model, the mandatory child, the default alternative and
	 * the user selection; the calculated and the set value; Radio's restriction "Automatic" fails.
	 */
	public static void assertRadioDieselResult(IVariantResult result) {
		for (String id : new String[] {"car", "engine", "manual", "radio"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertTrue(id, result.hasElement(new ID(id)));
		}
		assertFalse(result.hasElement(new ID("automatic"))); //$NON-NLS-1$
		assertEquals("60", result.getValueForProperty(new ID("engine"), new ID("p1"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("diesel", result.getValueForProperty(new ID("engine"), new ID("p2"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(IVariantResult.RESTRICTION_FAILED, result.getRestrictionResult(new ID("r1"))); //$NON-NLS-1$
	}

	private static Set<String> codes(Evaluator evaluator) {
		Set<String> codes = new HashSet<String>();
		for (IProblem problem : evaluator.getProblems()) {
			codes.add(problem.getCode());
		}
		return codes;
	}

	@Test
	public void evaluateSelectsImpliedElementsAndReportsFailures() throws Exception {
		Evaluator evaluator = evaluator(load(vdm(FUEL_DIESEL, "ps:selected:radio", "ps:selected:engine")), false); //$NON-NLS-1$ //$NON-NLS-2$
		IVariantResult result = evaluator.evaluate();

		assertRadioDieselResult(result);
		// Radio's restriction "Automatic" and Car's constraint "Radio REQUIRES Automatic" fail
		assertTrue(codes(evaluator).containsAll(Arrays.asList("restrictions_failed", "constraint_failed"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(result.getSuccess());
	}

	@Test
	public void autoResolverSelectsTheRemainingAlternative() throws Exception {
		String vdm = vdm("", "ps:excluded:manual"); //$NON-NLS-1$ //$NON-NLS-2$
		Evaluator plain = evaluator(load(vdm), false);
		assertFalse(plain.evaluate().hasElement(new ID("automatic"))); //$NON-NLS-1$
		assertTrue(codes(plain).contains("open alternatives")); //$NON-NLS-1$

		Evaluator resolving = evaluator(load(vdm), true);
		IVariantResult result = resolving.evaluate();
		assertTrue(result.hasElement(new ID("automatic"))); //$NON-NLS-1$
		assertFalse(result.hasElement(new ID("manual"))); //$NON-NLS-1$
		assertFalse(codes(resolving).contains("open alternatives")); //$NON-NLS-1$
		assertTrue(result.getSuccess());
	}

	@Test
	public void concreteModelKeepsSelectedElementsAndValues() throws Exception {
		VDMLoader env = load(vdm(FUEL_DIESEL, "ps:selected:engine")); //$NON-NLS-1$
		IVariantResult result = evaluator(env, false).evaluate();
		IPVModel fm = env.getFeatureModels().get(0);

		IPVModel cfm = new ConcreteModelGenerator(result).createConcreteModel(fm);
		assertEquals("ps:cfm", cfm.getType()); //$NON-NLS-1$
		assertTrue(cfm.hasElementWithID(new ID("manual"))); //$NON-NLS-1$
		assertFalse(cfm.hasElementWithID(new ID("automatic"))); //$NON-NLS-1$
		assertFalse(cfm.hasElementWithID(new ID("radio"))); //$NON-NLS-1$
		assertEquals("diesel", cfm.getElementWithID(new ID("engine")).getPropertyWithName("fuel").getFirstConstant().getContent()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(fm.hasElementWithID(new ID("automatic"))); //$NON-NLS-1$
		// the result model holds the variant model and the concrete models
		assertEquals("ps:cfm", result.getResultModel().getConcreteModel(fm.getID()).getType()); //$NON-NLS-1$
	}
}
