package com.ps.consul.eclipse.ui.pvscleditor.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLFunctionRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Analyse PVSCL source: the references it resolves, with their positions.
 */
public class PVSCLAnalyserTest {

	/** Message, line:column and offset+length of each problem. */
	static List<String> describe(List<PVSCLCheckProblem> problems) {
		List<String> res = new ArrayList<String>();
		for (PVSCLCheckProblem p : problems) {
			res.add(p.msg + "@" + p.line + ":" + p.column + "/" + p.offset + "+" + p.length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return res;
	}

	@Test
	public void analyserResolvesReferences() throws Exception {
		IPVModel car = TestModels.readCar();
		IPVElement radio = car.getElementWithName("Radio"); //$NON-NLS-1$
		PVSCLAnalyser.AnalyseContext ctx = new PVSCLAnalyser().analyseConstraint("Radio->watts > 3 OR pv:HasElement('Car')", car); //$NON-NLS-1$
		assertEquals(0, ctx.problems.size());
		assertEquals("[@1:6/7+5, @1:1/0+5, @1:21/20+13]", describe(ctx.infos).toString()); //$NON-NLS-1$
		// compared by ID: TargetResolver caches name lookups by name only, across model instances
		assertEquals(radio.getPropertyWithName("watts").getID(), ((IPVProperty) ctx.infos.get(0).object).getID()); //$NON-NLS-1$
		assertEquals(radio.getID(), ((IPVElement) ctx.infos.get(1).object).getID());
		assertSame(PVSCLFunctionRegistry.getInstance().get("pv:HasElement"), ctx.infos.get(2).object); //$NON-NLS-1$
	}
}
