package com.ps.consul.eclipse.core.internal.modularization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.evaluate.evaluator.EvaluatorTest;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIn;

/**
 * A variant model whose feature model links another variant model ("CarLink" to vdm1 on
 * the Car model) is kept in step with it on a core: the inlined Car elements follow changes of the
 * Car model (InstanceSynchonizer) and the main model's selections follow the linked variant model
 * (SelectionSynchronizer with VdmModelCloner).
 */
public class LinkedVariantSyncTest {

	private static final String NS = " xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\""; //$NON-NLS-1$ //$NON-NLS-2$

	/** System with the mandatory link CarLink to the variant model vdm1. */
	private static final String TOP = "<cm:consulmodel" + NS + " cm:id=\"top\" cm:name=\"System\" cm:version=\"1.5\" cm:type=\"ps:fm\"><cm:elements cm:rootid=\"sys\">" //$NON-NLS-1$ //$NON-NLS-2$
		+ "<cm:element cm:id=\"sys\" cm:name=\"System\" cm:type=\"ps:feature\" cm:class=\"ps:feature\"><cm:relations cm:id=\"r1\" cm:class=\"ps:children\"><cm:relation cm:id=\"r2\" cm:type=\"ps:mandatory\"><cm:target cm:id=\"t1\">./carlink</cm:target></cm:relation></cm:relations></cm:element>" //$NON-NLS-1$
		+ "<cm:element cm:id=\"carlink\" cm:name=\"CarLink\" cm:type=\"ps:variant\" cm:class=\"ps:feature\"><cm:relations cm:id=\"r3\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r4\" cm:type=\"ps:parent\"><cm:target cm:id=\"t2\">./sys</cm:target></cm:relation></cm:relations>" //$NON-NLS-1$
		+ "<cm:properties><cm:property cm:id=\"p1\" cm:name=\"ps:vdmid\" cm:type=\"ps:string\"><cm:constant cm:id=\"c1\" cm:type=\"ps:string\">vdm1</cm:constant></cm:property></cm:properties></cm:element>" //$NON-NLS-1$
		+ "</cm:elements></cm:consulmodel>"; //$NON-NLS-1$

	private static final String MAIN = "<cm:consulmodel" + NS + " cm:id=\"main\" cm:name=\"Main\" cm:version=\"1.5\" cm:type=\"ps:vdm\"><cm:elements></cm:elements></cm:consulmodel>"; //$NON-NLS-1$ //$NON-NLS-2$

	private static StandIn s_Core;

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final List<IPVModel> m_Open = new ArrayList<IPVModel>();

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.signedIn("frank", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@AfterClass
	public static void stopCore() {
		s_Core.close();
	}

	@After
	public void closeModels() throws Exception {
		ModelFinder.setModelLookup(null);
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
		for (int i = m_Open.size() - 1; i >= 0; i--) {
			mman.closeModel(m_Open.get(i));
		}
	}

	private URL write(String name, String text) throws Exception {
		return s_Core.putModel(m_Folder.newFile(name), text);
	}

	private IPVModel open(URL url) throws Exception {
		IPVModel model = ConsulCorePlugin.getDefault().getModelManager().openModel(url);
		m_Open.add(model);
		return model;
	}

	@Test
	public void linkedModelsStayInStep() throws Exception {
		URL carURL = write("car.xfm", EvaluatorTest.FM); //$NON-NLS-1$
		URL topURL = write("top.xfm", TOP); //$NON-NLS-1$
		final IPVModel car = open(carURL);
		final IPVVariantModel linked = (IPVVariantModel) open(write("mycar.vdm", EvaluatorTest.vdm("", "ps:selected:radio"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final IPVVariantModel main = (IPVVariantModel) open(write("main.vdm", MAIN)); //$NON-NLS-1$
		final ConfigSpace mainSpace = new ConfigSpace(new File(m_Folder.getRoot(), "main"), true); //$NON-NLS-1$
		mainSpace.addUsedModel(new ID("top"), "ps:fm", topURL); //$NON-NLS-1$ //$NON-NLS-2$
		final ConfigSpace carSpace = new ConfigSpace(new File(m_Folder.getRoot(), "car"), true); //$NON-NLS-1$
		carSpace.addUsedModel(car.getID(), "ps:fm", carURL); //$NON-NLS-1$
		ModelFinder.setModelLookup(new TestModels.ConfigSpaceLookup().with(main, mainSpace).with(linked, carSpace));

		VDMLoader env = (VDMLoader) ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(main);
		assertTrue(env.hasLinks());
		// the Car elements are inlined below the link with prefixed IDs and names
		IPVModel system = env.getFeatureModels().get(0);
		IPVElement radio = system.getElementWithID(new ID("carlink:radio")); //$NON-NLS-1$
		assertEquals("CarLink:Radio", radio.getName()); //$NON-NLS-1$
		// the linked model's selection of Radio is copied to the main model, bound to the inlined element
		IPVVariantElement sel = main.getSelectionOfReference("top/carlink:radio"); //$NON-NLS-1$
		assertNotNull(sel);
		assertEquals("ps:selected", sel.getType()); //$NON-NLS-1$

		// a change of the Car model reaches the inlined copy
		ModelOperation op = new ModelOperation(car);
		Operations.setVName(op.changeElement(car.getElementWithID(new ID("radio"))), "Car radio"); //$NON-NLS-1$ //$NON-NLS-2$
		op.perform();
		assertEquals("Car radio", system.getElementWithID(new ID("carlink:radio")).getVName()); //$NON-NLS-1$ //$NON-NLS-2$

		// a new selection in the linked variant model reaches the main model
		op = new ModelOperation(linked);
		VariantElement auto = new VariantElement(new ID("v_automatic"), "ps:selected"); //$NON-NLS-1$ //$NON-NLS-2$
		Operations.addRelationTarget(auto, "ps:references", "ps:references", "fm1/automatic"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		op.addElement(auto);
		op.perform();
		sel = main.getSelectionOfReference("top/carlink:automatic"); //$NON-NLS-1$
		assertNotNull(sel);
		assertEquals("ps:selected", sel.getType()); //$NON-NLS-1$
	}
}
