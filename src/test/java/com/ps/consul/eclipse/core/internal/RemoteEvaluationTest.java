/*
 * Runs variant evaluations through the plugin's evaluation manager against a core that is started
 * once for the class with a signed-in user. It checks the result, the listener events and the
 * reported problems. Each test writes a feature model and a variant model into its own temporary
 * folder through the core, opens both, and registers the feature model in a configuration space
 * before evaluating. Listeners and open models are released in finally blocks because the core and
 * the managers outlive each test. The second test evaluates one model twice, with the core's "auto
 * resolve" property off and then on.
 */
package com.ps.consul.eclipse.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.evaluate.evaluator.EvaluatorTest;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIn;

/**
 * A variant model evaluated through the EvaluationManager on a (remote) core: selected
 * elements, attribute values, restriction results, concrete models and the evaluation events.
 */
public class RemoteEvaluationTest {

	/**
	 * Shared by all tests: started in startCore before the first test and closed in stopCore after
	 * the last.
	 */
	private static StandIn s_Core;
	private static ICoreManager s_Manager;

	/**
	 * A fresh folder per test, so both tests can write files named car.xfm and mycar.vdm.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.signedIn("erin", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
		s_Manager = s_Core.getCoreManager();
	}

	@AfterClass
	public static void stopCore() {
		s_Core.close();
	}

	/**
	 * newFile creates the file in this test's folder and fails if the name already exists; the
	 * core fills it with text and returns the URL the model manager opens.
	 */
	private URL write(String name, String text) throws Exception {
		return s_Core.putModel(m_Folder.newFile(name), text);
	}

	@Test
	public void evaluateOnCore() throws Exception {
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
		URL fmURL = write("car.xfm", EvaluatorTest.FM); //$NON-NLS-1$
		IPVModel fm = mman.openModel(fmURL);
		IPVVariantModel vdm = (IPVVariantModel)mman.openModel(write("mycar.vdm", //$NON-NLS-1$
			EvaluatorTest.vdm(EvaluatorTest.FUEL_DIESEL, "ps:selected:radio", "ps:selected:engine"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The feature model is registered under its own ID with type ps:fm and its URL, so the
		// evaluation can find it in this configuration space.
		ConfigSpace cs = new ConfigSpace(new File(m_Folder.getRoot(), "cs"), true); //$NON-NLS-1$
		cs.addUsedModel(fm.getID(), "ps:fm", fmURL); //$NON-NLS-1$

		// events keeps the listener calls in arrival order, and posted keeps the result given to
		// postModelEvaluate for comparison after evaluate returns.
		final List<String> events = new ArrayList<String>();
		final IVariantResult[] posted = new IVariantResult[1];
		IEvaluateListener listener = new IEvaluateListener() {
			public void preModelEvaluate(IPVVariantModel model) {
				events.add("pre " + model.getID()); //$NON-NLS-1$
			}
			public void postModelEvaluate(IPVVariantModel model, IVariantResult result) {
				events.add("post " + model.getID()); //$NON-NLS-1$
				posted[0] = result;
			}
			public void beginEvaluate(IPVVariantModel[] models) {
				events.add("begin " + models.length); //$NON-NLS-1$
			}
			public void endEvaluate(IPVVariantModel[] models, IVariantResult[] results) {
				events.add("end " + models.length); //$NON-NLS-1$
			}
		};
		final List<String> problems = new ArrayList<String>();
		IProblemListener problemListener = new IProblemListener() {
			public void handleProblems(IProblem[] reported) {
				for (IProblem problem : reported) {
					problems.add(problem.getCode() + " " + problem.getSourceTargets()); //$NON-NLS-1$
				}
			}
		};
		// Registered before evaluate so that the problems the core reports during the evaluation
		// are collected.
		s_Manager.addProblemListener(problemListener);
		IEvaluationManager eman = ConsulCorePlugin.getDefault().getEvaluationManager();
		eman.addEvaluationListener(vdm, listener);
		try {
			eman.evaluate(vdm, cs, new EvaluateSettings(true, true), null);
			IVariantResult result = eman.getLastResult(vdm);

			EvaluatorTest.assertRadioDieselResult(result);
			// The evaluation does not succeed; the problem assertion below names the failed
			// restriction and constraint.
			assertFalse(result.getSuccess());
			IPVModel concrete = result.getResultModel().getConcreteModel(fm.getID());
			assertTrue(concrete.hasElementWithID(new ID("manual"))); //$NON-NLS-1$
			assertFalse(concrete.hasElementWithID(new ID("automatic"))); //$NON-NLS-1$
			assertEquals(fmURL, result.getResultModel().getLocation(fm.getID()));

			// For one model, begin and end carry the array length 1, with a single pre and post
			// for the variant model, whose ID prints as vdm1.
			assertEquals(Arrays.asList("begin 1", "pre vdm1", "post vdm1", "end 1"), events); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The listener received the same result object that getLastResult returns.
			assertSame(result, posted[0]);
			// the core reports the failed restriction of Radio and the failed constraint of Car
			assertTrue(problems.toString(), problems.containsAll(Arrays.asList("restrictions_failed [fm1/radio]", "constraint_failed [fm1/car]"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Both listeners are removed and both models closed even when an assertion fails,
			// since the managers and core stay alive for the next test.
			s_Manager.removeProblemListener(problemListener);
			eman.removeEvaluationListener(vdm, listener);
			mman.closeModel(vdm);
			mman.closeModel(fm);
		}
	}

	@Test
	public void coreResolvesWhenAutoResolveIsOn() throws Exception {
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
		URL fmURL = write("car.xfm", EvaluatorTest.FM); //$NON-NLS-1$
		IPVModel fm = mman.openModel(fmURL);
		IPVVariantModel vdm = (IPVVariantModel)mman.openModel(write("mycar.vdm", EvaluatorTest.vdm("", "ps:excluded:manual"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ConfigSpace cs = new ConfigSpace(new File(m_Folder.getRoot(), "cs"), true); //$NON-NLS-1$
		cs.addUsedModel(fm.getID(), "ps:fm", fmURL); //$NON-NLS-1$
		IEvaluationManager eman = ConsulCorePlugin.getDefault().getEvaluationManager();
		try {
			// Property names and values pair by index; with auto resolve off, excluding manual
			// does not bring automatic into the result.
			eman.setProperties(s_Manager, new String[] {"auto resolve"}, new String[] {"off"}); //$NON-NLS-1$ //$NON-NLS-2$
			eman.evaluate(vdm, cs, new EvaluateSettings(true, false), null);
			assertFalse(eman.getLastResult(vdm).hasElement(new ID("automatic"))); //$NON-NLS-1$

			// The same variant model is evaluated again, and getLastResult now holds the newer
			// run, in which automatic is present and the evaluation succeeds.
			eman.setProperties(s_Manager, new String[] {"auto resolve"}, new String[] {"on"}); //$NON-NLS-1$ //$NON-NLS-2$
			eman.evaluate(vdm, cs, new EvaluateSettings(true, false), null);
			IVariantResult result = eman.getLastResult(vdm);
			assertTrue(result.hasElement(new ID("automatic"))); //$NON-NLS-1$
			assertTrue(result.getSuccess());
		} finally {
			mman.closeModel(vdm);
			mman.closeModel(fm);
		}
	}
}
