/*
 * Tests that model objects from the garage test model render the same text through the label
 * provider, the styled label, the marker message, the plain and HTML tool tips, and the PVSCL
 * function help. Each test reads a fresh model with TestModels and looks up elements, restriction
 * sets or relations by ID before comparing the rendered strings. Only the first test starts a
 * ToolConnector; its field is the only state, and tearDown detaches it afterwards.
 */
package com.ps.consul.eclipse.ui.viewer.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ToolConnector;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.ui.pvscleditor.function.HelpIndex;
import com.ps.consul.eclipse.ui.tooltip.HTMLToolTip;
import com.ps.consul.eclipse.ui.viewer.ElementToolTipLabelProvider;
import com.ps.xml.ID;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * Labels, styled text and tool tips of model objects, and the PVSCL function help.
 */
public class ElementLabelProviderTest {

	private ToolConnector m_Connector = null;

	/**
	 * The host start leaves the connector listening to every later core connection.
	 */
	@After
	public void tearDown() {
		// JUnit builds a new instance for each test, so the field stays null in every test except
		// the one that starts the connector.
		if (m_Connector != null) {
			m_Connector.removeConnectionListener(m_Connector);
		}
	}

	/**
	 * Returns the first restriction of the set; an empty restriction list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private static IPVRestriction restriction(IPVModel model, String restSetId) {
		return model.getRestSetWithID(new ID(restSetId)).getRestrictionList().get(0);
	}

	@Test
	public void labelsAndToolTipsAfterHostStart() throws Exception {
		m_Connector = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		m_Connector.init(null, null);
		IPVModel model = TestModels.read(TestModels.GARAGE);
		IPVElement hammer = model.getElementWithID(new ID("e4")); //$NON-NLS-1$
		IPVRestriction rest = restriction(model, "rs1"); //$NON-NLS-1$
		ElementLabelProvider lp = ElementLabelProvider.getGlobalInstance(false);

		assertEquals("My Garage", lp.getText(model.getElementWithID(new ID("e1")))); //$NON-NLS-1$ //$NON-NLS-2$
		// the PVSCL code with the labels of the elements it names
		String code = "\"My Garage\" AND Tools"; //$NON-NLS-1$
		// The same restriction must read identically as plain label, styled label and marker
		// message. The label with a space is quoted, the one without is not.
		assertEquals(code, lp.getText(rest));
		assertEquals(code, lp.getStyledText(rest).getString());
		assertEquals(code, MarkMessageValueProvider.getInstance().getValue(rest));

		ElementToolTipLabelProvider tips = new ElementToolTipLabelProvider();
		String tip = tips.getText(hammer);
		// Hammer's tip opens with its ID and unique name and ends with its restrictions, each on a
		// tab-indented line.
		assertTrue(tip, tip.startsWith("ID: e4\nUnique name: Hammer\n")); //$NON-NLS-1$
		assertTrue(tip, tip.endsWith("\nRestrictions:\n\t" + code + "\n")); //$NON-NLS-1$ //$NON-NLS-2$
		// the HTML tip of HTMLToolTip
		String html = (String) tips.getInformation(hammer);
		// The HTML tip writes "Unique Name" with a capital N, unlike the plain tip's "Unique
		// name".
		assertTrue(html, html.contains("<td class=\"first\">Unique Name:</td><td colspan=\"3\">Hammer</td>")); //$NON-NLS-1$
		assertTrue(html, html.contains(">" + code + "</li>")); //$NON-NLS-1$ //$NON-NLS-2$

		assertTrue(HelpIndex.getHelpText("pv:Size").contains("<h1>pv:Size()</h1>")); //$NON-NLS-1$ //$NON-NLS-2$
		// A prefixed function name and a bare keyword both resolve to help pages; "then" leads to
		// the Conditionals page.
		assertTrue(HelpIndex.getHelpText("then").contains("<h1>Conditionals</h1>")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void allOfRelationJoinsItsTargetsWithAnd() throws Exception {
		IPVModel model = TestModels.read(TestModels.GARAGE);
		Object rel = model.getElementWithID(new ID("e1")).getRelationListOfKlass("ps:dependencies").get(0); //$NON-NLS-1$ //$NON-NLS-2$
		// The relation's targets are quoted and joined with "and" after the "recommended for all:"
		// prefix.
		assertEquals("recommended for all: \"Tools\" and \"Hammer\"", ElementLabelProvider.getGlobalInstance(false).getText(rel)); //$NON-NLS-1$
	}

	@Test
	public void toolTipShowsPlainTextDescriptionOnlyWhenThereIsOne() throws Exception {
		// String.replace puts the description before every <cm:vname> in the model text.
		IPVModel model = TestModels.read(TestModels.GARAGE.replace("<cm:vname>", //$NON-NLS-1$
			"<cm:desc><cm:mimedesc cm:id=\"d1\" cm:mimetype=\"text/plain\"> The frame\n</cm:mimedesc></cm:desc><cm:vname>")); //$NON-NLS-1$
		ElementToolTipLabelProvider tips = new ElementToolTipLabelProvider();
		String tip = tips.getText(model.getElementWithID(new ID("e1"))); //$NON-NLS-1$
		// The leading space and trailing newline of " The frame\n" do not appear in the tip.
		assertTrue(tip, tip.contains("\nModel: Garage\nDescription: The frame\n")); //$NON-NLS-1$
		tip = tips.getText(model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
		// Without a description, no Description line is written at all.
		assertFalse(tip, tip.contains("Description:")); //$NON-NLS-1$
	}

	@Test
	public void scriptWithoutLabelProviderShowsItsCodeInToolTips() throws Exception {
		IPVRestriction prolog = restriction(TestModels.read(TestModels.GARAGE), "rs2"); //$NON-NLS-1$
		String tip = new ElementToolTipLabelProvider().getText(prolog);
		// A script without a label provider shows its language and its raw code as the end of the
		// plain tip.
		assertTrue(tip, tip.endsWith("\nLanguage: ps:prolog\nScript:\nhas_element('Hammer')")); //$NON-NLS-1$
		String html = HTMLToolTip.makeTip(prolog);
		assertTrue(html, html.contains("<p class=\"pre\">has_element(")); //$NON-NLS-1$
	}
}
