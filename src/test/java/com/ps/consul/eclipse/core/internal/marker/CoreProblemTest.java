/*
 * Tests how CoreProblem reads a problem XML node. read parses the string, passes the problem's
 * class, type and mid attributes together with its error child, and overrides getModel so that
 * only the given model's ID resolves. The first test installs a static value provider that names
 * elements, then checks every accessor and the built message. The second test covers an explicit
 * message info and an unknown code. tearDown resets the provider after each test.
 */
package com.ps.consul.eclipse.core.internal.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Core problems turned into markers with their texts.
 */
public class CoreProblemTest {

	/**
	 * A warning with code ps:requires in model m1, from e2 to e1, carrying a constraintid
	 * attribute and a "hint" info. Both values are later read through getInfo.
	 */
	private static final String PROBLEM = "<problem class=\"evaluate\" type=\"model\" mid=\"m1\">" //$NON-NLS-1$
			+ "<error code=\"ps:requires\" severity=\"warning\" constraintid=\"k1\">" //$NON-NLS-1$
			+ "<source>m1/e2</source><target>m1/e1</target><info name=\"hint\">x</info>" //$NON-NLS-1$
			+ "</error></problem>"; //$NON-NLS-1$

	@After
	public void tearDown() {
		// The provider is static, so it is cleared after each test to keep it from reaching other
		// tests.
		MarkMessageValueProvider.setsValueProvider(null, null, null);
	}

	private static CoreProblem read(final IPVModel model, String xml) {
		Node problem = NodeEx.fromString(xml);
		return new CoreProblem("com.ps.consul.core.problem", NodeEx.getAttribute(problem, "class"), //$NON-NLS-1$ //$NON-NLS-2$
				NodeEx.getAttribute(problem, "type"), new ID(NodeEx.getAttribute(problem, "mid")), //$NON-NLS-1$ //$NON-NLS-2$
				NodeEx.find(problem, "error")) { //$NON-NLS-1$
			@Override
			protected IPVModel getModel(ID mid) {
				// Any ID other than this model's gives null.
				return model.getID().equals(mid) ? model : null;
			}
		};
	}

	@Test
	public void errorNodeBecomesProblemWithCodeText() throws Exception {
		IPVModel model = TestModels.readCar();
		// With elements rendered by name, source e2 (Radio) and target e1 (Car) give the message
		// "'Radio' requires 'Car'.".
		MarkMessageValueProvider.setsValueProvider(new ValueProvider() {
			@Override
			public String getValue(Object elem) {
				return ((IPVElement)elem).getName();
			}
		}, null, null);

		CoreProblem p = read(model, PROBLEM);

		assertEquals("ps:requires", p.getCode()); //$NON-NLS-1$
		assertEquals("warning", p.getSeverity()); //$NON-NLS-1$
		assertEquals("evaluate", p.getKlass()); //$NON-NLS-1$
		assertEquals(Arrays.asList("m1/e2"), p.getSourceTargets()); //$NON-NLS-1$
		assertEquals(Arrays.asList("m1/e1"), p.getTargetTargets()); //$NON-NLS-1$
		assertEquals("k1", p.getInfo("constraintid")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("x", p.getInfo("hint")); //$NON-NLS-1$ //$NON-NLS-2$
		assertSame(model, p.getProblemModel());
		// The related element is the source e2, not the target e1.
		assertSame(model.getElementWithID(new ID("e2")), p.getRelatedElement()); //$NON-NLS-1$
		assertEquals("'Radio' requires 'Car'.", p.getMessage()); //$NON-NLS-1$
		assertEquals("'Radio' requires 'Car'.", p.getData("message")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void messageInfoWinsAndUnknownCodeFallsBackToCode() throws Exception {
		IPVModel model = TestModels.readCar();
		// There is no severity attribute, and the test shows it defaults to "error". The "message"
		// info is used as the text as it stands.
		CoreProblem p = read(model, "<problem mid=\"m1\"><error code=\"user\"><info name=\"message\">Check me</info></error></problem>"); //$NON-NLS-1$
		assertEquals("Check me", p.getMessage()); //$NON-NLS-1$
		assertEquals("error", p.getSeverity()); //$NON-NLS-1$

		// The code is unknown and no message info is present, so the message falls back to the
		// code string.
		p = read(model, "<problem mid=\"m1\"><error code=\"no such code\"/></problem>"); //$NON-NLS-1$
		assertEquals("no such code", p.getMessage()); //$NON-NLS-1$
	}
}
