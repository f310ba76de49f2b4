package com.ps.consul.eclipse.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Evaluation results are cached per variant model; a cached result does not cost the
 * environment its models.
 */
public class EvaluationManagerTest {

	@Test
	public void cachedResultLeavesEnvironmentModels() throws Exception {
		EvaluationManager manager = new EvaluationManager();
		try {
			IPVVariantModel vdm = new VariantDescriptionModel(new ID("vdm1")); //$NON-NLS-1$

			// a core reply for vdm1 evaluated with feature model fm1 and family model ccfm1
			Node result = Modeling.createNewNode("result"); //$NON-NLS-1$
			Node evaluate = NodeEx.createChildNode(result, "evaluate"); //$NON-NLS-1$
			NodeEx.setAttribute(evaluate, "mid", "vdm1"); //$NON-NLS-1$ //$NON-NLS-2$
			NodeEx.setAttribute(evaluate, "result", "success"); //$NON-NLS-1$ //$NON-NLS-2$
			NodeEx.setContent(NodeEx.createChildNode(evaluate, "fml"), "fm1"); //$NON-NLS-1$ //$NON-NLS-2$
			NodeEx.setContent(NodeEx.createChildNode(evaluate, "cml"), "ccfm1"); //$NON-NLS-1$ //$NON-NLS-2$
			manager.handleEvaluationResult(new ArrayList<IPVVariantModel>(Arrays.asList(vdm)), result, null);
			IVariantResult cached = manager.getLastResult(vdm);
			assertNotNull(cached);

			Environment environment = new Environment(vdm.getID());
			environment.addModel(new ID("vdm1")); //$NON-NLS-1$
			environment.addModel(new ID("fm1")); //$NON-NLS-1$
			environment.addModel(new ID("ccfm1")); //$NON-NLS-1$

			// the cached result covers the environment, so no core is asked
			manager.evaluate(new IPVVariantModel[] {vdm}, new Environment[] {environment}, null, new CoreResultListener());

			assertSame(cached, manager.getLastResult(vdm));
			assertEquals(new HashSet<ID>(Arrays.asList(new ID("vdm1"), new ID("fm1"), new ID("ccfm1"))), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new HashSet<ID>(environment.getModels()));
		}
		finally {
			manager.dispose();
		}
	}
}
